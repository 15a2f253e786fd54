package app;

import static org.robolectric.Shadows.shadowOf;

import agg.fdd.gii.os.PointsReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import app.check.ManifestChecker;
import app.config.ConfigValues;
import app.config.FlagStore;
import app.store.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: a host of the config helpers (app.*), under Robolectric as the Android host. Prints what each call says.
 * Run: mvn -B test -Dtest=ConfigExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigExample {
	/** The host's own earn-points receiver. */
	public static class EarnPointsReceiver extends PointsReceiver {
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out; // what DebugLog prints
		Context ctx = RuntimeEnvironment.getApplication();
		System.out.println("checkAll(ctx, true, true) = " + ManifestChecker.checkAll(ctx, true, true));
		System.out.println("checkReceiver(ctx, true) = " + ManifestChecker.checkReceiver(ctx, true));

		// the host declares its receiver for the earn-points action, as its manifest would
		ComponentName receiver = new ComponentName(ctx, EarnPointsReceiver.class);
		shadowOf(ctx.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(ctx.getPackageManager()).addIntentFilterForReceiver(receiver,
				new IntentFilter(PointsReceiver.getActionName_EarnPoints(ctx)));
		System.out.println("with the host's receiver: checkAll(ctx, true, true) = " + ManifestChecker.checkAll(ctx, true, true)
				+ ", checkReceiver(ctx, true) = " + ManifestChecker.checkReceiver(ctx, true));

		System.out.println("putString(greeting, hello, 1 h) = " + PrefsStore.putString(ctx, "greeting", "hello", 1)
				+ ", getString = " + PrefsStore.getString(ctx, "greeting", "(default)"));
		System.out.println("putLong(launches, 3, never expires) = " + PrefsStore.putLong(ctx, "launches", 3L, -1)
				+ ", getLong = " + PrefsStore.getLong(ctx, "launches", 0L));
		System.out.println("setFlag(true) = " + FlagStore.setFlag(ctx, true) + ", getFlag = " + FlagStore.getFlag(ctx));
		System.out.println("ConfigValues: primary = [" + ConfigValues.getPrimary() + "], secondary = ["
				+ ConfigValues.getSecondary() + "], tertiary = [" + ConfigValues.getTertiary() + "]");
	}
}
