package com.jp.wall.request;

import android.content.Context;

import com.jp.wall.data.CheckinLogDao;
import com.jp.wall.data.InstallLog;

public class NotifyCleanTask extends BaseTask {
	public NotifyCleanTask(final Context context) {
		super(context);
	}

	@Override
	protected ApiResult doRequest() {
		final ApiResult result = super.doRequest();
		if (result.code != 0) {
			return result;
		}
		final CheckinLogDao checkinLogDao = new CheckinLogDao(context);
		// Sent logs are deleted, and failed ones are counted and kept. The returned result
		// reflects only the network check.
		for (final InstallLog installLog : (Iterable<InstallLog>) checkinLogDao
				.loadFailed()) {
			if (new SignedAdRequest(installLog).send().isSuccess()) {
				checkinLogDao.delete(installLog);
			} else {
				installLog.incrementFailedTimes();
				checkinLogDao.update(installLog);
			}
		}
		return result;
	}

	@Override
	protected void onFinished(final ApiResult apiResult) {
		super.onFinished(apiResult);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
