package com.jp.wall.task;

import com.jp.wall.AppSDKWallService;
import com.jp.wall.download.DownloadInfo;

import java.util.TimerTask;

public class TaskMonitor extends TimerTask {
	private AppSDKWallService service;
	private DownloadInfo info;

	public TaskMonitor(AppSDKWallService service, DownloadInfo info) {
		this.service = service;
		this.info = info;
	}

	@Override
	public void run() {
	}
}
