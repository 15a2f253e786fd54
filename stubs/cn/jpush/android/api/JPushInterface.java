/*
 * Stand-in for JPush's JPushInterface (push SDK, not served as a usable jar). There is no push
 * service to connect to: init only records that the app asked for it, and says so in the log
 * when debug mode is on.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean debug;

	public static void setDebugMode(boolean enable) {
		debug = enable;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("JPush", "stand-in: init for " + context.getPackageName() + ", no push service");
		}
	}
}
