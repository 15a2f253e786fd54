package com.jp.wall.request;

import android.content.Context;

import com.jp.wall.data.DownloadLog;
import com.jp.wall.data.InstallLogDao;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.task.NotificationHelper;
import com.jp.wall.util.DownloadDirs;

import java.io.File;
import java.util.List;

public class PackageCleanTask extends BaseTask {
	public PackageCleanTask(final Context context) {
		super(context);
	}

	/**
	 * Returns true only if the cached file existed and was deleted. Returns false when no apk info
	 * is found.
	 */
	private boolean deleteCachedFile(final DownloadLog downloadLog) {
		boolean deleted = false;
		final DownloadInfo apkInfo = downloadLog.queryApkInfo(downloadLog
				.getApkInfoId());
		if (apkInfo != null) {
			final File file = new File(DownloadDirs.getDownloadDir(),
					apkInfo.getFileName());
			if (file.isFile() && file.exists()) {
				deleted = file.delete();
			}
		}
		return deleted;
	}

	/**
	 * Returns false when the log has no apk info. Otherwise it cancels the notification keyed by
	 * the apk info's hash.
	 */
	private boolean removeLocal(final DownloadLog downloadLog) {
		final DownloadInfo apkInfo = downloadLog.queryApkInfo(downloadLog
				.getApkInfoId());
		if (apkInfo == null) {
			return false;
		}
		NotificationHelper.cancelNotification(context, apkInfo.computeHash());
		return true;
	}

	@Override
	protected ApiResult doRequest() {
		final ApiResult result = super.doRequest();
		if (result.code != 0) {
			return result;
		}
		final InstallLogDao installLogDao = new InstallLogDao(context);
		final List logs = installLogDao.loadFailed();
		if (logs == null) {
			return result;
		}
		for (final DownloadLog downloadLog : (Iterable<DownloadLog>) logs) {
			if (new ReportRequest(downloadLog).send().isSuccess()) {
				// The database row is removed first. Clearing the notification and the cached file
				// follows, and their results are ignored.
				installLogDao.delete(downloadLog);
				removeLocal(downloadLog);
				deleteCachedFile(downloadLog);
			} else {
				// A failed report keeps the entry with a higher failure count so a later run
				// retries it.
				downloadLog.incrementFailedTimes();
				installLogDao.update(downloadLog);
			}
		}
		return result;
	}

	@Override
	protected void onFinished(final ApiResult apiResult) {
		super.onFinished(apiResult);
	}
}
