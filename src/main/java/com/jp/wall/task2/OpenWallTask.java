/*
 * Opens the points wall activity in a new task, passing start type 2 and the URL built by
 * UrlBuilder as the intent data. start opens it only after startup has finished and the network is
 * available. Before that, enqueueIfReady may chain this task behind startup, and start returns
 * false.
 */
package com.jp.wall.task2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jp.wall.AppSDKWallActivity;
import com.jp.wall.http.NetworkUtils;
import com.jp.wall.request.UrlBuilder;

/**
 * 打开积分墙
 */
public class OpenWallTask extends WallTask {
	private static final String logTag = "------>";
	
	public OpenWallTask(Context context) {
		super(context);
	}

	private boolean openWall() {
		Intent intent = new Intent(context, AppSDKWallActivity.class);
		intent.putExtra(AppSDKWallActivity.START_TYPE_KEY, 2);
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		UrlBuilder ub = new UrlBuilder();
		String url = ub.getUrl();
		Uri uri = Uri.parse(url);
		intent.setData(uri);

		context.startActivity(intent);
		return true;
	}
	
	@Override
	public boolean start() {
		boolean ret = false;
		
		if(enqueueIfReady(this)) {
			if(NetworkUtils.isNetworkAvailable()) {
				ret = openWall();
			}else {
				ret = false;
			}
		}
		
		return ret;
	}

}
