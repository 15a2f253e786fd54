/*
 * Static helpers for the wall code: listing installed packages with their versions, checking one
 * package, comparing and formatting dates, loading a class by name, copying a product's download
 * fields into a DownloadInfo, and counting running tasks and processes through ActivityManager.
 * The shared date formatter is the only state here.
 */
package com.jp.wall.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.ProductDetail;
import com.jp.wall.download.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppUtils {
	/**
	 * SimpleDateFormat is not thread-safe, so this one shared instance is used only inside the
	 * synchronized formatDate.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 已安装的程序：包名 → 版本名（没有版本名时为 ""）
	 */
	public static HashMap readInstalledVersions(Context context) {
		HashMap<String, String> installed = new HashMap<String, String>();
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		// A package with a null versionName still gets an entry, so containsKey alone tells
		// whether a package is installed.
		for (PackageInfo info : packages) {
			installed.put(info.packageName,
					info.versionName == null ? "" : info.versionName);
		}
		return installed;
	}

	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		// Both dates are read in the default time zone, and equal year plus equal day-of-year
		// means the same calendar day. For example, Dec 31 and Jan 1 differ in both fields, so
		// they return false.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class gives null instead of an exception, so callers must check the
			// result.
			return null;
		}
	}

	public static synchronized String formatDate(Date date) {
		return dateFormat.format(date);
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			AppContext.getInstance().getContext().getPackageManager()
					.getPackageInfo(packageName, 0);
			// getPackageInfo throws when the package is absent, and any exception here counts as
			// not installed.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * validSeconds 存为试用秒数 usedMinSeconds（apkfile 表的同名列）
	 */
	public static DownloadInfo toDownloadInfo(ProductDetail detail) {
		DownloadInfo info = new DownloadInfo();
		info.setCpaEncodeStr(detail.cpaEncodeStr);
		info.setAppName(detail.name);
		// The package name becomes the task key, so there is one download task per package.
		info.setTaskKey(detail.packageName);
		info.setUrl(detail.downUrl);
		info.setDownAppid(detail.downAppid);
		info.setDownAppidEncode(detail.downAppidEncode);
		info.setUsedMinSeconds(detail.validSeconds);
		return info;
	}

	/**
	 * 能看到的运行中任务数：大于 1 时能看到前台的其他程序
	 */
	public static int countRunningTasks(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List tasks = am.getRunningTasks(Integer.MAX_VALUE);
		// A null list counts as zero.
		return tasks == null ? 0 : tasks.size();
	}

	public static int countRunningProcesses(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		return processes == null ? 0 : processes.size();
	}
}
