/*
 * Collects the device identifiers sent with requests; getBaseParams gathers deviceId, sdcardId and
 * the SDK version into a new map on each call. There is one shared instance, and getInstance
 * replaces its context with the caller's every time.
 */
package com.jp.wall.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.jp.wall.core.WallSettings;
import com.jp.wall.data.PreferenceStore;
import com.jp.wall.http.NetworkUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.UUID;

/**
 * 设备信息，随每个请求发送
 */
public class DeviceInfo {
	private static DeviceInfo instance = null;

	private Context context;

	public static synchronized DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		// The context is overwritten on every call, so the latest caller's context serves all
		// later calls.
		instance.context = context;
		return instance;
	}

	/**
	 * ANDROID_ID；没有时用第一次生成并保存的随机编号
	 */
	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			PreferenceStore store = new PreferenceStore(context, "app_device_data");
			id = store.readString("deviceId", "");
			// Once stored, the generated id is reused on later calls, so it stays the same while
			// the preferences last. It is 32 hex characters, because the dashes are removed.
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				store.writeString("deviceId", id);
			}
		}
		return id;
	}

	/**
	 * 存储卡的 CID，读不到时为 ""
	 */
	public String getSdcardId() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/block/mmcblk0/device/cid"));
			String cid = reader.readLine();
			reader.close();
			// Only the first line is read, then trimmed; an unreadable file gives "".
			return cid == null ? "" : cid.trim();
		} catch (Exception e) {
			return "";
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getNetwork() {
		// Network types other than 0 and 1 are reported as "none".
		switch (NetworkUtils.getNetworkType()) {
		case 0:
			return "wifi";
		case 1:
			return "mobile";
		default:
			return "none";
		}
	}

	public HashMap getBaseParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", getDeviceId());
		params.put("sdcardId", getSdcardId());
		params.put("sdkVersion", WallSettings.getSdkVersion());
		return params;
	}

	public HashMap getRequestParams() {
		return getBaseParams();
	}
}
