/*
 * Page-lifecycle callbacks for the wall activity's WebView. The shared spinner is shown when a
 * load starts and hidden when it finishes or fails, and a failed load is replaced by a short text
 * page. Every navigation is handed to an IntentLauncher, which decides whether to take it over.
 */
package com.jp.wall;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jp.wall.core.FileLogger;
import com.jp.wall.launch.IntentLauncher;
import com.jp.wall.download2.DownloadNotifier;

class ActivityWebViewClient extends WebViewClient {

	final AppSDKWallActivity activity;

	ActivityWebViewClient(AppSDKWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadResource(WebView view, String url) {

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		FileLogger.logError(AppSDKWallActivity.ACTIVITY_LOG_TAG,"onPageFinished : " + url);
		if (this.activity.progressBar != null) {
			this.activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (this.activity.progressBar != null) {
			this.activity.progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		FileLogger.logInfo(AppSDKWallActivity.ACTIVITY_LOG_TAG, "[onReceivedError] failingUrl=" + failingUrl);
		// Loading the text with a null base URL replaces the failed page, so the WebView shows
		// this message instead of its own error page.
		view.loadDataWithBaseURL(null, "连接网络失败，请检查", "text/html", "utf-8", null);
		if (this.activity.progressBar != null) {
			this.activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		FileLogger.logError(AppSDKWallActivity.ACTIVITY_LOG_TAG, "shouldOverrideUrlLoading url=" + url);

		// Each navigation builds a fresh launcher bound to the hosting activity. Start type 1
		// means that a reopened AppSDKWallActivity goes through loadWebPage, without listener
		// callbacks.
		IntentLauncher launcher = new IntentLauncher(url, this.activity.activity);
		launcher.setTargetClass(this.activity.getClass());
		launcher.putExtra(AppSDKWallActivity.START_TYPE_KEY, 1);
		launcher.setNotifier(new DownloadNotifier());

		// The launcher's result becomes the override decision: true stops the WebView from loading
		// the URL itself.
		return launcher.launch();
	}

}
