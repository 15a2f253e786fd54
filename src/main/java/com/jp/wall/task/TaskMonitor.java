/*
 * A timer task for one ad app. On each run it looks up the service's record, cancels itself if the
 * record is gone, and adds 4 seconds when the top task's activity belongs to the app. It assumes a
 * 4-second schedule. When the sum reaches getUsedMinSeconds, it calls checkin, which TaskLauncher
 * shares, and cancels itself. usedSeconds lives in the instance, so a new monitor starts from
 * zero.
 */
package com.jp.wall.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.jp.wall.AppSDKWallService;
import com.jp.wall.data.CheckinLogDao;
import com.jp.wall.data.InstallLog;
import com.jp.wall.data.TaskRecord;
import com.jp.wall.download.DownloadInfo;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;

/**
 * 能看到前台程序时每 4 秒执行一次：广告程序在前台的时间累计到它的试用秒数（getUsedMinSeconds）后签到
 */
public class TaskMonitor extends TimerTask {
	private AppSDKWallService service;
	private DownloadInfo info;
	private int usedSeconds = 0;

	public TaskMonitor(AppSDKWallService service, DownloadInfo info) {
		this.service = service;
		this.info = info;
	}

	@Override
	public void run() {
		TaskRecord record = findRecord(service, info);
		if (record == null) {
			cancel();
			return;
		}
		ActivityManager am = (ActivityManager) service
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the top task; on newer Android versions it is limited
		// to the caller's own tasks, so the ad app may not be seen.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.size() == 0 || tasks.get(0).topActivity == null
				|| !info.getTaskKey().equals(tasks.get(0).topActivity.getPackageName())) {
			return;
		}
		// Counting in 4-second steps can overshoot: with 10 required seconds, the checkin happens
		// at 12.
		usedSeconds += 4;
		if (usedSeconds >= info.getUsedMinSeconds()) {
			checkin(service, record, usedSeconds);
			cancel();
		}
	}

	/**
	 * 服务中这个广告的记录；没有时为 null
	 */
	static TaskRecord findRecord(AppSDKWallService service, DownloadInfo info) {
		// Walking a toArray copy lets the search run while the records change; isSameTask decides
		// what counts as a match.
		for (Object record : service.getRecords().toArray()) {
			if (((TaskRecord) record).apkInfo.isSameTask(info)) {
				return (TaskRecord) record;
			}
		}
		return null;
	}

	/**
	 * 试用够了：记签到日志（useSecond 为使用的秒数），请服务提交它（sign.ads 加积分），不再跟踪这个广告
	 */
	static void checkin(AppSDKWallService service, TaskRecord record,
			long useSeconds) {
		DownloadInfo info = record.apkInfo;
		InstallLog log = new InstallLog();
		log.setApkInfoId(info.getDbId());
		log.setCpaEncodeStr(info.getCpaEncodeStr());
		log.setDownAppid(info.getDownAppid());
		log.setDownAppidEncode(info.getDownAppidEncode());
		log.setPackageName(info.getTaskKey());
		log.setDateStartValue(record.startTime);
		log.setDateEnd(new Date());
		log.setInstallTime(useSeconds);
		new CheckinLogDao(service).insert(log);

		// The record is removed before the broadcast, so any monitor for this app finds no record
		// on its next run and cancels itself.
		service.removeRecord(record);
		// The submitCheckin broadcast reaches the common receiver, which starts NotifyCleanTask to
		// submit the stored log.
		service.sendBroadcast(new Intent(service.getPackageName() + "."
				+ "android.intent.action.submitCheckin"));
	}
}
