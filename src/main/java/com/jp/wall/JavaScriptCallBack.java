/*
 * Bridge object exposed to wall pages as androidCallBack. Scripts can ask whether a package is
 * installed and at which version, step back or close the wall, start an ad install through
 * IntentLauncher, or open an installed app. The install queries read AppContext's installed-app
 * map, loading it first when it has not been loaded. Bridge methods run on a WebView background
 * thread, which is why goBack posts its work to the view.
 */
package com.jp.wall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jp.wall.core.AppContext;
import com.jp.wall.launch.IntentLauncher;
import com.jp.wall.util.AppUtils;
import com.jp.wall.download2.DownloadNotifier;

import java.util.HashMap;

/**
 * 广告内容的javascript回调导出类，负责js的基本功能实现。
 */
public class JavaScriptCallBack {

	private Context context;
	
	WebView webView;

	public JavaScriptCallBack(WebView webView) {
		super();
		this.webView = webView;
		// The WebView's context is the activity that built it; installApp casts it to Activity.
		this.context = webView.getContext();
	}

	/**
	 * 判断当前广告是否已经安装
	 */
	@JavascriptInterface
	public boolean checkInstalled(String packageName) {
		HashMap installMap = AppContext.getInstance().getInstalledApps();

		// A null map means the installed-app list was never loaded, so the map that
		// loadInstalledApps returns is used directly.
		if (installMap == null) {
			installMap = AppContext.getInstance().loadInstalledApps();
			return installMap.get(packageName) != null;
		} else {
			return installMap.get(packageName) != null;
		}
	}
	
	/**
	 * 判断当前广告是否已经安装
	 */
	@JavascriptInterface
	public int checkIsInstalled(String packageName) {
		HashMap installMap = AppContext.getInstance().getInstalledApps();

		if (installMap == null) {
			installMap = AppContext.getInstance().loadInstalledApps();
			String packageVersion = (String) installMap.get(packageName);
			// Same lookup as checkInstalled, returned as 1 for installed and 0 otherwise.
			return packageVersion==null?0:1;
		} else {
			String packageVersion = (String) installMap.get(packageName);
			return packageVersion==null?0:1;
		}
	}
	
	/**
	 * 获取已安装程序的版本号
	 */
	@JavascriptInterface
	public String getPackageVersion(String packageName) {
		HashMap installMap = AppContext.getInstance().getInstalledApps();

		if (installMap == null) {
			installMap = AppContext.getInstance().loadInstalledApps();
			// Returns null for a package that is not installed.
			return (String) installMap.get(packageName);
		} else {
			return (String) installMap.get(packageName);
		}
	}

	/**
	 * 可以回到前一个WEBVIEW界面
	 */
	@JavascriptInterface
	public void goBack() {
		webView.post(new GoBackRunnable(this));

	}

	/**
	 * 安装用户选择的广告编号
	 * @param adId 用于区分不同广告
	 */
	@JavascriptInterface
	public void installApp(String adId) {
		// Uses the same launcher setup as shouldOverrideUrlLoading, fed an iapp URL built from the
		// ad id. The launch result is ignored.
		String url = "iapp://" + adId;
		IntentLauncher launcher = new IntentLauncher(url, (Activity) context);
		launcher.setTargetClass(AppUtils.loadClass(AppSDKWallActivity.class.getName()));
		launcher.putExtra(AppSDKWallActivity.START_TYPE_KEY, 1);
		launcher.setNotifier(new DownloadNotifier());
		launcher.launch();
	}

	/**
	 * 打开广告需要打开的ACTIVITY
	 * @param packageName 广告需要打开的程序包名
	 */
	@JavascriptInterface
	public void openApp(String packageName) {
		// 通过包名打开程序
		try {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			// NEW_TASK starts the app in its own task. getLaunchIntentForPackage returns null for
			// a package with no launcher activity, and the resulting exception is caught and only
			// printed.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
