/*
 * Registers the device with the reg endpoint by posting its OS string, manufacturer, model,
 * network type and screen size along with the common ad parameters, signed over the OS string.
 * Only the status code matters; the body is ignored.
 */
package com.jp.wall.request;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jp.wall.core.AppContext;
import com.jp.wall.http.AdUrls;
import com.jp.wall.sign.SignUtil;
import com.jp.wall.util.DeviceInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeviceInfoRequest extends ApiRequest {
	private static final String TAG = "------>";

	@Override
	public void parseBody(final JSONObject jsonObject,
			final ApiResult apiResult) {
		if (apiResult == null || apiResult.isFailure()) {
			return;
		}
	}

	public ApiResult send() {
		// Unlike the other senders in this package, there is no empty-parameter check here;
		// buildParams always returns the list with its added pairs.
		return process(httpClient.postForm(getEndpoint(), buildParams()));
	}

	public String getEndpoint() {
		return AdUrls.getRegUrl();
	}

	protected ArrayList buildParams() {
		final Context context = AppContext.getInstance().getContext();
		String release = Build.VERSION.RELEASE;
		// A missing or empty release also falls back to the placeholder.
		if (release == null || release.length() == 0) {
			release = "100.100";
		} else {
			// Fall back to a placeholder version when the release string has unexpected characters
			final byte[] bytes = release.getBytes();
			int valid = 1;
			for (int i = 0; i < bytes.length; ++i) {
				// Accepted bytes are ASCII digits 48-57, lowercase 97-122, uppercase 65-90, '.'
				// 46, '_' 95 and '-' 45. For example "4.4.2" passes and gives "Android 4.4.2",
				// while "4.4 beta" fails on the space and gives "Android 100.100". Non-ASCII
				// characters fail too, because their encoded bytes are negative.
				if ((bytes[i] < 48 || bytes[i] > 57)
						&& (bytes[i] < 97 || bytes[i] > 122)
						&& (bytes[i] < 65 || bytes[i] > 90) && bytes[i] != 46
						&& bytes[i] != 95 && bytes[i] != 45) {
					valid = 0;
					break;
				}
			}
			if (valid == 0) {
				release = "100.100";
			}
		}
		final String deviceOS = "Android " + release;
		final String deviceManufacturer = Build.MANUFACTURER;
		final String deviceModel = DeviceInfo.getInstance(context).getModel();
		// The signature covers the final OS string, so it matches the deviceOS value that is sent.
		final ArrayList params = AdUrls
				.buildAdParams(SignUtil.signWithPayload(deviceOS));
		params.add(new BasicNameValuePair("deviceManufacturer",
				deviceManufacturer));
		params.add(new BasicNameValuePair("deviceOS", deviceOS));
		params.add(new BasicNameValuePair("deviceModel", deviceModel));
		params.add(new BasicNameValuePair("net",
				DeviceInfo.getInstance(context).getNetwork()));
		final DisplayMetrics displayMetrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		final int widthPixels = displayMetrics.widthPixels;
		final int heightPixels = displayMetrics.heightPixels;
		params.add(new BasicNameValuePair("screenWidth",
				String.valueOf(widthPixels)));
		params.add(new BasicNameValuePair("screenHeight",
				String.valueOf(heightPixels)));
		// Colour depth is always reported as 24 and is not read from the display.
		params
				.add(new BasicNameValuePair("colorDepth", String.valueOf(24)));
		return params;
	}
}
