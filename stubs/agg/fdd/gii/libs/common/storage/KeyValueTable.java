/*
 * Stand-in for the outside ad SDK's KeyValueTable: string values under keys in a KeyValueStorage,
 * each with an expiry in hours (negative, e.g. -1: never). Each entry is kept as
 * "<expiry time in ms, or -1>:<value>" under "<table>.<key>"; an expired value reads as the default.
 */
package agg.fdd.gii.libs.common.storage;

public class KeyValueTable {
	private final String name;
	private final KeyValueStorage storage;

	public KeyValueTable(String name, KeyValueStorage storage) {
		this.name = name;
		this.storage = storage;
	}

	public String get(String key, String defValue) {
		String entry = storage.prefs.getString(name + "." + key, null);
		if (entry == null)
			return defValue;
		int colon = entry.indexOf(':');
		long expiresAt = Long.parseLong(entry.substring(0, colon));
		if (expiresAt >= 0 && System.currentTimeMillis() >= expiresAt)
			return defValue;
		return entry.substring(colon + 1);
	}

	/** Stores the value; true when it was written. */
	public boolean put(String key, String value, long expInHours) {
		long expiresAt = expInHours < 0 ? -1 : System.currentTimeMillis() + expInHours * 3600000L;
		return storage.prefs.edit().putString(name + "." + key, expiresAt + ":" + value).commit();
	}
}
