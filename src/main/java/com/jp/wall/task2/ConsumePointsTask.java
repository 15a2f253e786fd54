/*
 * Deducts points as a wall task. start refuses negative amounts, and doRequest sends a
 * ConsumePointsRequest only after the base request succeeds. onFinished gives the wall listener
 * either the remaining balance with the credit title or the failure description.
 */
package com.jp.wall.task2;

import android.content.Context;

import com.jp.wall.AppSDKWallListener;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.request.ApiResult;
import com.jp.wall.model.InstallStats;

/**
 * 扣除积分
 */
public class ConsumePointsTask extends WallTask {

	private int points = 0;
	
	public ConsumePointsTask(Context context, int points) {
		super(context);
		this.points = points;
	}
	
	@Override
	protected ApiResult doRequest() {
		ApiResult result = super.doRequest();
		if(result.isSuccess()) {
			ConsumePointsRequest request = new ConsumePointsRequest(points);
			result = request.send();
	    }
		return result;
	}

	@Override
	protected void onFinished(ApiResult result) {
		super.onFinished(result);
		
		AppSDKWallListener listener = InstallStats.getInstance().getWallListener();
		if(listener != null) {
			if(result.isSuccess()) {
				ClientSettings settings = new ClientSettings();
				
				Integer score = (Integer)result.data;
				listener.onSDKConsumePoints(settings.getCreditTitle(), score);
			}else {
			    listener.onSDKConsumePointsFailed(result.desc);
			}
		}
	}

	@Override
	public boolean start() {
		// A negative amount would turn into a positive score after negation in the request, so it
		// is refused here; zero passes through.
		if(points < 0) {
			return false;
		}
		
		return super.start();
	}

}
