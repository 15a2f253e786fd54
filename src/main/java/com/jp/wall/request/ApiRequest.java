/*
 * Turns a JSON reply into an ApiResult in two stages: a status stage that reads the code and
 * description, then a subclass body stage that runs only when the status code is 0. Each request
 * owns its own HttpPoster.
 */
package com.jp.wall.request;

import com.jp.wall.core.FileLogger;
import com.jp.wall.http.HttpPoster;

import org.json.JSONObject;

public abstract class ApiRequest {
	protected HttpPoster httpClient;

	public ApiRequest() {
		this.httpClient = new HttpPoster();
	}

	public ApiResult process(final JSONObject jsonObject) {
		ApiResult result;
		// A missing reply maps to -4 with desc "not body", and no parsing runs.
		if (jsonObject == null) {
			result = new ApiResult(-4);
			result.desc = "not body";
		} else {
			result = parseResult(jsonObject);
			if (result.code == 0) {
				parseBody(jsonObject, result);
			}
		}
		return result;
	}

	protected abstract void parseBody(JSONObject jsonObject,
			ApiResult apiResult);

	protected ApiResult parseResult(final JSONObject jsonObject) {
		final ApiResult apiResult = new ApiResult();
		if (jsonObject != null) {
			JSONObject status;
			// The status may sit under "optCode" or at the top level, e.g.
			// {"optCode":{"code":0,"desc":"ok"}} or {"code":0,"desc":"ok"}.
			if (jsonObject.has("optCode")) {
				status = jsonObject.optJSONObject("optCode");
			} else {
				status = jsonObject;
			}
			// Both keys are required. A reply lacking either one counts as success with code 0. If
			// reading them throws, the code keeps its default of -1 unless the int was already
			// read.
			if (status.has("code") && status.has("desc")) {
				try {
					apiResult.code = status.getInt("code");
					apiResult.desc = status.getString("desc");
					FileLogger.logError("",
							"[WTS_StackBase]execute() return code = " + apiResult.code);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else {
				apiResult.code = 0;
			}
		} else {
			FileLogger.logInfo("", "[WTS_stack_base]execute() jsonObject == null !");
		}
		return apiResult;
	}
}
