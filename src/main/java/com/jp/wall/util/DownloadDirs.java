/*
 * Gives the folder under the configured external storage directory where downloads go, creating it
 * and any missing parents on first use.
 */
package com.jp.wall.util;

import com.jp.wall.core.WallSettings;

import java.io.File;

public class DownloadDirs {
	/**
	 * 外部存储下的下载目录，不存在时创建
	 */
	public static File getDownloadDir() {
		File dir = new File(WallSettings.externalStorageDir, "jpsdk_wall_download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
