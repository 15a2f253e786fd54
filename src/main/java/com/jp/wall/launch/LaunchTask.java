/*
 * Looks up one app's product detail off the main thread, then on the main thread either opens the
 * app if its package is already installed or hands it to the launcher to download. doInBackground
 * passes the ids to fetchInfo, and its result reaches showResult through onPostExecute. A failed
 * result or a missing detail ends quietly, with no launch and no download.
 */
package com.jp.wall.launch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jp.wall.core.AppContext;
import com.jp.wall.data.ProductDetail;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.request.ApiResult;
import com.jp.wall.request.AppInfoRequest;
import com.jp.wall.util.AppUtils;

class LaunchTask extends AsyncTask {
	final IntentLauncher launcher;

	LaunchTask(final IntentLauncher intentLauncher) {
		launcher = intentLauncher;
	}

	/**
	 * Only the first id is sent; any extra ids are ignored.
	 */
	protected ApiResult fetchInfo(final String... appIds) {
		return new AppInfoRequest(appIds[0]).send();
	}

	protected void showResult(final ApiResult apiResult) {
		super.onPostExecute(apiResult);
		if (apiResult == null || (!apiResult.isSuccess())) {
			return;
		}
		final ProductDetail productDetail = (ProductDetail) apiResult.data;
		if (productDetail == null) {
			return;
		}
		final Context context = AppContext.getInstance().getContext();
		final DownloadInfo info = AppUtils.toDownloadInfo(productDetail);
		// Already installed: open the app and let the monitor know, otherwise download it
		if (AppUtils.isAppInstalled(info.getTaskKey())) {
			context.startActivity(context.getPackageManager()
					.getLaunchIntentForPackage(info.getTaskKey()));
			final Intent intent = new Intent();
			// The action is the host package name followed by a fixed suffix, so a host package p
			// broadcasts "p.android.intent.action.monitorapp".
			intent.setAction(context.getPackageName() + "."
					+ "android.intent.action.monitorapp");
			intent.putExtra("packagename", info.getTaskKey());
			// Stored on the shared app context before the broadcast goes out, so it is already set
			// when the intent is sent.
			AppContext.getInstance().downloadInfo = info;
			context.sendBroadcast(intent);
			return;
		}
		// Not installed, so the launcher decides how the download starts.
		launcher.startDownload(context, info);
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return fetchInfo((String[]) params);
	}

	@Override
	protected void onPostExecute(final Object res) {
		showResult((ApiResult) res);
	}
}
