/*
 * Fetches one app's product detail by its encoded id. It posts the common ad parameters plus the
 * id as a form, and on success stores a ProductDetail in the result data.
 */
package com.jp.wall.request;

import com.jp.wall.core.FileLogger;
import com.jp.wall.data.ProductDetail;
import com.jp.wall.http.AdUrls;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppInfoRequest extends ApiRequest {
	private String appId;

	public AppInfoRequest(final String appId) {
		this.appId = appId;
	}

	@Override
	protected void parseBody(final JSONObject jsonObject,
			final ApiResult apiResult) {
		if (apiResult == null || (!apiResult.isSuccess())) {
			return;
		}
		try {
			final ProductDetail detail = new ProductDetail().fromJson(
					jsonObject);
			// A zero or negative validity is replaced by 180 seconds, so a stored detail always
			// has a positive value.
			if (detail.validSeconds <= 0) {
				detail.validSeconds = 180;
			}
			FileLogger.logError("", detail.name + " info sucess");
			apiResult.data = detail;
		} catch (Exception ex) {
			apiResult.code = -1;
			ex.printStackTrace();
		}
	}

	public ApiResult send() {
		final String url = getEndpoint();
		final ArrayList params = buildParams();
		ApiResult apiResult;
		// -5 marks that no parameters were built and nothing was sent.
		if (params == null || params.size() == 0) {
			apiResult = new ApiResult();
			apiResult.code = -5;
		} else {
			apiResult = process(httpClient.postForm(url, params));
		}
		return apiResult;
	}

	protected String getEndpoint() {
		return AdUrls.getQmcUrl();
	}

	protected ArrayList buildParams() {
		final ArrayList params = AdUrls.buildAdParams("");
		params.add(new BasicNameValuePair("downAppidEncode", appId));
		return params;
	}
}
