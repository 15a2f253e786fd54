/*
 * Serial download queue. addTask records a DownloadInfo in the database and queues a DownloadTask,
 * and scheduleNext starts one task at a time on a new thread. ProgressHandler messages then drive
 * completeCurrentTask or failCurrentTask, and both of these call scheduleNext again. currentTask
 * is the single running task and queue holds the waiting ones; lock guards task selection and the
 * database work in addTask. A task leaves the queue when it is selected, not when it finishes.
 */
package com.jp.wall.download;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.ApkFileDao;
import com.jp.wall.util.DownloadDirs;
import com.jp.wall.util.ServiceController;
import com.jp.wall.task.NotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DownloadManager
{

	private static DownloadManager instance = null;

	/**
	 * Package-visible so ProgressHandler can read it. Null means nothing is running, so
	 * scheduleNext may start the next task.
	 */
	DownloadTask currentTask = null;
	private ArrayList queue = new ArrayList();
	private Object lock = new Object();
	private Handler handler = null;
	DownloadTaskListener listener = null;

	/**
	 * 建构
	 */
	public DownloadManager()
	{
		// The Handler binds to the Looper of the thread that creates the manager, so messages from
		// download threads are handled on that thread.
		handler = new ProgressHandler(this);
		currentTask = null;
	}

	/**
	 * 取得实例
	 * 
	 * @return DownloadManager
	 */
	public static final synchronized DownloadManager getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 移除任务
	 * 
	 * @param task
	 */
	private void removeTask(DownloadTask task)
	{
		queue.remove(task);
	}

	private boolean existsInDb(String taskKey)
	{
		boolean exists = false;

		ApkFileDao dao = new ApkFileDao(AppContext.getInstance().getContext());
		List<DownloadInfo> completed = dao.queryCompletedByPackageName(taskKey);
		if (completed != null && completed.size() > 0)
		{
			exists = true;
		}

		return exists;
	}

	/**
	 * 开始新的下载进程
	 * 
	 * @param task
	 *            ：下载任务
	 */
	private void startTask(DownloadTask task)
	{
		File file = new File(DownloadDirs.getDownloadDir(), task.getInfo().getFileName());
		// A file already on disk that also has a completed database row counts as done without
		// downloading. The listener is told, and the next task is tried at once.
		if (file.isFile() && file.exists() && existsInDb(task.getInfo().getTaskKey()))
		{
			task.setDone(true);

			if (listener != null)
				listener.onTaskFinished(task);

			ServiceController.getInstance().stopIfIdle();
			scheduleNext();
		}
		else
		{
			// The service is started only when a real download begins.
			ServiceController.getInstance().startService(AppContext.getInstance().getContext());

			this.currentTask = task;
			this.currentTask.setStartedAt(new Date());
			new Thread(this.currentTask).start();
		}
	}

	/**
	 * 判断任务是否在下载队列中
	 * 
	 * @param rhs
	 *            ：DownloadInfo
	 * @return boolean
	 */
	private boolean isQueued(DownloadInfo rhs)
	{
		if (queue == null || queue.size() == 0)
			return false;

		DownloadTask task;
		Iterator itt = queue.iterator();
		while (itt.hasNext())
		{
			task = (DownloadTask) itt.next();
			// Queued entries already marked completed do not count as duplicates.
			if (!task.getInfo().isCompleted() && task.getInfo().getTaskKey().equalsIgnoreCase(rhs.getTaskKey()))
				return true;
		}

		return false;
	}

	/**
	 * 取任务
	 * 
	 * @return DownloadTask
	 */
	private DownloadTask takeNextTask()
	{
		synchronized (lock)
		{
			DownloadTask task = selectNextTask();
			if (task != null)
			{
				ApkFileDao dao = new ApkFileDao(AppContext.getInstance().getContext());
				task.getInfo().setStartTime(new Date());

				dao.updateLastDateField(task.getInfo());
			}

			return task;
		}
	}

	/**
	 * 选取任务
	 * 
	 * @return
	 */
	private DownloadTask selectNextTask()
	{
		// Returns the first task with zero retries; otherwise it returns the earliest task with
		// the fewest retries. Example: for retries [2,1,1] it keeps A, then B (1 is less than 2),
		// then B again because a tie keeps the earlier task, so B is removed and returned.
		if (queue.size() == 0)
			return null;

		Iterator itt = queue.iterator();
		DownloadTask lastTask = null;
		while (itt.hasNext())
		{
			DownloadTask currentTask = (DownloadTask) itt.next();
			if (lastTask != null && (lastTask.getInfo().getRetryCount() <= currentTask.getInfo().getRetryCount()))
			{
				currentTask = lastTask;
			}

			if (currentTask != null && currentTask.getInfo().getRetryCount() == 0)
			{
				lastTask = currentTask;
				break;
			}

			lastTask = currentTask;
		}

		if (lastTask != null)
		{
			queue.remove(lastTask);
		}

		return lastTask;
	}

	/**
	 * 完成当前任务
	 * 
	 * @return boolean
	 */
	final boolean completeCurrentTask()
	{
		Context context = AppContext.getInstance().getContext();

		ApkFileDao dao = new ApkFileDao(context);

		// The completed flag is set first, so both the database update and the listener see it.
		currentTask.getInfo().setCompleted(true);
		boolean ret = dao.updateCompletedField(currentTask.getInfo());

		if (listener != null)
			listener.onTaskFinished(currentTask);

		removeTask(currentTask);

		currentTask = null;

		ServiceController.getInstance().stopIfIdle();
		scheduleNext();

		return ret;
	}

	/**
	 * 任务失败
	 */
	final void failCurrentTask()
	{
		if (currentTask != null)
		{
			// The retry count rises before the listener and the database see it; this method does
			// not put the task back in the queue.
			currentTask.getInfo().setRetryCount(currentTask.getInfo().getRetryCount() + 1);

			if (listener != null)
				listener.onTaskFailed(currentTask);

			ApkFileDao dao = new ApkFileDao(AppContext.getInstance().getContext());
			dao.updateFailedField(currentTask.getInfo());
			currentTask = null;
		}

		ServiceController.getInstance().stopIfIdle();
		scheduleNext();
	}

	/**
	 * 设置下载监听
	 * 
	 * @param listener
	 *            ：DownloadTaskListener
	 */
	public void setListener(DownloadTaskListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 添加任务
	 * 
	 * @param info
	 *            ：下载信息
	 * @return boolean
	 */
	public boolean addTask(DownloadInfo info)
	{
		if (info == null)
			return false;

		if (currentTask != null && currentTask.getInfo().isSameTask(info))
			return false;

		if (isQueued(info))
			return false;

		// Rejects once more than 80 tasks are waiting, so the queue holds at most 81.
		if (queue.size() > 80)
		{
			return false;
		}

		Context context = AppContext.getInstance().getContext();

		String title = info.getAppName();

		String tickerText = info.getAppName() + ",正在等待下载!";

		// The waiting notification uses computeHash as its id. It is shown before the database
		// work, and the task is queued even if the insert fails.
		NotificationHelper.showIntentNotification(context, info.computeHash(), android.R.drawable.stat_sys_download, title, title, tickerText, null, Notification.FLAG_AUTO_CANCEL);

		synchronized (lock)
		{

			ApkFileDao dao = new ApkFileDao(context);

			// An unfinished row resumes with its id and byte count, and a completed row marks the
			// info completed. Only when neither exists is a new row inserted and its id read back.
			// Completed infos are queued too, and startTask skips them if their file exists.
			DownloadInfo uncompleted = dao.queryUncompletedByPackageName(info.getTaskKey());

			if (uncompleted == null)
			{
				List<DownloadInfo> completed = dao.queryCompletedByPackageName(info.getTaskKey());
				if (completed != null && completed.size() > 0)
				{
					info.setDbId(completed.get(0).getDbId());
					info.setDownloadedSize(completed.get(0).getDownloadedSize());
					info.setCompleted(true);
				}
				else
				{
					boolean ret = dao.insert(info);
					if (ret)
					{
						info.setDbId(dao.queryOneByPackageName(info.getTaskKey()).getDbId());
					}
				}
			}
			else
			{
				info.setDbId(uncompleted.getDbId());
				info.setDownloadedSize(uncompleted.getDownloadedSize());
			}

			DownloadTask task = new DownloadTask(handler, info);
			queue.add(task);
			return true;
		}
	}

	/**
	 * 安排下一次下载
	 */
	public void scheduleNext()
	{
		if (currentTask == null)
		{
			DownloadTask task = takeNextTask();
			if (task != null)
			{
				try
				{
					// If starting throws, currentTask is cleared; takeNextTask has already removed
					// the task from the queue.
					startTask(task);
				}
				catch (Exception ex)
				{
					currentTask = null;
				}
			}
		}
	}
}
