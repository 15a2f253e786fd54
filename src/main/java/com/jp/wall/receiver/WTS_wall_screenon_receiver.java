/*
 * On each screen-on broadcast, starts three independent background tasks, one for each kind of
 * pending log, and does not wait for any of them. The intent's action and extras are not read, so
 * any broadcast routed here triggers the same resend.
 */
package com.jp.wall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jp.wall.AppSDKWallService;
import com.jp.wall.request.InstalledCheckTask;
import com.jp.wall.request.NotifyCleanTask;
import com.jp.wall.request.PackageCleanTask;

/**
 * 屏幕点亮：重发没有报告成功的下载（stp1）、安装（stp2）和签到（sign）日志
 */
public class WTS_wall_screenon_receiver extends BroadcastReceiver {
	private AppSDKWallService service;

	public WTS_wall_screenon_receiver(AppSDKWallService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new InstalledCheckTask(service).start();
		new PackageCleanTask(service).start();
		new NotifyCleanTask(service).start();
	}
}
