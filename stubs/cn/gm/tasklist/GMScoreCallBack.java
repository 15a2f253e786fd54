/*
 * Stand-in for the GM task list SDK's score callback (offer SDK, not served as a usable jar):
 * the SDK calls onSuccess with the text of the tasks that earned points.
 */
package cn.gm.tasklist;

import android.content.Context;

public interface GMScoreCallBack {
	void onSuccess(Context context, String result);
}
