/*
 * Lazily opens the one KeyValueStorage that PrefsStore builds its table on.
 */
package app.store;

import agg.fdd.gii.libs.adsbase.storage.BaseStorageProvider;
import agg.fdd.gii.libs.common.storage.KeyValueStorage;
import app.config.ConfigKeys;

import android.content.Context;

public class SharedStore extends BaseStorageProvider {
    private static KeyValueStorage stDefault;

    /**
     * Built on the application context, so the cached storage does not hold the caller's Activity
     * or Service. If construction throws, stDefault stays null, this call returns null, and the
     * next call tries again.
     */
    public static synchronized KeyValueStorage getStore(Context context) {
        try {
            if (stDefault == null) {
                stDefault = new KeyValueStorage(context.getApplicationContext(),
                        ConfigKeys.getStoreName(), 1);
            }
        } catch (Throwable t) {
        }
        return stDefault;
    }
}
