package com.jp.wall.request;

/**
 * Holds a request's status code, description and payload; code 0 alone means success, and the
 * no-argument constructor starts at -1, which is a failure.
 */
public class ApiResult {
	public int code;
	public Object data;
	public String desc;

	public ApiResult() {
		code = -1;
	}

	public ApiResult(final int errorCode) {
		code = errorCode;
	}

	public boolean isFailure() {
		return code != 0;
	}

	public boolean isSuccess() {
		return code == 0;
	}
}
