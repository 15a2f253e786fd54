/*
 * Stand-in for the GM task list SDK's GMUtils (offer SDK, not served as a usable jar).
 * GetAdList parses a score result, a JSON array of {"title","score","order"}, into its items;
 * text that is no such array gives an empty list.
 */
package cn.gm.tasklist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMUtils {
	public static ArrayList<ReturnAdMsg> GetAdList(String result) {
		ArrayList<ReturnAdMsg> list = new ArrayList<ReturnAdMsg>();
		try {
			JSONArray items = new JSONArray(result);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				list.add(new ReturnAdMsg(item.optString("title"), item.optString("score"), item.optString("order")));
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}
}
