/*
 * Fetches the app configuration from the query-config endpoint and, on success, stores the
 * returned productInfo fields in ClientSettings. The request body has the same layout as
 * InstalledListRequest's, but with an empty installed list. Settings are written one at a time, so
 * the reply drives the wall, push and score options that ClientSettings holds.
 */
package com.jp.wall.request;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.http.AdUrls;
import com.jp.wall.sign.SignUtil;
import com.jp.wall.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoRequest extends ApiRequest {
	public ApiResult send() {
		final String url = getEndpoint();
		// The token comes from the base signer, with no payload or date range mixed in.
		JSONObject body = buildBody(SignUtil.signBase());
		try {
			// Always sends an empty installed list. InstalledListRequest fills this field from
			// the installed apps instead.
			body.put("installedList", new JSONArray());
		} catch (Exception ex) {
		}
		return process(httpClient.postJson(url, body));
	}

	public JSONObject buildBody(final String token) {
		final JSONObject jsonObject = new JSONObject();
		final HashMap baseParams = DeviceInfo
				.getInstance(AppContext.getInstance().getContext())
				.getBaseParams();
		try {
			for (final Map.Entry entry : (Set<Map.Entry>) baseParams.entrySet()) {
				jsonObject.put((String) entry.getKey(), entry.getValue());
			}
			if (token != null) {
				jsonObject.put("token", token);
			}
			final ClientSettings clientSettings = new ClientSettings();
			final String productId = clientSettings.getProductId();
			if (productId != null && productId.length() > 0) {
				jsonObject.put("productId", productId);
			}
			final String userId = clientSettings.getUserId();
			if (userId != null && userId.length() > 0) {
				jsonObject.put("param0", userId);
			}
		} catch (Exception ex) {
		}
		return jsonObject;
	}

	@Override
	protected void parseBody(final JSONObject jsonObject,
			final ApiResult apiResult) {
		if (apiResult == null || apiResult.isFailure()) {
			return;
		}
		final JSONObject productInfo = jsonObject
				.optJSONObject("productInfo");
		// With no productInfo object, the call still succeeds but no setting changes.
		if (productInfo == null) {
			return;
		}
		saveProductInfo(productInfo);
	}

	protected String getEndpoint() {
		return AdUrls.getQueryAppConfUrl();
	}

	protected void saveProductInfo(final JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			final ClientSettings clientSettings = new ClientSettings();
			// Most settings are written on every call and fall back to a fixed default when the
			// key is absent; for example, a missing pushInterval stores 600 and a missing
			// autoPushType stores 0. Only reportDeviceApp, clearInstallNotification and
			// currentScore are left untouched when absent.
			clientSettings.setCreditTitle(jsonObject.optString("moneyName",
					"积分"));
			clientSettings
					.setWallToggle(jsonObject.optBoolean("enableCredit", true));
			if (jsonObject.has("reportDeviceApp")) {
				clientSettings.setReportDeviceApp(jsonObject
						.optInt("reportDeviceApp"));
			}
			if (jsonObject.has("clearInstallNotification")) {
				clientSettings.setClearInstallNotification(jsonObject
						.optBoolean("clearInstallNotification", true));
			}
			// A missing or empty value, or the text "null", leaves the stored score unchanged.
			final String currentScore = jsonObject.optString("currentScore");
			if (currentScore != null && currentScore.length() > 0
					&& (!currentScore.equals("null"))) {
				// A non-numeric value such as "abc" passes the string check, but optInt falls back
				// to 0, so 0 is stored.
				clientSettings.setCurrentScore(jsonObject.optInt(
						"currentScore", 0));
			}
			clientSettings.setVisibleApkPointsInPaa(jsonObject.optBoolean(
					"pushAdShowScore", true));
			clientSettings.setAutoPush(jsonObject
					.optBoolean("autoPushAd", true));
			clientSettings.setShowPushAdDelayTime(jsonObject.optInt(
					"autoPushDelayTime", 0));
			clientSettings.setAutoPushType(jsonObject.optInt("autoPushType", 0));
			clientSettings.setEnableApiPaa(jsonObject.optBoolean(
					"pushApiSwitch", true));
			clientSettings.setAutoDownInPaa(jsonObject.optBoolean(
					"pushAdAutoDown", true));
			clientSettings.setPaaSound(jsonObject.optBoolean("pushAdSound",
					true));
			clientSettings.setPushInterval(jsonObject.optInt("pushInterval",
					600));
		} catch (Exception ex) {
			// An exception partway through keeps the settings already written; the rest keep their
			// earlier values.
			ex.printStackTrace();
		}
	}
}
