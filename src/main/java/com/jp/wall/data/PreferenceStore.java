/*
 * Reads and writes int, String and boolean values in a private SharedPreferences file. The file's
 * name is the app's package name followed by the suffix given at construction, so each suffix is a
 * separate file. Every method rewrites the key first, so callers pass readable names while the
 * file holds only the rewritten ones. Renaming a key string in a caller leaves the old value
 * unreachable.
 */
package com.jp.wall.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each call reopens the file named package name plus suffix, in private mode. Writes use commit,
 * which blocks until the disk write finishes.
 */
public class PreferenceStore {
	private Context context;
	private String suffix;

	public PreferenceStore(Context c, String suffix) {
		this.context = c;
		this.suffix = suffix;
	}

	// 实际存储的键为 "o" + 键名的哈希值
	public int readInt(String key, int defaultValue) {
		key = "o" + key.hashCode();
		SharedPreferences pref = this.context.getSharedPreferences(
				this.context.getPackageName() + this.suffix, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	public String readString(String key, String defaultValue) {
		key = "o" + key.hashCode();
		SharedPreferences pref = this.context.getSharedPreferences(
				this.context.getPackageName() + this.suffix, Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}

	public void writeBoolean(String key, boolean value) {
		key = "o" + key.hashCode();
		SharedPreferences.Editor edit = this.context.getSharedPreferences(
				this.context.getPackageName() + this.suffix, Context.MODE_PRIVATE).edit();
		// commit's success flag is dropped, so a failed write reaches callers only if it throws.
		// The same holds for writeInt and writeString.
		edit.putBoolean(key, value).commit();
	}

	public void writeInt(String key, int value) {
		key = "o" + key.hashCode();
		SharedPreferences.Editor edit = this.context.getSharedPreferences(
				this.context.getPackageName() + this.suffix, Context.MODE_PRIVATE).edit();
		edit.putInt(key, value).commit();
	}

	public void writeString(String key, String value) {
		key = "o" + key.hashCode();
		SharedPreferences.Editor edit = this.context.getSharedPreferences(
				this.context.getPackageName() + this.suffix, Context.MODE_PRIVATE).edit();
		edit.putString(key, value).commit();
	}

	/**
	 * Reading a key that was written with another type makes SharedPreferences throw
	 * ClassCastException rather than return the default.
	 */
	public boolean readBoolean(String key, boolean defaultValue) {
		key = "o" + key.hashCode();
		SharedPreferences pref = this.context.getSharedPreferences(
				this.context.getPackageName() + this.suffix, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}
}
