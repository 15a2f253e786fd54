/*
 * Receives actions of the form <package name>.<action>, strips the prefix and dispatches on the
 * rest. The "packagename" extra names the app for prepareinstall and monitorapp. Unknown actions
 * fall through and do nothing.
 */
package com.jp.wall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jp.wall.AppSDKWallService;
import com.jp.wall.core.AppContext;
import com.jp.wall.data.ApkFileDao;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.download2.DownloadNotifier;
import com.jp.wall.request.NotifyCleanTask;

import java.util.List;

/**
 * 应用间通信：prepareinstall 打开下载好的程序的安装界面，monitorapp 监视打开的程序的使用，tipmsg
 * 显示提示，submitCheckin 提交签到日志
 */
public class WTS_wall_common_receiver extends BroadcastReceiver {
	private AppSDKWallService service;

	public WTS_wall_common_receiver(AppSDKWallService service) {
		this.service = service;
	}

	private DownloadInfo findDownloaded(String packageName) {
		List infos = new ApkFileDao(service)
				.queryCompletedByPackageName(packageName);
		// Returns the first completed download for the package, or null when there is none.
		return infos == null || infos.size() == 0 ? null
				: (DownloadInfo) infos.get(0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Removing the package length + 1 also drops the dot: with package a.b and action
		// a.b.android.intent.action.tipmsg, the result is android.intent.action.tipmsg.
		String action = intent.getAction().substring(
				service.getPackageName().length() + 1);
		String packageName = intent.getStringExtra("packagename");

		if (action.equals("android.intent.action.prepareinstall")) {
			DownloadInfo info = findDownloaded(packageName);
			if (info != null) {
				service.startActivity(DownloadNotifier.getInstallIntent(info));
			}
		} else if (action.equals("android.intent.action.monitorapp")) {
			// LaunchTask 打开程序前把它的信息放在 AppContext 中
			DownloadInfo info = AppContext.getInstance().downloadInfo;
			// The cached info is used only when it belongs to the same package, compared ignoring
			// case; otherwise the completed-download table is consulted.
			if (info == null || !info.getTaskKey().equalsIgnoreCase(packageName)) {
				info = findDownloaded(packageName);
			}
			// An app found neither way is not monitored.
			if (info != null) {
				service.touchRecord(info);
				service.scheduleAd(info);
			}
		} else if (action.equals("android.intent.action.tipmsg")) {
			service.showToast(intent.getStringExtra("toast"));
		} else if (action.equals("android.intent.action.submitCheckin")) {
			new NotifyCleanTask(service).start();
		}
	}
}
