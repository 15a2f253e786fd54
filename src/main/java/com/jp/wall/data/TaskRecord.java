/*
 * Public-field holder that pairs a DownloadInfo with start, end and last-run dates and a
 * downloaded byte count.
 */
package com.jp.wall.data;

import com.jp.wall.download.DownloadInfo;
import com.jp.wall.util.AppUtils;

import java.util.Date;

public class TaskRecord {
	public Date endTime;
	public DownloadInfo apkInfo;
	public Date lastRunDate;
	public Date startTime;
	public long downloadedBytes;

	/**
	 * Returns false when lastRunDate is null; otherwise checks it against now with
	 * AppUtils.isSameDay.
	 */
	public boolean isLastRunToday() {
		if (this.lastRunDate == null) {
			return false;
		}

		return AppUtils.isSameDay(this.lastRunDate, new Date());
	}
}
