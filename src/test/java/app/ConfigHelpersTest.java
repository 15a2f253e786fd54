/*
 * Robolectric tests for the config helpers: ManifestChecker's checks of permissions, components
 * and the earn-points receiver; the typed values and expiry of PrefsStore; the shared store under
 * it; FlagStore; and the ConfigValues defaults. Each test starts with the static caches cleared by
 * reflection, and failures are read back from the last DebugLog entry.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agg.fdd.gii.KJ;
import agg.fdd.gii.libs.common.storage.KeyValueTable;
import agg.fdd.gii.os.DefaultPointsReceiver;
import agg.fdd.gii.os.PointsReceiver;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import app.check.ManifestChecker;
import app.config.ConfigKeys;
import app.config.ConfigValues;
import app.config.FlagStore;
import app.store.PrefsStore;
import app.store.SharedStore;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigHelpersTest {
	/** A host's own earn-points receiver. */
	public static class HostReceiver extends PointsReceiver {
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetCaches() throws Exception {
		// the helpers keep the store and the flag in statics, which outlive each test's application
		reset(SharedStore.class, "stDefault", null);
		reset(PrefsStore.class, "prefs", null);
		reset(FlagStore.class, "loaded", false);
	}

	/**
	 * Sets a static field, private or not, on the class itself, which is why the target object is
	 * null.
	 */
	private static void reset(Class<?> owner, String field, Object value) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Declares the receiver and an intent filter for the earn-points action in the package
	 * manager, as a host manifest would.
	 */
	static void registerReceiver(Context context, Class<?> receiver) {
		ComponentName name = new ComponentName(context, receiver);
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.addReceiverIfNotPresent(name);
		pm.addIntentFilterForReceiver(name, new IntentFilter(PointsReceiver.getActionName_EarnPoints(context)));
	}

	private static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DebugLog");
		// Returns the newest DebugLog message, or null when nothing has been logged under that
		// tag.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void checkAllPassesOnceTheHostHasItsReceiver() {
		// With the second argument false, no receiver is needed. With it true, the check fails and
		// logs PointsReceiver's class name until a host receiver is registered.
		assertTrue(ManifestChecker.checkAll(context, false, true));
		assertFalse(ManifestChecker.checkAll(context, true, true));
		assertTrue(lastLog().endsWith(PointsReceiver.class.getName()));
		registerReceiver(context, HostReceiver.class);
		assertTrue(ManifestChecker.checkAll(context, true, true));
	}

	// the keys are empty (ConfigKeys), so each value is its default
	@Test
	public void configValuesGiveTheirDefaults() {
		assertEquals(ConfigKeys.getPrimaryDefault(), ConfigValues.getPrimary());
		assertEquals(ConfigKeys.getSecondaryDefault(), ConfigValues.getSecondary());
		assertEquals(ConfigKeys.getTertiaryDefault(), ConfigValues.getTertiary());
	}

	// the flag reads back what was set
	@Test
	public void flagReadsBackWhatWasSet() {
		// setFlag returns true for either value.
		assertTrue(FlagStore.setFlag(context, true));
		assertTrue(FlagStore.getFlag(context));
		assertTrue(FlagStore.setFlag(context, false));
		assertFalse(FlagStore.getFlag(context));
	}

	@Test
	public void prefsStoreKeepsTypedValues() {
		// Non-ASCII text comes back unchanged, and the last argument is the value's lifetime; a
		// lifetime of -1 is used here.
		assertTrue(PrefsStore.putString(context, "name", "张三", 1));
		assertTrue(PrefsStore.putLong(context, "count", 42L, -1));
		assertEquals("张三", PrefsStore.getString(context, "name", null));
		assertEquals(42L, PrefsStore.getLong(context, "count", 0L));
	}

	@Test
	public void sharedStoreHoldsWhatPrefsStorePuts() {
		assertNotNull(SharedStore.getStore(context));
		// getStore returns the same object on repeated calls while the cache is set.
		assertSame(SharedStore.getStore(context), SharedStore.getStore(context));
		PrefsStore.putString(context, "k", "v", -1);
		// PrefsStore writes into the shared store's "android" table, where a KeyValueTable can
		// read the value directly.
		assertEquals("v", new KeyValueTable("android", SharedStore.getStore(context)).get("k", null));
	}

	@Test
	public void checkAllFailsOnAMissingPermissionOrComponent() {
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		String[] asked = info.requestedPermissions;
		// Dropping GET_TASKS from the requested permissions makes checkAll fail and log that
		// permission.
		List<String> fewer = new ArrayList<>(Arrays.asList(asked));
		fewer.remove("android.permission.GET_TASKS");
		info.requestedPermissions = fewer.toArray(new String[0]);
		assertFalse(ManifestChecker.checkAll(context, false, false));
		assertTrue(lastLog().endsWith("android.permission.GET_TASKS"));

		// Permissions are restored first, so the next failure can only come from the missing KJ
		// service.
		info.requestedPermissions = asked;
		shadowOf(context.getPackageManager()).removeService(new ComponentName(context, KJ.class));
		assertFalse(ManifestChecker.checkAll(context, false, true));
		assertTrue(lastLog().endsWith(KJ.class.getName()));
		// With the last argument false, components are not checked, so the missing service no
		// longer fails the check.
		assertTrue(ManifestChecker.checkAll(context, false, false));
	}

	@Test
	public void checkReceiverCountsNoDefaultPointsReceiver() {
		registerReceiver(context, DefaultPointsReceiver.class);
		// DefaultPointsReceiver alone does not satisfy the receiver check, but a host subclass
		// does.
		assertFalse(ManifestChecker.checkReceiver(context, true));
		registerReceiver(context, HostReceiver.class);
		assertTrue(ManifestChecker.checkReceiver(context, false));
	}

	@Test
	public void getLongGivesTheDefaultForUnsetOrTextValues() {
		assertEquals(7L, PrefsStore.getLong(context, "unset", 7L));
		PrefsStore.putString(context, "text", "abc", -1);
		// A stored text that is not a number also gives the default.
		assertEquals(7L, PrefsStore.getLong(context, "text", 7L));
	}

	@Test
	public void getBooleanReadsOneAndZero() {
		// Booleans are stored as the strings "1" and "0".
		PrefsStore.putString(context, "on", "1", -1);
		PrefsStore.putString(context, "off", "0", -1);
		assertTrue(PrefsStore.getBoolean(context, "on", false));
		assertFalse(PrefsStore.getBoolean(context, "off", true));
	}

	@Test
	public void expiredValueReadsAsDefault() {
		// A value with a lifetime of 0 is already expired when read, so the default comes back.
		PrefsStore.putString(context, "gone", "v", 0);
		assertEquals("d", PrefsStore.getString(context, "gone", "d"));
	}
}
