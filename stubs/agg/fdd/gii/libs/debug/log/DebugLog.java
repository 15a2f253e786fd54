/*
 * Stand-in for the outside ad SDK's DebugLog: writes a message, followed by its arguments, or an
 * error to the Android log under the tag "DebugLog".
 */
package agg.fdd.gii.libs.debug.log;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "DebugLog";

	public static void print(String message, Object... args) {
		StringBuilder text = new StringBuilder(String.valueOf(message));
		for (Object arg : args)
			text.append(' ').append(arg);
		Log.w(TAG, text.toString());
	}

	public static void printError(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
