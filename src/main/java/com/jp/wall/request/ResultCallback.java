/*
 * Receives each BaseTask run's result from onFinished, which runs on the main thread.
 */
package com.jp.wall.request;

public abstract interface ResultCallback {
	public abstract void onResult(ApiResult result);
}
