/*
 * Sends the apps recorded as installed to the rda endpoint as JSON. The body holds device base
 * parameters, a signature token, optional product and user ids, and an installedList array of
 * appUid and appVer pairs. The reply's status decides success; its body is not used.
 */
package com.jp.wall.request;

import android.content.Context;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.http.AdUrls;
import com.jp.wall.sign.SignUtil;
import com.jp.wall.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstalledListRequest extends ApiRequest {
	private JSONArray buildInstalledList(final Context context) {
		final JSONArray array = new JSONArray();
		// Map keys are appUids and values are versions, so {"a":"1.0"} becomes
		// [{"appUid":"a","appVer":"1.0"}]; an entry that fails to serialize is skipped.
		for (final Map.Entry entry : (Set<Map.Entry>) AppContext.getInstance()
				.loadInstalledApps().entrySet()) {
			final String appUid = (String) entry.getKey();
			final String appVer = (String) entry.getValue();
			try {
				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("appUid", appUid);
				jsonObject.put("appVer", appVer);
				array.put(jsonObject);
			} catch (Exception ex) {
			}
		}
		return array;
	}

	public ApiResult send() {
		final String url = getEndpoint();
		// If adding the list throws, the body is posted without it.
		JSONObject body = buildBody(SignUtil.signBase());
		try {
			body.put(
					"installedList",
					buildInstalledList(AppContext.getInstance().getContext()));
		} catch (Exception ex) {
		}
		return process(httpClient.postJson(url, body));
	}

	public JSONObject buildBody(final String token) {
		final JSONObject jsonObject = new JSONObject();
		final HashMap baseParams = DeviceInfo.getInstance(
				AppContext.getInstance().getContext()).getBaseParams();
		// Any exception stops the filling, and the body keeps whatever keys were added before it.
		try {
			for (final Map.Entry entry : (Set<Map.Entry>) baseParams.entrySet()) {
				jsonObject.put((String) entry.getKey(), entry.getValue());
			}
			// Each optional field is added only when present, and the user id is sent under the
			// key "param0".
			if (token != null) {
				jsonObject.put("token", token);
			}
			final ClientSettings clientSettings = new ClientSettings();
			final String productId = clientSettings.getProductId();
			if (productId != null && productId.length() > 0) {
				jsonObject.put("productId", productId);
			}
			final String userId = clientSettings.getUserId();
			if (userId != null && userId.length() > 0) {
				jsonObject.put("param0", userId);
			}
		} catch (Exception ex) {
		}
		return jsonObject;
	}

	@Override
	protected void parseBody(final JSONObject jsonObject,
			final ApiResult apiResult) {
		if (apiResult == null || apiResult.isFailure()) {
		}
	}

	protected String getEndpoint() {
		return AdUrls.getRdaUrl();
	}
}
