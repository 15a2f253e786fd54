/*
 * A timer task for one downloaded ad app. On each run it finds the service's record for the app
 * and cancels itself if the record is gone. Otherwise it sums the app's foreground time since the
 * record's start time from usage events. Once that sum reaches getUsedMinSeconds, it checks in
 * through TaskMonitor.checkin with the whole seconds and cancels itself.
 */
package com.jp.wall.task;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.jp.wall.AppSDKWallService;
import com.jp.wall.data.TaskRecord;
import com.jp.wall.download.DownloadInfo;

import java.util.TimerTask;

/**
 * 看不到前台程序时每隔试用秒数执行一次：从使用情况统计中读出广告程序开始跟踪后在前台的时间，够了就签到
 */
public class TaskLauncher extends TimerTask {
	private AppSDKWallService service;
	private DownloadInfo info;

	public TaskLauncher(AppSDKWallService service, DownloadInfo info) {
		this.service = service;
		this.info = info;
	}

	@Override
	public void run() {
		TaskRecord record = TaskMonitor.findRecord(service, info);
		if (record == null) {
			cancel();
			return;
		}
		long used = getForegroundMillis(record.startTime.getTime(),
				System.currentTimeMillis());
		// Seconds are converted to milliseconds for the comparison: with 60 required seconds,
		// 60,000 ms or more triggers the checkin.
		if (used >= 1000L * info.getUsedMinSeconds()) {
			TaskMonitor.checkin(service, record, used / 1000);
			cancel();
		}
	}

	/**
	 * 程序在 [begin, end) 中在前台的毫秒数（需要 PACKAGE_USAGE_STATS 权限，没有时为 0）
	 */
	private long getForegroundMillis(long begin, long end) {
		UsageStatsManager usm = (UsageStatsManager) service
				.getSystemService(Context.USAGE_STATS_SERVICE);
		UsageEvents events = usm.queryEvents(begin, end);
		UsageEvents.Event event = new UsageEvents.Event();
		long used = 0;
		// 开始前已在前台（先有的是退到后台的事件）时从 begin 算起
		long since = begin;
		boolean inFront = false;
		while (events != null && events.getNextEvent(event)) {
			// Events of other packages are skipped.
			if (!info.getTaskKey().equals(event.getPackageName())) {
				continue;
			}
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				since = event.getTimeStamp();
				inFront = true;
			} else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND
					&& since >= 0) {
				// since >= 0 skips a background event that has no open foreground interval. With
				// begin 0 and events BG at 5, FG at 10 and BG at 30, used is 5 + 20 = 25.
				used += event.getTimeStamp() - since;
				since = -1;
				inFront = false;
			}
		}
		// An app still in front at the end of the window is counted up to end.
		if (inFront) {
			used += end - since;
		}
		return used;
	}
}
