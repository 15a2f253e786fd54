/*
 * Base for background jobs run through TaskRunner. start launches a run, doRequest does the work
 * off the main thread, and onFinished reports to the listener, unbinds the service bound in
 * onStart and then starts nextTask. A reply code of 20004 starts a ScoreRefreshTask instead and
 * skips nextTask.
 */
package com.jp.wall.request;

import android.content.Context;

import com.jp.wall.http.NetworkUtils;
import com.jp.wall.util.ServiceController;

public abstract class BaseTask {
	protected Context context;
	protected ResultCallback listener;
	public BaseTask nextTask;
	public BaseTask retryTask;
	/**
	 * Counts runs begun; TaskRunner raises it just before each run.
	 */
	int retryCount;

	protected BaseTask(final Context context) {
		listener = null;
		nextTask = null;
		retryTask = null;
		retryCount = 0;
		this.context = context;
	}

	/**
	 * Base check only: -2 without network, 0 otherwise. Subclasses call it first and stop on a
	 * nonzero code.
	 */
	protected ApiResult doRequest() {
		final ApiResult result = new ApiResult();
		if (!NetworkUtils.isNetworkAvailable()) {
			result.code = -2;
			return result;
		}
		result.code = 0;
		return result;
	}

	protected void onFinished(final ApiResult apiResult) {
		retryTask = null;
		if (listener != null) {
			listener.onResult(apiResult);
		}
		ServiceController.getInstance().unbind();
		// Code 20004 requires a device re-registration before continuing
		if (apiResult != null && apiResult.code == 20004) {
			retryTask = new ScoreRefreshTask(this.context);
			retryTask.start();
			return;
		}
		if (nextTask != null) {
			nextTask.start();
		}
	}

	protected void onStart() {
		ServiceController.getInstance().bind(context);
	}

	public boolean start() {
		boolean started = true;
		// A task object runs at most three times; once three runs have begun, start returns false
		// and does nothing.
		if (!canRetry()) {
			started = false;
		} else if (retryTask != null) {
			started = retryTask.start();
		} else {
			new TaskRunner(this).execute((Object[]) null);
		}
		return started;
	}

	protected boolean canRetry() {
		return retryCount < 3;
	}
}
