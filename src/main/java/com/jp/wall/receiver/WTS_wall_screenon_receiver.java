package com.jp.wall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jp.wall.AppSDKWallService;

public class WTS_wall_screenon_receiver extends BroadcastReceiver {
	private AppSDKWallService service;

	public WTS_wall_screenon_receiver(AppSDKWallService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
