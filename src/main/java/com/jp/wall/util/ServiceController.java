/*
 * Keeps AppSDKWallService alive with a bind count and a started flag. Calls to bind and unbind
 * nest, and stopIfIdle stops a started service only when no binding is open. The single instance's
 * methods are synchronized, so the count and the flag change together.
 */
package com.jp.wall.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jp.wall.AppSDKWallService;

/**
 * 请求期间绑定、下载期间启动 AppSDKWallService，使它在有工作时一直运行
 */
public class ServiceController {
	private static ServiceController instance = null;

	private Context context;
	private int bindCount = 0;
	private boolean started = false;

	/**
	 * The callbacks do nothing; the binding exists only to keep the service created.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public static synchronized ServiceController getInstance() {
		if (instance == null) {
			instance = new ServiceController();
		}
		return instance;
	}

	public synchronized void bind(Context ctx) {
		// Only the first of nested binds actually binds. For example, bind, bind, unbind leaves
		// the count at 1 and the service still bound.
		if (bindCount++ == 0) {
			context = ctx.getApplicationContext();
			context.bindService(new Intent(context, AppSDKWallService.class),
					connection, Context.BIND_AUTO_CREATE);
		}
	}

	public synchronized void unbind() {
		// Extra unbinds with the count already at zero are ignored, so the count never goes
		// negative.
		if (bindCount > 0 && --bindCount == 0) {
			context.unbindService(connection);
		}
	}

	public synchronized void startService(Context ctx) {
		context = ctx.getApplicationContext();
		context.startService(new Intent(context, AppSDKWallService.class));
		started = true;
	}

	/**
	 * 下载启动的服务在没有请求绑定时停止
	 */
	public synchronized void stopIfIdle() {
		if (started && bindCount == 0) {
			context.stopService(new Intent(context, AppSDKWallService.class));
			started = false;
		}
	}
}
