package com.jp.wall.download2;

import android.content.Context;

import com.jp.wall.core.AppContext;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.download.DownloadListener2;
import com.jp.wall.download.DownloadTask;
import com.jp.wall.task.NotificationHelper;

/**
 * 用通知栏显示下载的进度、完成和失败
 */
public class DownloadNotifier implements DownloadListener2 {

	private void show(DownloadTask task, int icon, String text) {
		Context context = AppContext.getInstance().getContext();
		DownloadInfo info = task.getInfo();
		NotificationHelper.showIntentNotification(context, info.computeHash(),
				icon, info.getAppName(), text, text, null, 0);
	}

	@Override
	public void onTaskFinished(DownloadTask task) {
		show(task, android.R.drawable.stat_sys_download_done, "下载完成");
	}

	@Override
	public void onTaskProgress(DownloadTask task, int progress) {
		long total = task.getInfo().getTotalSize();
		show(task, android.R.drawable.stat_sys_download, "正在下载 "
				+ (total > 0 ? progress * 100 / total : 0) + "%");
	}

	@Override
	public void onTaskFailed(DownloadTask task) {
		show(task, android.R.drawable.stat_notify_error, "下载失败");
	}
}
