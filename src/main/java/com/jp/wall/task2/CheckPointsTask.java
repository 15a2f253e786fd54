/*
 * Runs the points query as a wall task. doRequest sends a CheckPointsRequest only after the base
 * request succeeds. onFinished then gives the wall listener either the balance with the configured
 * credit title, or the failure description when the result is missing or unsuccessful.
 */
package com.jp.wall.task2;

import android.content.Context;

import com.jp.wall.AppSDKWallListener;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.request.ApiResult;
import com.jp.wall.model.InstallStats;

public class CheckPointsTask extends WallTask {

	public CheckPointsTask(Context context) {
		super(context);
	}

	@Override
	protected ApiResult doRequest() {
		ApiResult result = super.doRequest();
		if(result.isSuccess()) {
			CheckPointsRequest request = new CheckPointsRequest();
			result = request.send();
	    }
		return result;
	}

	@Override
	protected void onFinished(ApiResult result) {
		super.onFinished(result);
		
		AppSDKWallListener listener = InstallStats.getInstance().getWallListener();
		if(listener != null) {
			if(result != null && result.isSuccess()) {
				ClientSettings settings = new ClientSettings();
				
				Integer score = (Integer)result.data;
				listener.onSDKCheckPoints(settings.getCreditTitle(), score);
			}else {
			    listener.onSDKCheckPointsFailed(result != null ? result.desc : null);
			}
		}
	}
}
