/*
 * Stand-in for the outside ad SDK's PointsReceiver: the receiver a host extends to hear of earned
 * points. Called member only: the name of this app's earn-points action.
 */
package agg.fdd.gii.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PointsReceiver extends BroadcastReceiver {
	/** The earn-points action of this app: its package name with ".EARN_POINTS". */
	public static String getActionName_EarnPoints(Context context) {
		return context.getPackageName() + ".EARN_POINTS";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
