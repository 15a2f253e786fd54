/*
 * Hosts the ad wall as a full-screen WebView with a centred spinner, built in code rather than
 * from a layout. onCreate reads the start type extra. Type 1 builds the page silently, type 2
 * builds the same page while notifying the registered AppSDKWallListener before and after, and any
 * other value finishes the activity. The client objects reach back through the package-visible
 * progressBar and activity fields, and page scripts call JavaScriptCallBack under the name
 * androidCallBack.
 */
package com.jp.wall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jp.wall.model.InstallStats;
import com.jp.wall.http.NetworkUtils;

public class AppSDKWallActivity extends Activity {
	static final String ACTIVITY_LOG_TAG = "------>";

	/**
	 * Intent extra key read in onCreate; the launchers in this package put 1 under it.
	 */
	public static String START_TYPE_KEY = "activity_starttype";

	/**
	 * Shown and hidden by ActivityWebViewClient and ActivityChromeClient; it stays null until a
	 * load method builds the layout.
	 */
	ProgressBar progressBar = null;

	Activity activity;

	private WebView webView;

	private String url;

	private int startType;
	private JavaScriptCallBack jsCallBack;
	private WebViewClient webViewClient = new ActivityWebViewClient(this);
	private WebChromeClient webChromeClient =new ActivityChromeClient(this);

	/**
	 * Builds the view tree and starts loading the intent's data URL. loadWebPageWithListener
	 * repeats these steps with listener calls around them, so a change here usually belongs there
	 * too.
	 */
	private void loadWebPage(Intent intent) {
		// 创建相对布局
		RelativeLayout layoutRelative = new RelativeLayout(activity);
		layoutRelative.setBackgroundColor(Color.WHITE);// 设置背景色

		// 定义WebView控件
		webView = new WebView(activity);

		// 定义WebView的宽高 ,一样长,所以是MATCH_PARENT
		LinearLayout.LayoutParams layoutWebview = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutWebview);

		// 设置WebView能够执行javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 不显示缩放控件
		webView.getSettings().setBuiltInZoomControls(false);

		webView.getSettings().setSupportMultipleWindows(true);

		// 需要使用webview打开网页时调用
		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(webViewClient);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 把webview添加到布局中
		layoutRelative.addView(webView);

		progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setId(5000);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);

		layoutRelative.addView(progressBar, rp);

		// 把整个布局加入到Activity中
		activity.setContentView(layoutRelative);

		// 获取跳转到本页面的intent 中包含的url
		url = intent.getDataString();

		jsCallBack = new JavaScriptCallBack(webView);
		// The bridge is registered before loadUrl, so scripts on the first page can already call
		// androidCallBack.
		webView.addJavascriptInterface(jsCallBack, "androidCallBack");

		// Called before loadUrl, so any proxy it sets covers the first request.
		NetworkUtils.setWebViewProxy(webView);

		webView.loadUrl(url);
	
	}
	
	/**
	 * Same construction as loadWebPage, bracketed by onSDKLoadingShow before the layout is built
	 * and onSDKLoadedShow after loadUrl. loadUrl returns as soon as loading starts, so the second
	 * callback fires before the page has finished.
	 */
	private void loadWebPageWithListener(Intent intent) {
		// 通知监听器广告墙开始加载
		AppSDKWallListener sdkListener = InstallStats.getInstance().getWallListener();
		if(sdkListener!=null)
		{
			sdkListener.onSDKLoadingShow();
		}	
		
		// 创建相对布局
		RelativeLayout layoutRelative = new RelativeLayout(activity);
		layoutRelative.setBackgroundColor(Color.WHITE);// 设置背景色

		// 定义WebView控件
		webView = new WebView(activity);

		// 定义WebView的宽高 ,一样长,所以是MATCH_PARENT
		LinearLayout.LayoutParams layoutWebview = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutWebview);

		// 设置WebView能够执行javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// 不显示缩放控件
		webView.getSettings().setBuiltInZoomControls(false);

		webView.getSettings().setSupportMultipleWindows(true);

		// 需要使用webview打开网页时调用
		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(webViewClient);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 把webview添加到布局中
		layoutRelative.addView(webView);

		progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setId(5000);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);

		layoutRelative.addView(progressBar, rp);

		// 把整个布局加入到Activity中
		activity.setContentView(layoutRelative);

		// 获取跳转到本页面的intent 中包含的url
		url = intent.getDataString();

		jsCallBack = new JavaScriptCallBack(webView);
		webView.addJavascriptInterface(jsCallBack, "androidCallBack");

		NetworkUtils.setWebViewProxy(webView);

		webView.loadUrl(url);
		
		if(sdkListener!=null)
		{
			sdkListener.onSDKLoadedShow();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = activity.getIntent();
		// A missing extra defaults to 1, so an intent without a start type takes the silent load
		// path.
		startType = intent.getIntExtra(START_TYPE_KEY, 1);
		switch(startType)
		{
		case 1:
			loadWebPage(activity.getIntent());
			break;
		case 2:
			loadWebPageWithListener(activity.getIntent());
			break;
	    default:
	    	activity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Only listener-mode walls report closing. onSDKExitingShow comes before the framework
		// teardown and onSDKExitedShow after it.
		if(startType==2)
		{
			AppSDKWallListener sdkListener = InstallStats.getInstance().getWallListener();
			if(sdkListener!=null)
			{
				sdkListener.onSDKExitingShow();
			}	
		}
		super.onDestroy();
		if(startType==2)
		{
			AppSDKWallListener sdkListener = InstallStats.getInstance().getWallListener();
			if(sdkListener!=null)
			{
				sdkListener.onSDKExitedShow();
			}	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back steps through the WebView history first and only leaves the activity when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// By now onCreate has rebuilt webView and started loading the intent URL, so this second
		// load replaces it with the saved page.
		String path = savedInstanceState.getString("url");
		if (path != null) {
			webView.loadUrl(path);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only a non-null current URL is saved, so restoring skips the reload when nothing had
		// loaded.
		if (webView.getUrl() != null) {
			outState.putString("url", webView.getUrl());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
