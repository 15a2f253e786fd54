/*
 * Implements the task listener by posting one notification per download, keyed by
 * info.computeHash(). Progress, finish and failure notices therefore replace one another in place.
 * When a download finishes, the finish handler writes a download log entry if the download is new
 * and starts InstalledCheckTask. It then attaches an install intent to the notification and
 * broadcasts prepareinstall so a receiver can open the installer.
 */
package com.jp.wall.download2;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.CheckinLog;
import com.jp.wall.data.DownloadLogDao;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.download.DownloadTaskListener;
import com.jp.wall.download.DownloadTask;
import com.jp.wall.request.InstalledCheckTask;
import com.jp.wall.task.NotificationHelper;
import com.jp.wall.util.DownloadDirs;

import java.io.File;
import java.util.Date;

/**
 * 用通知栏显示下载的进度、完成和失败；下载完成时记下载日志（stp1.ads 报告）并请求安装
 */
public class DownloadNotifier implements DownloadTaskListener {

	private void show(DownloadTask task, int icon, String text, Intent intent) {
		Context context = AppContext.getInstance().getContext();
		DownloadInfo info = task.getInfo();
		// Only a notification with an intent gets FLAG_AUTO_CANCEL, so the finished notice
		// disappears when tapped while progress and failure notices stay.
		NotificationHelper.showIntentNotification(context, info.computeHash(),
				icon, info.getAppName(), text, text, intent, intent == null ? 0
						: Notification.FLAG_AUTO_CANCEL);
	}

	/**
	 * 打开安装界面安装下载好的文件
	 */
	public static Intent getInstallIntent(DownloadInfo info) {
		File file = new File(DownloadDirs.getDownloadDir(), info.getFileName());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type is what routes ACTION_VIEW to the system package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is required because the intent is also started from a service
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public void onTaskFinished(DownloadTask task) {
		Context context = AppContext.getInstance().getContext();
		DownloadInfo info = task.getInfo();
		// 这次才下载完成（不是已有的文件）：记下载日志并报告
		if (!task.isDone()) {
			CheckinLog log = new CheckinLog();
			log.setApkInfoId(info.getDbId());
			log.setPackageName(info.getCpaEncodeStr());
			log.setDownAppid(info.getDownAppid());
			log.setDownAppidEncode(info.getDownAppidEncode());
			log.setStartDate(info.getStartTime());
			log.setEndDate(new Date());
			new DownloadLogDao(context).insert(log);
			new InstalledCheckTask(context).start();
		}
		show(task, android.R.drawable.stat_sys_download_done, "下载完成，点击安装",
				getInstallIntent(info));
		// 请服务打开安装界面
		Intent intent = new Intent(context.getPackageName() + "."
				+ "android.intent.action.prepareinstall");
		// The extra carries the task key, which the receiver looks up as a package name among
		// completed downloads.
		intent.putExtra("packagename", info.getTaskKey());
		context.sendBroadcast(intent);
	}

	@Override
	public void onTaskProgress(DownloadTask task, int progress) {
		long total = task.getInfo().getTotalSize();
		// The percentage uses long arithmetic to avoid int overflow: progress 50,000,000 of total
		// 100,000,000 gives 50, and a total of 0 or less shows 0%.
		show(task, android.R.drawable.stat_sys_download, "正在下载 "
				+ (total > 0 ? progress * 100L / total : 0) + "%", null);
	}

	@Override
	public void onTaskFailed(DownloadTask task) {
		show(task, android.R.drawable.stat_notify_error, "下载失败", null);
	}
}
