/*
 * Builds the show-wall URL, whose single req parameter carries the signed ad parameters joined as
 * name=value pairs, then encrypted and encoded.
 */
package com.jp.wall.request;

import com.jp.wall.core.FileLogger;
import com.jp.wall.core.WallSettings;
import com.jp.wall.http.AdUrls;
import com.jp.wall.sign.SignUtil;
import com.jp.wall.util.DesCipher;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class UrlBuilder {
	private static final String TAG = "------>";

	private String buildQuery() {
		final ArrayList params = buildParams();
		String query = "";
		for (final BasicNameValuePair val : (Iterable<BasicNameValuePair>) params) {
			if (query.length() > 0) {
				query += "&";
			}
			// Values are joined raw without escaping, so pairs a=1 and b=2 give "a=1&b=2" before
			// encryption.
			query = query + val.getName() + "=" + val.getValue();
		}
		// The query is DES-encrypted, Base64-encoded and then URL-encoded
		if (query != null && query.length() > 0) {
			try {
				query = DesCipher.encryptDesBase64(query,
						WallSettings.getConfigKey());
			} catch (final Exception e) {
				// If encryption fails, the query is emptied, so the URL ends in "?req=" with
				// nothing after it.
				query = "";
				FileLogger.logInfo(UrlBuilder.TAG,
						"[WTS_schedul_wall_showwall]getReqUrl() encrptDesBase64 error:" + e);
			}
			try {
				query = URLEncoder.encode(query, "UTF-8");
			} catch (final Exception e) {
				FileLogger.logInfo(UrlBuilder.TAG,
						"[WTS_schedul_wall_showwall]getReqUrl() URLEncoder error:" + e);
			}
		} else {
			query = "";
		}
		return AdUrls.getShowWallUrl() + "?req=" + query;
	}

	public final String getUrl() {
		return buildQuery();
	}

	protected ArrayList buildParams() {
		return AdUrls.buildAdParams(SignUtil.signWithVersion(0, 20));
	}
}
