/*
 * Runs a BaseTask on an AsyncTask. onPreExecute counts the run and binds the service,
 * doInBackground calls doRequest, and onPostExecute hands the result to onFinished on the main
 * thread.
 */
package com.jp.wall.request;

import android.os.AsyncTask;

class TaskRunner extends AsyncTask {
	final BaseTask owner;

	TaskRunner(final BaseTask owner) {
		this.owner = owner;
	}

	protected ApiResult runRequest(final Void... params) {
		return owner.doRequest();
	}

	protected void postResult(final ApiResult apiResult) {
		super.onPostExecute(apiResult);
		owner.onFinished(apiResult);
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return runRequest((Void[]) params);
	}

	@Override
	protected void onPostExecute(final Object res) {
		postResult((ApiResult) res);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This increment is what canRetry checks, so a start after the third run is refused.
		owner.retryCount = owner.retryCount + 1;
		owner.onStart();
	}
}
