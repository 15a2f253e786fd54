/*
 * Background job that resends each failed CheckinLog held by DownloadLogDao through
 * ClickStatRequest. It deletes entries that now succeed and raises the failure count on the rest.
 */
package com.jp.wall.request;

import android.content.Context;

import com.jp.wall.data.CheckinLog;
import com.jp.wall.data.DownloadLogDao;

import java.util.List;

public class InstalledCheckTask extends BaseTask {
	public InstalledCheckTask(final Context context) {
		super(context);
	}

	@Override
	protected ApiResult doRequest() {
		final ApiResult result = super.doRequest();
		// With no network, the -2 result is returned and no log is touched.
		if (result.code != 0) {
			return result;
		}
		final DownloadLogDao downloadLogDao = new DownloadLogDao(context);
		final List logs = downloadLogDao.loadFailed();
		if (logs == null) {
			return result;
		}
		for (final CheckinLog checkinLog : (Iterable<CheckinLog>) logs) {
			if (new ClickStatRequest(checkinLog).send().isSuccess()) {
				downloadLogDao.delete(checkinLog);
			} else {
				checkinLog.incrementFailedTimes();
				downloadLogDao.update(checkinLog);
			}
		}
		// The result stays 0 even if some resends failed; those entries remain stored for a later
		// run.
		return result;
	}

	@Override
	protected void onFinished(final ApiResult apiResult) {
		super.onFinished(apiResult);
	}
}
