/*
 * Keeps one boolean flag in memory and saves it through PrefsStore under ConfigKeys.getFlagKey().
 */
package app.config;

import android.content.Context;

import app.store.PrefsStore;

public class FlagStore {
    /**
     * Stays false until a read succeeds.
     */
    private static boolean flag = false;
    private static boolean loaded = false;

    public static boolean getFlag(Context context) {
        try {
            // loaded is set only after the read returns, so a read that throws is retried on the
            // next call.
            if (!loaded) {
                flag = PrefsStore.getBoolean(context, ConfigKeys.getFlagKey(), false);
                loaded = true;
            }
        } catch (Throwable ignored) {
        }
        return flag;
    }

    public static boolean setFlag(Context context, boolean flg) {
        boolean result = false;
        try {
            flag = flg;
            // A successful write clears loaded, so the next getFlag reads storage again. After a
            // failed write the new value stays in memory, and getFlag returns it if the flag was
            // already loaded.
            if (result = PrefsStore.putBoolean(context, ConfigKeys.getFlagKey(), flag, -1L))
                loaded = false;
        } catch (Throwable ignored) {
            result = false;
        }
        return result;
    }
}
