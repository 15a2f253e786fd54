/*
 * Asks the run endpoint for the appUid that matches an encoded app id. The id is sent as a form
 * with the common ad parameters, and on success the result data holds the appUid string.
 */
package com.jp.wall.request;

import com.jp.wall.http.AdUrls;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppUidRequest extends ApiRequest {
	private String appId;

	public AppUidRequest(final String appId) {
		this.appId = appId;
	}

	@Override
	protected void parseBody(final JSONObject jsonObject,
			final ApiResult apiResult) {
		if (apiResult == null || (!apiResult.isSuccess())) {
			return;
		}
		try {
			// optString returns an empty string rather than null when the key is missing, so a
			// successful reply without appUid stores "".
			apiResult.data = jsonObject.optString("appUid");
		} catch (Exception e) {
			apiResult.code = -1;
		}
	}

	public ApiResult send() {
		final String url = getEndpoint();
		final ArrayList params = buildParams();
		ApiResult apiResult;
		if (params == null || params.size() == 0) {
			apiResult = new ApiResult();
			apiResult.code = -5;
		} else {
			apiResult = process(httpClient.postForm(url, params));
		}
		return apiResult;
	}

	protected String getEndpoint() {
		return AdUrls.getRunUrl();
	}

	protected ArrayList buildParams() {
		final ArrayList params = AdUrls.buildAdParams("");
		params.add(new BasicNameValuePair("downAppidEncode", appId));
		return params;
	}
}
