/*
 * Wraps one private SharedPreferences file that holds strings and booleans. Every write goes
 * through commit(), which stores the value synchronously and blocks the calling thread until it is
 * done.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 保存用户信息和任务状态（一个 SharedPreferences 文件）
 */
public class ShareUtil {
	private static final String FILE_NAME = "shiwanmao";
	private SharedPreferences preferences;

	public ShareUtil(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	// 没有保存过时返回 null
	public String GetContent(String key) {
		return preferences.getString(key, null);
	}

	public void SetContent(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void SetStatus(String key, boolean status) {
		preferences.edit().putBoolean(key, status).commit();
	}

	/**
	 * After removal, GetContent returns null for that key again.
	 */
	public void RemoveContent(String key) {
		preferences.edit().remove(key).commit();
	}
}
