/*
 * Checks that the host app is set up for the PointsReceiver classes: an environment check, seven
 * requested permissions, up to four declared manifest components and, optionally, a broadcast
 * receiver for the earn-points action. checkAll runs these in that order and stops at the first
 * one that fails. A failing check writes a DebugLog message naming what is missing, using the tags
 * and texts from ConfigKeys.
 */
package app.check;

import agg.fdd.gii.EW;
import agg.fdd.gii.KJ;
import agg.fdd.gii.SO;
import agg.fdd.gii.YI;
import agg.fdd.gii.libs.common.pkg.ManifestComponents;
import agg.fdd.gii.libs.common.pkg.PackageInfoUtils;
import agg.fdd.gii.libs.debug.env.EnvironmentCheck;
import agg.fdd.gii.libs.debug.log.DebugLog;
import agg.fdd.gii.os.DefaultPointsReceiver;
import agg.fdd.gii.os.PointsReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.config.ConfigKeys;

import java.util.List;

public class ManifestChecker {
    /**
     * Returns false and prints the environment message when EnvironmentCheck reports that the
     * context is not ready.
     */
    protected static boolean checkEnvironment(Context context) {
        if (!EnvironmentCheck.isReady(context)) {
            DebugLog.print(ConfigKeys.getEnvironmentMessage());
            return false;
        }
        return true;
    }

    protected static boolean checkPermissions(Context context) {
        // Reads the permissions requested by this app's own package; a null or empty list fails at
        // once without naming any permission.
        List<String> permissions = PackageInfoUtils.getRequestedPermissions(context, context.getPackageName());
        if (permissions == null || permissions.isEmpty()) return false;
        // All seven permissions must be present. The && chain stops at the first missing one, so
        // only that one is logged: if INTERNET is absent, the other six are never checked.
        boolean result = hasPermission(permissions, "android.permission.INTERNET");
        result = result && hasPermission(permissions, "android.permission.READ_PHONE_STATE");
        result = result && hasPermission(permissions, "android.permission.ACCESS_NETWORK_STATE");
        result = result && hasPermission(permissions, "android.permission.ACCESS_WIFI_STATE");
        result = result && hasPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE");
        result = result && hasPermission(permissions, "android.permission.GET_TASKS");
        return result && hasPermission(permissions, "android.permission.PACKAGE_USAGE_STATS");
    }

    /**
     * Checks the components in a fixed order and logs only the first undeclared one. KJ is checked
     * only when withJobService is true; otherwise the chain starts at SO.
     */
    protected static boolean checkComponents(Context context, boolean withJobService) {
        if (withJobService && !ManifestComponents.isServiceDeclared(context, KJ.class))
            DebugLog.print(ConfigKeys.getComponentTag(), KJ.class.getName());
        else if (!ManifestComponents.isActivityDeclared(context, SO.class))
            DebugLog.print(ConfigKeys.getComponentTag(), SO.class.getName());
        else if (!ManifestComponents.isReceiverDeclared(context, EW.class))
            DebugLog.print(ConfigKeys.getComponentTag(), EW.class.getName());
        else if (!ManifestComponents.isActivityDeclared(context, YI.class))
            DebugLog.print(ConfigKeys.getComponentTag(), YI.class.getName());
        else return true;
        // Every branch that logged a missing component falls through to here.
        return false;
    }

    /**
     * Matching uses exact string equality through List.contains; a missing name is printed after
     * the permission tag.
     */
    protected static boolean hasPermission(List<String> permissions, String permission) {
        if (!permissions.contains(permission)) {
            DebugLog.print(ConfigKeys.getPermissionTag(), permission);
            return false;
        }
        return true;
    }

    /**
     * Short-circuits on the first false. The receiver check runs last, only when checkReceiver is
     * true, and always with its failure message enabled.
     */
    public static boolean checkAll(Context context, boolean checkReceiver, boolean checkJobService) {
        return checkEnvironment(context) && checkPermissions(context)
                && checkComponents(context, checkJobService) && (!checkReceiver || checkReceiver(context, true));
    }

    /**
     * Succeeds when some receiver for the earn-points action has a class that extends
     * PointsReceiver but is not the default one. Any failure returns false.
     */
    public static boolean checkReceiver(Context context, boolean showMessageIfFail) {
        boolean hasReceiver = false;
        try {
            PackageManager pm = context.getPackageManager();
            Intent intentReceiver = new Intent();
            String actionEarnPoints = PointsReceiver.getActionName_EarnPoints(context);
            // Without an action name there is nothing to query, so this returns false and prints
            // no message.
            if (actionEarnPoints == null) return false;
            intentReceiver.setAction(actionEarnPoints);
            // Flag 0 asks PackageManager for no extra match options.
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intentReceiver, 0);
            if (receivers != null) {
                for (int index = 0; index < receivers.size(); index++) {
                    ResolveInfo ri = receivers.get(index);
                    // Entries without activityInfo have no class name to load, so they are
                    // skipped.
                    if (ri == null || ri.activityInfo == null)
                        continue;
                    try {
                        // A class that cannot be loaded throws here; the inner catch skips that
                        // entry and the loop moves on.
                        Class<?> cChild = Class.forName(ri.activityInfo.name);
                        // the SDK's own default receiver does not count
                        if (PointsReceiver.class.isAssignableFrom(cChild) &&
                                !(cChild.getSimpleName().equals(DefaultPointsReceiver.class.getSimpleName()))) {
                            // One matching class is enough, so the search stops here.
                            hasReceiver = true;
                            break;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // The message prints only when the query returned a list; a null list returns
                // false silently.
                if (!hasReceiver && showMessageIfFail)
                    DebugLog.print(ConfigKeys.getReceiverMessage(), PointsReceiver.class.getName());
            }
        } catch (Throwable t) {
            // Other failures, such as from PackageManager, are logged only when the caller asked
            // for messages.
            if (showMessageIfFail)
                DebugLog.printError(t);
        }
        return hasReceiver;
    }
}
