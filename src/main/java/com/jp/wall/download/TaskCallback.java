/*
 * Turns Downloader callbacks, which arrive on the download thread, into messages posted to the
 * task's handler. Progress and errors are then processed on that handler's looper thread.
 */
package com.jp.wall.download;

import android.os.Bundle;
import android.os.Message;

import com.jp.wall.core.download.engine.DownloadCallback;

/**
 * 把下载进度（what 1，"size"）和错误（what -1）发给 ProgressHandler
 */
class TaskCallback implements DownloadCallback {
	final DownloadTask task;

	TaskCallback(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void onDownloadSize(int size) {
		// obtainMessage reuses a pooled Message; the byte count travels in a Bundle under the key
		// "size".
		Message msg = task.handler.obtainMessage(1);
		Bundle data = new Bundle();
		data.putInt("size", size);
		msg.setData(data);
		task.handler.sendMessage(msg);
	}

	@Override
	public void onError() {
		task.handler.sendMessage(task.handler.obtainMessage(-1));
	}
}
