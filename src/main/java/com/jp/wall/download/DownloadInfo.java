/*
 * Mutable record of one download that DownloadManager queues, persists through ApkFileDao and
 * hands to DownloadTask. taskKey is its identity: duplicate checks and the saved file name derive
 * from it, and so does the notification id when it is non-empty. The int flag setters turn stored
 * integer values into booleans, with nonzero meaning true.
 */
package com.jp.wall.download;

import java.util.Date;

public class DownloadInfo
{

	private int dbId;
	private String cpaEncodeStr;
	private String appName;
	private String taskKey;
	private String url;
	private int usedMinSeconds;
	private String downAppid;
	private long totalSize;
	private long downloadedSize;
	private Date startTime;
	private String downAppidEncode;
	private String savePath;

	private boolean completed;
	private boolean paused;
	private boolean silent;

	public static final Integer PRIORITY_NORMAL = 0;
	public static final Integer PRIORITY_HIGH = 1;
	public static final Integer PRIORITY_URGENT = 2;
	public static final Integer PRIORITY_LOWEST = 3;

	/**
	 * New records start at normal priority and zero retries, and DownloadManager picks the first
	 * queued task whose retry count is 0.
	 */
	private Integer priority = PRIORITY_NORMAL;
	private int retryCount = 0;

	public int getDbId()
	{
		return dbId;
	}

	public void setDbId(int dbId)
	{
		this.dbId = dbId;
	}

	public void setTotalSize(long totalSize)
	{
		this.totalSize = totalSize;
	}

	public void setPriority(Integer priority)
	{
		this.priority = priority;
	}

	public void setCpaEncodeStr(String cpaEncodeStr)
	{
		this.cpaEncodeStr = cpaEncodeStr;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}

	public boolean isSameTask(DownloadInfo rhs)
	{
		if (rhs == null)
			return false;

		// The comparison ignores case, so "Com.A" and "com.a" count as the same task; this
		// object's taskKey must be non-null.
		return taskKey.equalsIgnoreCase(rhs.taskKey);
	}

	public String getCpaEncodeStr()
	{
		return cpaEncodeStr;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public void setDownloadedSize(long downloadedSize)
	{
		this.downloadedSize = downloadedSize;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setCompletedFlag(int completed)
	{
		if (completed != 0)
			setCompleted(true);
		else
			setCompleted(false);
	}

	public void setStartTimeMillis(long t)
	{
		setStartTime(new Date(t));
	}

	public void setTaskKey(String taskKey)
	{
		this.taskKey = taskKey;
	}

	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}

	public String getTaskKey()
	{
		return taskKey;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setPausedFlag(int paused)
	{
		if (paused != 0)
			setPaused(true);
		else
			setPaused(false);
	}

	public String getUrl()
	{
		return url;
	}

	public void setSavePath(String savePath)
	{
		this.savePath = savePath;
	}

	/**
	 * Zero or negative values are replaced with 180.
	 */
	public void setUsedMinSeconds(int usedMinSeconds)
	{
		this.usedMinSeconds = usedMinSeconds;

		if (this.usedMinSeconds <= 0)
		{
			this.usedMinSeconds = 180;
		}
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public void setSilentFlag(int silent)
	{
		if (silent != 0)
			setSilent(true);
		else
			setSilent(false);
	}

	public void setDownAppid(String downAppid)
	{
		this.downAppid = downAppid;
	}

	public long getDownloadedSize()
	{
		return downloadedSize;
	}

	public void setDownAppidEncode(String downAppidEncode)
	{
		this.downAppidEncode = downAppidEncode;
	}

	public String getSavePath()
	{
		return savePath;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public Integer getPriority()
	{
		return priority;
	}

	/**
	 * 取得文件名
	 */
	public String getFileName()
	{
		// taskKey must be non-null. String.hashCode can be negative, so a key hashing to -42 gives
		// wts_-42.dat.
		return "wts_" + getTaskKey().hashCode() + ".dat";
	}

	public boolean isCompleted()
	{
		return completed;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public int getUsedMinSeconds()
	{
		return usedMinSeconds;
	}

	public String getDownAppid()
	{
		return downAppid;
	}

	public String getDownAppidEncode()
	{
		return downAppidEncode;
	}

	public boolean isSilent()
	{
		return silent;
	}

	public int computeHash()
	{
		// Serves as the notification id. It falls back from taskKey to appName to url, and ends at
		// the system download-done icon id when none of them is usable.
		int hash = android.R.drawable.stat_sys_download_done;
		if (taskKey != null && taskKey.length() > 0)
		{
			hash = taskKey.hashCode();
		}
		else
		{
			// A null appName makes hashCode throw, and that exception is what sends control to the
			// url fallback.
			try
			{
				hash = appName.hashCode();
			}
			catch (Exception ex)
			{
				if (url != null && url.length() > 0)
				{
					hash = url.hashCode();
				}
				else
					hash = android.R.drawable.stat_sys_download_done;
			}
		}
		return hash;
	}
}
