/*
 * Stand-in for the outside ad SDK's receiver EW, which a host of the SDK declares in its manifest
 * (app.check.ManifestChecker looks for it). The ad service itself is not rebuilt: it acts on nothing.
 */
package agg.fdd.gii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EW extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
