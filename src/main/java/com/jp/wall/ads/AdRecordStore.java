/*
 * Keeps a set of package names as one comma-joined string under the key "records" in its own
 * preference file. Every public method reads the whole list, changes it and writes it back. The
 * methods are synchronized, so concurrent calls on one instance do not lose each other's updates.
 */
package com.jp.wall.ads;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.PreferenceStore;

import java.util.ArrayList;

/**
 * 被跟踪广告的包名，保存在配置文件中，重启后仍在
 */
public class AdRecordStore {
	private PreferenceStore preferences;

	public AdRecordStore() {
		this.preferences = new PreferenceStore(AppContext.getInstance()
				.getContext(), "app_adrecord_data");
	}

	private ArrayList<String> readNames() {
		ArrayList<String> names = new ArrayList<String>();
		// An empty or missing value splits into a single empty string, which the length check
		// drops, so an empty store gives an empty list.
		for (String name : preferences.readString("records", "").split(",")) {
			if (name.length() > 0) {
				names.add(name);
			}
		}
		return names;
	}

	private void writeNames(ArrayList<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(name);
		}
		preferences.writeString("records", sb.toString());
	}

	public synchronized ArrayList getAll() {
		ArrayList<AdEntry> entries = new ArrayList<AdEntry>();
		for (String name : readNames()) {
			entries.add(new AdEntry(name));
		}
		return entries;
	}

	public synchronized void add(String packageName) {
		ArrayList<String> names = readNames();
		// Duplicates are skipped, so the stored list acts as a set and is rewritten only when it
		// changes.
		if (!names.contains(packageName)) {
			names.add(packageName);
			writeNames(names);
		}
	}

	public synchronized void remove(String packageName) {
		ArrayList<String> names = readNames();
		// Only the first match is removed, which is enough because add never stores a duplicate.
		if (names.remove(packageName)) {
			writeNames(names);
		}
	}
}
