/*
 * Appends timestamped lines to a text file in a fixed external-storage folder, but only when a
 * debug.dat marker file exists in that folder. Both public log methods format "tag - message" and
 * pass it to writeLog, which decides once per process whether logging is on.
 */
package com.jp.wall.core;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * 用以记录错误信息
 */
public final class FileLogger {
	public static boolean enabled = false;
	public static boolean initialized = false;

	// 写文件日志
	private static void writeLog(String message) {
		// initialized is set before the storage check, so if media is not mounted on the first
		// call, enabled stays false for the rest of the process.
		if (!initialized) {
			initialized = true;

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return;
			}

			enabled = isDebugEnabled();
		}

		if (!enabled) {
			return;
		}

		try {
			String sDir = getLogDir();
			File dir = new File(sDir);

			File f = new File(sDir + "log_wechattools.txt");
			if (!dir.exists()) {
				dir.mkdir();
			}

			if (!f.exists()) {
				f.createNewFile();
			} else if (f.length() > (1024 * 1024 * 5)) { // 检查大小
				f.delete();
				f.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(f, true);

			Date dt = new Date();
			try {
				out.write((dt.toLocaleString() + "   " + message + "\r\n")
						.getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 写日志
	public static void logError(String tag, String err) {
		writeLog(formatMessage(tag, err));
	}

	public static void logInfo(String tag, String err) {
		writeLog(formatMessage(tag, err));
	}

	private static boolean isDebugEnabled() {
		File f = new File(getLogDir() + "debug.dat");
		return f.exists();
	}

	private static String formatMessage(String tag, String err) {
		return tag + " - " + err;
	}

	private static String getLogDir() {
		return "/sdcard/jpsdk_wall_tools/";
	}
}
