/*
 * Chrome callbacks for the wall activity's WebView. They hide its progress spinner at full
 * progress and swallow requests to open new windows.
 */
package com.jp.wall;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ActivityChromeClient extends WebChromeClient {

	final AppSDKWallActivity activity;

	ActivityChromeClient(AppSDKWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		if (newProgress >= 100 && activity.progressBar != null) {
			activity.progressBar.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {

		// Returning true without ever sending resultMsg leaves the new-window request unanswered,
		// so no child window appears.
		return true;
	}

}
