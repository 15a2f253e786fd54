/*
 * Runnable that performs one download on its own thread. It builds a Downloader from the info's
 * url and file name, records the content length as the total size, and downloads with
 * TaskCallback. Any exception is reported to the manager's handler as a -1 message.
 */
package com.jp.wall.download;

import android.content.Context;
import android.os.Handler;

import com.jp.wall.core.AppContext;
import com.jp.wall.core.download.engine.DownloadCallback;
import com.jp.wall.core.download.engine.Downloader;

import java.util.Date;

public class DownloadTask implements Runnable
{

	private Downloader downloader;
	private DownloadInfo info;
	private Date startedAt;
	private Date finishedAt;
	Handler handler = null;
	private boolean done = false;

	DownloadCallback callback = new TaskCallback(this);

	private static final String LOG_PREFIX = "------>";

	public DownloadTask(Handler handler, DownloadInfo info)
	{
		this.handler = handler;
		this.info = info;
	}

	public DownloadInfo getInfo()
	{
		return info;
	}

	public void setStartedAt(Date startedAt)
	{
		this.startedAt = startedAt;
	}

	public void setDone(boolean done)
	{
		this.done = done;
	}

	public Date getStartedAt()
	{
		return startedAt;
	}

	public void setFinishedAt(Date finishedAt)
	{
		this.finishedAt = finishedAt;
	}

	public Date getFinishedAt()
	{
		return finishedAt;
	}

	public boolean isDone()
	{
		return done;
	}

	@Override
	public void run()
	{
		try
		{
			Context context = AppContext.getInstance().getContext();

			downloader = new Downloader(context, info.getUrl(), info.getFileName(), 3);
			info.setTotalSize(downloader.getContentLength());

			// prepareFile runs only for a fresh download; a nonzero recorded size means earlier
			// bytes exist, so this step is skipped.
			if (info.getDownloadedSize() == 0)
				downloader.prepareFile();

			downloader.download(false, callback);
		}
		catch (Exception ex)
		{
			// Message -1 makes ProgressHandler call failCurrentTask.
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(-1));
		}
	}
}
