/*
 * Re-registers the device through DeviceInfoRequest and records in ClientSettings whether that
 * worked.
 */
package com.jp.wall.request;

import android.content.Context;

import com.jp.wall.data.ClientSettings;

public class ScoreRefreshTask extends BaseTask {
	protected ScoreRefreshTask(final Context context) {
		super(context);
	}

	@Override
	protected ApiResult doRequest() {
		final ApiResult result = super.doRequest();
		if (result.code == 0) {
			return new DeviceInfoRequest().send();
		}
		return result;
	}

	@Override
	protected void onFinished(final ApiResult res) {
		// The active flag is written only after the base class has notified the listener and
		// started any next task.
		super.onFinished(res);
		if (res == null || (!res.isSuccess())) {
			new ClientSettings().setActived(false);
			return;
		}
		new ClientSettings().setActived(true);
	}
}
