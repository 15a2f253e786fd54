/*
 * Static settings: the external storage path, read once when the class loads, a config key built
 * from a char array, and an SDK version string that starts empty.
 */
package com.jp.wall.core;

import android.os.Environment;

public class WallSettings
{

	public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();


	public static String getConfigKey()
	{
		char[] k = new char[] { 'Y', 'O', 'U', 'R', '_', 'K', 'E', 'Y' };
		return String.valueOf(k);
	}
	
	/**
	 * Starts as an empty string, never null, until setSdkVersion is called.
	 */
	private static String sdkVersion = "";
	public static void setSdkVersion(String version)
	{
		sdkVersion = version;
	}
	
	public static String getSdkVersion()
	{
		return sdkVersion;
	}

}
