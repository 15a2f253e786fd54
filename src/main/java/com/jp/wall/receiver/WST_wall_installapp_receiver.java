/*
 * Handles package broadcasts for the wall service. On a removal, it drops each task record whose
 * task key equals the package name, ignoring case. For any other action, it looks up a completed
 * download of that package and writes an install log. It then starts PackageCleanTask and has the
 * service record and schedule monitoring of the app. The installed-app list is reloaded first, for
 * every action.
 */
package com.jp.wall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jp.wall.AppSDKWallService;
import com.jp.wall.core.AppContext;
import com.jp.wall.data.ApkFileDao;
import com.jp.wall.data.DownloadLog;
import com.jp.wall.data.InstallLogDao;
import com.jp.wall.data.TaskRecord;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.request.PackageCleanTask;

import java.util.Date;
import java.util.List;

/**
 * 安装包安装、更新、卸载：装上从广告墙下载的程序时记安装日志、报告 stp2.ads 并开始监视它的使用；卸载时不再跟踪
 */
public class WST_wall_installapp_receiver extends BroadcastReceiver {
	private AppSDKWallService service;

	public WST_wall_installapp_receiver(AppSDKWallService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() == null) {
			return;
		}
		// For package broadcasts the data is a package: URI, so the scheme-specific part is the
		// package name.
		String packageName = intent.getData().getSchemeSpecificPart();
		AppContext.getInstance().loadInstalledApps(); // 墙页面按最新的安装列表回答

		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// The loop walks a toArray copy, so removeRecord can change the service's collection
			// without disturbing the iteration.
			for (Object record : service.getRecords().toArray()) {
				if (((TaskRecord) record).apkInfo.getTaskKey().equalsIgnoreCase(
						packageName)) {
					service.removeRecord((TaskRecord) record);
				}
			}
			return;
		}

		List infos = new ApkFileDao(service)
				.queryCompletedByPackageName(packageName);
		// Packages not downloaded through the wall have no completed entry and are ignored.
		if (infos == null || infos.size() == 0) {
			return;
		}
		// Only the first matching download is used when there are several.
		DownloadInfo info = (DownloadInfo) infos.get(0);

		DownloadLog log = new DownloadLog();
		log.setApkInfoId(info.getDbId());
		log.setCpaEncodeStr(info.getCpaEncodeStr());
		log.setDownAppid(info.getDownAppid());
		log.setDownAppidEncode(info.getDownAppidEncode());
		log.setDateStart(info.getStartTime());
		log.setDateEnd(new Date());
		new InstallLogDao(service).insert(log);
		new PackageCleanTask(service).start();

		service.touchRecord(info);
		service.scheduleAd(info);
	}
}
