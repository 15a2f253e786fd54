/*
 * Stand-in for the outside ad SDK's KeyValueStorage: a named store of key-value tables, here the
 * app's SharedPreferences file of that name. The version is taken as the callers give it; nothing
 * reads it.
 */
package agg.fdd.gii.libs.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStorage {
	final SharedPreferences prefs;

	public KeyValueStorage(Context context, String name, int version) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
