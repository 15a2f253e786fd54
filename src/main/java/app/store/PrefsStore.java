/*
 * Wraps one lazily built KeyValueTable over SharedStore's storage and keeps every value as text:
 * longs as decimal strings, booleans as "1" or "0". Each getter swallows any Throwable and returns
 * the caller's default. Each putter swallows any Throwable and returns false.
 */
package app.store;

import agg.fdd.gii.libs.common.storage.KeyValueTable;
import agg.fdd.gii.libs.common.text.StringUtils;

import android.content.Context;

public class PrefsStore {
    /**
     * A single table, created by initPrefs and then reused for every key.
     */
    private static KeyValueTable prefs;

    /**
     * The synchronized null check lets concurrent first calls create only one table.
     */
    private static synchronized void initPrefs(Context context) {
        if (prefs == null) {
            prefs = new KeyValueTable("android", SharedStore.getStore(context));
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        try {
            // A stored value that does not parse, such as "12a", makes Long.valueOf throw, and the
            // default is returned.
            String value = getString(context, key, null);
            if (!StringUtils.isEmpty(value)) {
                defValue = Long.valueOf(value);
            }
        } catch (Throwable ignored) {
        }
        return defValue;
    }

    public static String getString(Context context, String key, String defValue) {
        try {
            initPrefs(context);
            // defValue is both the fallback passed to the table and the result if anything throws.
            defValue = prefs.get(key, defValue);
        } catch (Throwable ignored) {
        }
        return defValue;
    }

    public static boolean putLong(Context context, String key, long value, long expInHours) {
        return putString(context, key, String.valueOf(value), expInHours);
    }

    public static boolean putString(Context context, String key, String value, long expInHours) {
        boolean result = false;
        try {
            initPrefs(context);
            // expInHours is passed to the table unchanged; false means the write failed or threw.
            result = prefs.put(key, value, expInHours);
        } catch (Throwable ignored) {
        }
        return result;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        try {
            String value = getString(context, key, null);
            if (!StringUtils.isEmpty(value)) {
                // Only "1" and "0" are recognised; any other text, for example "true", leaves the
                // default.
                if ("1".equals(value)) defValue = true;
                else if ("0".equals(value)) defValue = false;
            }
        } catch (Throwable ignored) {
        }
        return defValue;
    }

    public static boolean putBoolean(Context context, String key, boolean value, long expInHours) {
        // Writes true as "1" and false as "0", the only forms that getBoolean reads back.
        return putString(context, key, value ? "1" : "0", expInHours);
    }
}
