package com.jp.wall.task;

import com.jp.wall.AppSDKWallService;
import com.jp.wall.download.DownloadInfo;

import java.util.TimerTask;

public class TaskLauncher extends TimerTask {
	private AppSDKWallService service;
	private DownloadInfo info;

	public TaskLauncher(AppSDKWallService service, DownloadInfo info) {
		this.service = service;
		this.info = info;
	}

	@Override
	public void run() {
	}
}
