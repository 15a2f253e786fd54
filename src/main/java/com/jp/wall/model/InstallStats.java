/*
 * A lazily created singleton that holds the host's single wall listener. Setting a new listener
 * replaces the old one, and getWallListener returns null until one is set.
 */
package com.jp.wall.model;

import com.jp.wall.AppSDKWallListener;

/**
 * 保存宿主程序注册的监听器
 */
public class InstallStats {
	private static InstallStats instance = null;

	private AppSDKWallListener listener = null;

	public static synchronized InstallStats getInstance() {
		if (instance == null) {
			instance = new InstallStats();
		}
		return instance;
	}

	public void setListener(AppSDKWallListener listener) {
		this.listener = listener;
	}

	public AppSDKWallListener getWallListener() {
		return listener;
	}
}
