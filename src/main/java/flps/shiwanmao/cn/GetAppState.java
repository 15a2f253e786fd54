/*
 * Checks whether a package is installed by asking the PackageManager for its info; a
 * NameNotFoundException means it is not.
 */
package flps.shiwanmao.cn;

import android.content.Context;
import android.content.pm.PackageManager;

/*
 * 应用是否已安装
 */
public class GetAppState {
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
