/*
 * Stand-in for the outside ad SDK's PackageInfoUtils: the permissions a package requests, from the
 * PackageManager (null when the package is unknown or requests none).
 */
package agg.fdd.gii.libs.common.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PackageInfoUtils {
	public static List<String> getRequestedPermissions(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			return info.requestedPermissions == null ? null : Arrays.asList(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
