/*
 * Builds request signatures as MD5 hex digests of a concatenated string. Each method reads the
 * device id from DeviceInfo and the product id and secret from a fresh ClientSettings, then
 * prepends its own SignKeys prefix. It appends method-specific fields in a fixed order with no
 * separators and hashes the result through Md5Util. Any exception while building or hashing is
 * swallowed and yields null, so callers must handle a null signature.
 */
package com.jp.wall.sign;

import android.content.Context;
import android.os.Build;

import com.jp.wall.core.AppContext;
import com.jp.wall.util.DeviceInfo;
import com.jp.wall.data.ClientSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SignUtil {
	/**
	 * Formats in UTC with millisecond precision and a literal Z, so new Date(0) becomes
	 * 1970-01-01T00:00:00.000Z. The static block sets the zone before any method can use the
	 * formatter.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'");
	private static TimeZone utcZone = TimeZone.getTimeZone("GMT+0");

	static {
		dateFormat.setTimeZone(utcZone);
	}

	public static String signBase() {
		Context context = AppContext.getInstance().getContext();
		String deviceId = DeviceInfo.getInstance(context).getDeviceId();
		ClientSettings settings = new ClientSettings();
		String productId = settings.getProductId();
		String productSecret = settings.getProductSecret();

		String signStr = null;
		try {
			StringBuffer str = new StringBuffer();
			// StringBuffer appends a null value as the text null, so a missing device id or
			// setting still yields a digest rather than a failure.
			str.append(SignKeys.baseKey()).append(deviceId).append(productId)
					.append(productSecret);
			signStr = Md5Util.md5(str.toString());
		} catch (Exception e) {
		}

		return signStr;
	}

	public static String signWithCode(int code) {
		Context context = AppContext.getInstance().getContext();
		String deviceId = DeviceInfo.getInstance(context).getDeviceId();
		ClientSettings settings = new ClientSettings();
		String productId = settings.getProductId();
		String productSecret = settings.getProductSecret();

		String signStr = null;
		try {
			StringBuffer str = new StringBuffer();
			// The code is appended in decimal after the secret, so code 42 adds the characters 42
			// to the hashed string.
			str.append(SignKeys.codeKey()).append(deviceId).append(productId)
					.append(productSecret).append(code);
			signStr = Md5Util.md5(str.toString());
		} catch (Exception e) {
		}

		return signStr;
	}

	public static String signWithVersion(int phVersion, int productPatchVersion) {
		Context context = AppContext.getInstance().getContext();
		String deviceId = DeviceInfo.getInstance(context).getDeviceId();
		ClientSettings settings = new ClientSettings();
		String productId = settings.getProductId();
		String productSecret = settings.getProductSecret();

		String signStr = null;
		try {
			StringBuffer str = new StringBuffer();
			// Values are joined without separators: phVersion 1, patch 23 and SDK level 30 append
			// 12330. The digest therefore also changes with the device's Android SDK level.
			str.append(SignKeys.versionKey()).append(deviceId).append(productId)
					.append(productSecret).append(String.valueOf(phVersion))
					.append(String.valueOf(productPatchVersion))
					.append(String.valueOf(Build.VERSION.SDK_INT));

			signStr = Md5Util.md5(str.toString());
		} catch (Exception e) {
		}

		return signStr;
	}

	public static String signWithPayload(String payload) {
		Context context = AppContext.getInstance().getContext();
		String deviceId = DeviceInfo.getInstance(context).getDeviceId();
		ClientSettings settings = new ClientSettings();
		String productId = settings.getProductId();
		String productSecret = settings.getProductSecret();

		String signStr = null;
		try {
			StringBuffer str = new StringBuffer();
			str.append(SignKeys.payloadKey()).append(deviceId).append(productId)
					.append(productSecret).append(payload);

			signStr = Md5Util.md5(str.toString());
		} catch (Exception e) {
		}

		return signStr;
	}

	public static String signDateRange(Date startDate, Date endDate,
			String payload, String productCode) {

		Context context = AppContext.getInstance().getContext();
		String deviceId = DeviceInfo.getInstance(context).getDeviceId();
		ClientSettings settings = new ClientSettings();
		String productId = settings.getProductId();
		String productSecret = settings.getProductSecret();

		String signStr = null;
		try {
			// Fetched inside the try, so a failure while reading the SD card id yields null rather
			// than an exception.
			String sdcardId = DeviceInfo.getInstance(context).getSdcardId();

			StringBuffer str = new StringBuffer();
			// The order is start date, payload, end date, SD card id, product code. Swapping the
			// dates or changing any field changes the digest.
			str.append(SignKeys.dateRangeKey()).append(deviceId).append(productId)
					.append(productSecret).append(dateFormat.format(startDate))
					.append(payload).append(dateFormat.format(endDate))
					.append(sdcardId).append(productCode);

			signStr = Md5Util.md5(str.toString());
		} catch (Exception e) {
		}

		return signStr;
	}
	
	public static String signSession(){
		// Uses the same inputs as signBase and differs only in its prefix key.
		String deviceId = DeviceInfo.getInstance(AppContext.getInstance().getContext()).getDeviceId();
		ClientSettings settings = new ClientSettings();
		String productId = settings.getProductId();
		String productSecret = settings.getProductSecret();

		String signStr = null;
		try {
			StringBuffer str = new StringBuffer();
			str.append(SignKeys.sessionKey()).append(deviceId).append(productId)
					.append(productSecret);

			signStr = Md5Util.md5(str.toString());
		} catch (Exception e) {
		}

		return signStr;
	}

	public static String signDateRangeAlt(Date startDate, Date endDate,
			String payload, String productCode) {

		Context context = AppContext.getInstance().getContext();
		String deviceId = DeviceInfo.getInstance(context).getDeviceId();
		ClientSettings settings = new ClientSettings();
		String productId = settings.getProductId();
		String productSecret = settings.getProductSecret();

		String signStr = null;
		try {
			String sdcardId = DeviceInfo.getInstance(context).getSdcardId();

			StringBuffer str = new StringBuffer();
			// Identical to signDateRange except for the prefix key, so the two give different
			// digests for the same arguments.
			str.append(SignKeys.dateRangeAltKey()).append(deviceId).append(productId)
					.append(productSecret).append(dateFormat.format(startDate))
					.append(payload).append(dateFormat.format(endDate))
					.append(sdcardId).append(productCode);

			signStr = Md5Util.md5(str.toString());
		} catch (Exception e) {
		}

		return signStr;
	}
}
