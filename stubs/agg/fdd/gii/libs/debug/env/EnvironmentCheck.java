/*
 * Stand-in for the outside ad SDK's EnvironmentCheck: the SDK is ready to run when it has the
 * application's context.
 */
package agg.fdd.gii.libs.debug.env;

import android.content.Context;

public class EnvironmentCheck {
	public static boolean isReady(Context context) {
		return context != null && context.getApplicationContext() != null;
	}
}
