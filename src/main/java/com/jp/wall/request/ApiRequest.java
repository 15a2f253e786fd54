package com.jp.wall.request;

import com.jp.wall.core.FileLogger;
import com.jp.wall.http.HttpPoster;

import org.json.JSONObject;

public abstract class ApiRequest {
	protected HttpPoster httpClient;

	public ApiRequest() {
		this.httpClient = null;
		this.httpClient = new HttpPoster();
	}

	/**
	 * A null body gives code -4. The body is parsed only when the status code read from it is 0.
	 */
	public ApiResult process(final JSONObject jsonObject) {
		ApiResult parseResult;
		if (jsonObject == null) {
			parseResult = new ApiResult(-4);
			parseResult.desc = "not body";
		} else {
			parseResult = parseResult(jsonObject);
			if (parseResult.code == 0) {
				parseBody(jsonObject, parseResult);
			}
		}
		return parseResult;
	}

	protected abstract void parseBody(JSONObject jsonObject,
			ApiResult apiResult);

	/**
	 * Reads code and desc from a nested optCode object when present, otherwise from the top level.
	 * A response lacking either field counts as success (0). A read error leaves the default -1 or
	 * a partly set result.
	 */
	protected ApiResult parseResult(final JSONObject jsonObject) {
		final ApiResult apiResult = new ApiResult();
		if (jsonObject != null) {
			JSONObject jsonObject2;
			if (jsonObject.has("optCode")) {
				jsonObject2 = jsonObject.optJSONObject("optCode");
			} else {
				jsonObject2 = jsonObject;
			}
			if (jsonObject2.has("code") && jsonObject2.has("desc")) {
				try {
					apiResult.code = jsonObject2.getInt("code");
					apiResult.desc = jsonObject2.getString("desc");
					final String tag = "";
					final StringBuilder sb = new StringBuilder();
					FileLogger
							.logError(
									tag,
									sb.append("[WTS_StackBase]execute() return code = ")
											.append(apiResult.code).toString());
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else {
				apiResult.code = 0;
			}
		} else if (jsonObject == null) {
			FileLogger.logInfo("", "[WTS_stack_base]execute() jsonObject == null !");
		}
		return apiResult;
	}
}
