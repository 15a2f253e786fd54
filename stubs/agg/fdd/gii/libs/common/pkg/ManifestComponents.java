/*
 * Stand-in for the outside ad SDK's ManifestComponents: whether the app's own manifest declares a
 * component, looked up in the PackageManager.
 */
package agg.fdd.gii.libs.common.pkg;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestComponents {
	public static boolean isServiceDeclared(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getServiceInfo(new ComponentName(context, cls), 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isActivityDeclared(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getActivityInfo(new ComponentName(context, cls), 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isReceiverDeclared(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getReceiverInfo(new ComponentName(context, cls), 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
