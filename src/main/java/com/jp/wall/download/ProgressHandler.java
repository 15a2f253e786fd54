/*
 * Applies download messages to the manager on the handler's thread. Message 1 carries the
 * downloaded byte count under the key "size", and message -1 reports a failure.
 */
package com.jp.wall.download;

import android.os.Handler;
import android.os.Message;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.ApkFileDao;

final class ProgressHandler extends Handler
{

	final DownloadManager manager;

	ProgressHandler(DownloadManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
			{
				if (manager.currentTask == null)
					break;

				int downloaded = msg.getData().getInt("size");
				manager.currentTask.getInfo().setDownloadedSize(downloaded);

				if (manager.listener != null)
					manager.listener.onTaskProgress(manager.currentTask, downloaded);

				// Only exact equality ends the task. For example, 1000 of 1000 bytes completes it,
				// while 400 only saves the size for resuming.
				if (downloaded == manager.currentTask.getInfo().getTotalSize())
				{
					manager.completeCurrentTask();
				}
				else
				{
					ApkFileDao fileDao = new ApkFileDao(AppContext.getInstance().getContext());
					fileDao.updateDownloadSizeField(manager.currentTask.getInfo());
				}
				break;
			}
			case -1:
			{
				manager.failCurrentTask();
				break;
			}
			default:
				break;
		}
	}
}
