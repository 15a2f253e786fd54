/*
 * Runs on the WebView's thread: it steps back in page history, or finishes the hosting activity
 * when there is no history.
 */
package com.jp.wall;

import android.app.Activity;

class GoBackRunnable implements Runnable {

	final JavaScriptCallBack jsCallBack;

	GoBackRunnable(JavaScriptCallBack callBack) {
		this.jsCallBack = callBack;
	}

	@Override
	public void run() {
		if (jsCallBack.webView.canGoBack()) {
			jsCallBack.webView.goBack();
		} else {

			try {
				((Activity) this.jsCallBack.webView.getContext()).finish();
			} catch (Exception e) {
			}

		}

	}
}
