/*
 * Typed getters and setters for client profile values, each backed by one fixed key in the
 * PreferenceStore file with suffix app_clientprofile_data. The context comes from the AppContext
 * singleton at construction, so that singleton must be ready before the first new
 * ClientSettings(). A getter and its setter agree only while both use the same key string.
 */
package com.jp.wall.data;

import android.content.Context;

import com.jp.wall.core.AppContext;

public class ClientSettings {
	private PreferenceStore preferences;

	public ClientSettings() {
		Context c = AppContext.getInstance().getContext();
		this.preferences = new PreferenceStore(c, "app_clientprofile_data");
	}

	public String getCreditTitle() {
		return this.preferences.readString("creditTitle", "");
	}

	public void setReportDeviceApp(int val) {
		this.preferences.writeInt("reportDeviceApp", val);
	}

	public void setCreditTitle(String title) {
		this.preferences.writeString("creditTitle", title);
	}

	public void setWallToggle(boolean isEnabled) {
		this.preferences.writeBoolean("wallToggle", isEnabled);
	}

	public void setClearInstallNotification(boolean autoclear) {
		this.preferences.writeBoolean("ClearInstallNotification", autoclear);
	}

	public boolean getClearInstallNotification() {
		// Defaults to true when never written, unlike getActived, which defaults to false.
		return this.preferences.readBoolean("ClearInstallNotification", true);
	}

	/**
	 * Stored as a decimal string, so 120 becomes "120". Returns false only if the write throws.
	 */
	public boolean setCurrentScore(int score) {
		boolean success = false;
		try {
			this.preferences.writeString("currentScore", String.valueOf(score));
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	public boolean setProductId(String productID) {
		boolean success = false;
		try {
			this.preferences.writeString("productID", productID);
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	public int getReportDeviceApp() {
		// Returns 0 when never written.
		return this.preferences.readInt("reportDeviceApp", 0);
	}

	public void setShowPushAdDelayTime(int delay) {
		// The key is spelled showPusAdDelayTime, and any reader must use that exact string.
		this.preferences.writeInt("showPusAdDelayTime", delay);
	}

	public void setActived(boolean isActived) {
		this.preferences.writeBoolean("isActived", isActived);
	}

	public boolean setAppSecret(String secret) {
		boolean success = false;
		try {
			// getProductSecret reads the same key appScret, so the two must stay in step.
			this.preferences.writeString("appScret", secret);
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	public String getProductId() {
		return this.preferences.readString("productID", "");
	}

	public void setPushInterval(int seconds) {
		this.preferences.writeInt("pushInterval", seconds);
	}

	public void setVisibleApkPointsInPaa(boolean isVisible) {
		this.preferences.writeBoolean("VisibleApkPointsInPAA", isVisible);
	}

	public boolean setUserId(String id) {
		boolean success = false;
		try {
			// A null id is stored as an empty string, which is also getUserId's default, so an
			// unset id and a null id read back the same.
			if (id == null) {
				id = "";
			}
			this.preferences.writeString("userid", id);
			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	public String getProductSecret() {
		return this.preferences.readString("appScret", "");
	}

	public void setAutoPushType(int value) {
		this.preferences.writeInt("autoPushType", value);
	}

	public void setAutoPush(boolean isAutoPush) {
		this.preferences.writeBoolean("isAutoPush", isAutoPush);
	}

	public String getUserId() {
		return this.preferences.readString("userid", "");
	}

	public void setEnableApiPaa(boolean isEnabled) {
		this.preferences.writeBoolean("enableApiPAA", isEnabled);
	}

	public void setAutoDownInPaa(boolean isAutoDownInPaa) {
		this.preferences.writeBoolean("AutoDown_InPAA", isAutoDownInPaa);
	}

	public boolean getActived() {
		return this.preferences.readBoolean("isActived", false);
	}

	public void setPaaSound(boolean isPaaSoundOn) {
		this.preferences.writeBoolean("PAASound", isPaaSoundOn);
	}
}
