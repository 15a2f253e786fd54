/*
 * Base for the log entities. It holds a row id, the id of a linked apkfile row, a seconds count,
 * and a failure counter that starts at 0.
 */
package com.jp.wall.data;

import android.content.Context;

import com.jp.wall.core.AppContext;
import com.jp.wall.download.DownloadInfo;

public class BaseEntity {

	private int id;
	private int apkInfoId;
	private int useSecond;

	private int failedTimes = 0;

	public static int getVersion() {
		return 3;
	}

	/**
	 * Rows failed this many times are no longer loaded by the log DAOs: the same fixed 3.
	 */
	public static int getMaxFailedTimes() {
		return getVersion();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFailedTimes(int failedTimes) {
		this.failedTimes = failedTimes;
	}

	public void setUseSecond(int useSecond) {
		this.useSecond = useSecond;
	}

	public void setApkInfoId(int infoid) {
		this.apkInfoId = infoid;
	}

	/**
	 * Looks up the apkfile row whose _id is the argument, not the apkInfoId field, through a new
	 * ApkFileDao on the app-wide context. Returns null if there is no such row or the query fails.
	 */
	public DownloadInfo queryApkInfo(int id) {
		Context context = AppContext.getInstance().getContext();
		ApkFileDao dao = new ApkFileDao(context);
		return dao.queryById(id);
	}

	public int getFailedTimes() {
		return failedTimes;
	}

	/**
	 * Pre-increments and returns the new count, so 2 becomes 3, which reaches getMaxFailedTimes.
	 */
	public int incrementFailedTimes() {
		++failedTimes;
		return failedTimes;
	}

	public int getUseSecond() {
		return useSecond;
	}

	public int getApkInfoId() {
		return apkInfoId;
	}
}
