/*
 * Long-running background service of the wall SDK. On creation it makes sure the SDK singleton
 * exists and registers receivers for package changes, screen-on and four package-prefixed actions.
 * It then loads the installed-app map, rebuilds the records list from stored ad entries that have
 * completed downloads, and schedules a timer task for the newest record. Timer tasks share that
 * list through getRecords, touchRecord and removeRecord; the last two also update AdRecordStore.
 * On destruction the service removes its receivers, clears the list and starts itself again with
 * its last start intent.
 */
package com.jp.wall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jp.wall.ads.AdEntry;
import com.jp.wall.ads.AdRecordStore;
import com.jp.wall.core.AppContext;
import com.jp.wall.core.FileLogger;
import com.jp.wall.data.ApkFileDao;
import com.jp.wall.data.TaskRecord;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.util.AppUtils;
import com.jp.wall.download2.ToastHandler;
import com.jp.wall.task.TaskLauncher;
import com.jp.wall.task.TaskMonitor;
import com.jp.wall.receiver.WST_wall_installapp_receiver;
import com.jp.wall.receiver.WTS_wall_common_receiver;
import com.jp.wall.receiver.WTS_wall_screenon_receiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * 广告墙的后台服务，注册安装、屏幕及应用间通信的广播，并管理已下载广告的记录。
 */
public class AppSDKWallService extends Service {
	private static final String SERVICE_LOG_TAG = "------>";

	private static IntentFilter packageFilter;

	private static IntentFilter screenFilter;

	private static IntentFilter actionFilter;

	/**
	 * Set by onStart and used by onDestroy to restart the service. It stays null if onStart never
	 * ran.
	 */
	private Intent lastIntent;

	/**
	 * TaskRecord entries with the newest last; onCreate schedules only the last one.
	 */
	private LinkedList records = new LinkedList();

	private Handler toastHandler = new ToastHandler(this);

	private BroadcastReceiver installReceiver = new WST_wall_installapp_receiver(
			this);
	private BroadcastReceiver screenReceiver = new WTS_wall_screenon_receiver(
			this);
	private BroadcastReceiver commonReceiver = new WTS_wall_common_receiver(
			this);

	@Override
	public void onCreate() {
		super.onCreate();

		FileLogger.logError(SERVICE_LOG_TAG, "Service onCreate:" + records.size());

		// Makes sure AppContext holds the application context even when the service starts before
		// the host app calls getInstance.
		AppSDKWallLoader.getInstance(this);

		registerReceivers();

		AppContext.getInstance().loadInstalledApps();
		refreshRecords();
		// Earlier records stay in the list but get no timer here.
		if (records.size() > 0) {
			DownloadInfo info = ((TaskRecord) records.getLast()).apkInfo;
			scheduleAd(info);
		}
	}

	private void registerReceivers() {
		// 安装包安装|更新|卸载 事件
		packageFilter = new IntentFilter("com.downapp_receive");
		packageFilter.addDataScheme("package");
		packageFilter.addAction("android.intent.action.PACKAGE_ADDED"); // 安装
		packageFilter.addAction("android.intent.action.PACKAGE_REMOVED"); // 卸载
		packageFilter.addAction("android.intent.action.PACKAGE_REPLACED"); // 更新
		registerReceiver(installReceiver, packageFilter);

		// 屏幕唤醒 事件
		screenFilter = new IntentFilter();
		screenFilter.addAction("android.intent.action.SCREEN_ON");
		registerReceiver(screenReceiver, screenFilter);

		// 应用间 通信
		actionFilter = new IntentFilter();
		// Actions carry this app's package name as a prefix, so only broadcasts with that prefix
		// reach commonReceiver.
		actionFilter.addAction(getPackageName() + "."
				+ "android.intent.action.prepareinstall");
		actionFilter.addAction(getPackageName() + "."
				+ "android.intent.action.monitorapp");
		actionFilter.addAction(getPackageName() + "."
				+ "android.intent.action.tipmsg");
		actionFilter
				.addAction(getPackageName() + "." + "android.intent.action.submitCheckin");
		registerReceiver(commonReceiver, actionFilter);
	}

	@Override
	public void onDestroy() {
		FileLogger.logError(SERVICE_LOG_TAG, "Service onDestroy0");
		super.onDestroy();
		FileLogger.logError(SERVICE_LOG_TAG, "Service onDestroy1");
		unregisterReceiver(commonReceiver);
		unregisterReceiver(screenReceiver);
		unregisterReceiver(installReceiver);
		records.clear(); // 旧实例的定时任务找不到记录就停止，只由新实例签到

		// 服务被销毁后用最后一次的启动intent重新启动
		if (lastIntent != null) {
			startService(lastIntent);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		FileLogger.logError(SERVICE_LOG_TAG, "Service onStart");
		lastIntent = intent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileLogger.logError(SERVICE_LOG_TAG, "Service onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		FileLogger.logError(SERVICE_LOG_TAG, "Service onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		FileLogger.logError(SERVICE_LOG_TAG, "Service onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * 根据保存的广告记录重新加载已下载完成的安装包记录
	 */
	public void refreshRecords() {
		// Rebuilt from scratch. Each stored AdEntry whose package has a completed download yields
		// one record from the first matching download, with both dates set to now. Entries without
		// a completed download are skipped.
		records.clear();

		AdRecordStore store = new AdRecordStore();
		ArrayList entries = store.getAll();

		if (entries.size() > 0) {
			ApkFileDao apkDao = new ApkFileDao(this);
			for (int i = 0; i < entries.size(); i++) {
				List infos = apkDao
						.queryCompletedByPackageName(((AdEntry) entries.get(i))
								.getPackageName());
				if (infos == null || infos.size() <= 0) {
					continue;
				}
				TaskRecord record = new TaskRecord();
				record.apkInfo = (DownloadInfo) infos.get(0);
				record.lastRunDate = new Date();
				record.startTime = new Date();
				records.add(record);
			}
		}
	}

	/**
	 * @param info
	 */
	public void scheduleAd(DownloadInfo info) {
		// More than one running task is taken to mean another app is in front. In that case a
		// TaskMonitor polls every 4 seconds starting now; otherwise a TaskLauncher waits one ad
		// interval and then repeats at that interval.
		boolean hasForeground =  AppUtils.countRunningTasks(this) > 1; 

		if (hasForeground) {
			// 每4秒执行一次监视
			TaskMonitor monitor = new TaskMonitor(this,
					info);
			new Timer().schedule(monitor, 0L, 4000L);
		} else {
			// 按广告设定的间隔（秒）定时执行
			TaskLauncher task = new TaskLauncher(this, info);
			// Seconds become milliseconds: 30 gives 30000, used as both the first delay and the
			// period. Timer throws IllegalArgumentException for a period of zero or less.
			long period = 1000L * info.getUsedMinSeconds();
			new Timer().schedule(task, period, period);
		}

	}

	public void removeRecord(TaskRecord record) {

		AdRecordStore store = new AdRecordStore();
		// The stored key is removed along with the in-memory entry, so refreshRecords will not
		// rebuild it.
		store.remove(record.apkInfo.getTaskKey());
		records.remove(record);
	}

	/**
	 * 显示toast
	 * 
	 * @param content
	 */
	public void showToast(String content) {
		Bundle data = new Bundle();
		data.putString("toast", content);
		Message msg = new Message();
		msg.setData(data);
		// The handler was created on the service's main thread, so timer threads can request a
		// toast through it.
		toastHandler.sendMessageDelayed(msg, 0);
	}

	/**
	 * @param info
	 * @return
	 */
	public TaskRecord touchRecord(DownloadInfo info) {

		// Walks records from newest to oldest, dropping any whose lastRunDate is not today, until
		// it finds a record with the same task key (ignoring case). Example: with [A today key x,
		// B yesterday key y], touching x removes B at index 1, then matches A at index 0 and
		// refreshes it. Records older than the match are not checked. With no match, a new record
		// is appended.
		Date now = new Date();

		int size = records.size();

		TaskRecord result = null;

		for (int i = size - 1; i >= 0; i--) {

			TaskRecord record = (TaskRecord) records.get(i);

			if (!AppUtils.isSameDay(record.lastRunDate, now)) {

				records.remove(i);
				continue;
			}

			if (record.apkInfo.getTaskKey().equalsIgnoreCase(info.getTaskKey())) {

				record.lastRunDate = now;
				result = record;
				break;
			}
		}

		if (result == null) {

			result = new TaskRecord();
			result.apkInfo = info;
			result.lastRunDate = now;

			records.add(result);
		}

		// startTime is reset on every call, whether the record was found or new, and the key is
		// added to AdRecordStore each time.
		result.startTime = new Date();

		AdRecordStore store = new AdRecordStore();
		store.add(info.getTaskKey());

		return result;
	}

	/**
	 * Returns the live list, so changes made through it change the service's records.
	 */
	public LinkedList getRecords() {
		return records;
	}

}
