package com.jp.wall.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jp.wall.core.AppContext;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.download.DownloadTaskListener;
import com.jp.wall.download.DownloadManager;

/**
 * 打开广告链接：iapp://广告编号 查询后打开或下载程序，.apk 文件的链接直接下载，其他链接在目标界面中打开
 */
public class IntentLauncher {
	private String url;
	private Activity activity;
	private Class targetClass;
	private Intent extras = new Intent();
	private DownloadTaskListener notifier;

	public IntentLauncher(String url, Activity activity) {
		this.url = url;
		this.activity = activity;
	}

	public void setTargetClass(Class targetClass) {
		this.targetClass = targetClass;
	}

	public void putExtra(String key, int value) {
		extras.putExtra(key, value);
	}

	public void setNotifier(DownloadTaskListener notifier) {
		this.notifier = notifier;
	}

	/**
	 * 从网页中调用时（activity 不为 null），返回 false 让网页自己打开普通链接
	 */
	public boolean launch() {
		if (url == null) {
			return false;
		}
		if (isApk()) {
			downloadApk();
			return true;
		}
		if (url.startsWith("iapp://")) {
			// The cast to Object[] passes the array as the varargs array itself rather than as a
			// single element.
			new LaunchTask(this).execute((Object[]) new String[] { url
					.substring("iapp://".length()) });
			return true;
		}
		// A plain link is opened here only when the call does not come from a page and a target
		// class is set; otherwise false leaves the link to the caller.
		if (activity != null || targetClass == null) {
			return false;
		}
		Context context = AppContext.getInstance().getContext();
		Intent intent = new Intent(context, targetClass);
		intent.putExtras(extras);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	private boolean isApk() {
		String path = Uri.parse(url).getPath();
		// Only the URL path is checked, case ignored, so a query such as ?v=2 after .apk still
		// matches.
		return path != null && path.toLowerCase().endsWith(".apk");
	}

	/**
	 * .apk 文件的链接：以链接为任务名下载
	 */
	private void downloadApk() {
		DownloadInfo info = new DownloadInfo();
		info.setTaskKey(url);
		info.setUrl(url);
		// The last path segment, such as game.apk, becomes the name shown in notifications.
		info.setAppName(Uri.parse(url).getLastPathSegment());
		startDownload(AppContext.getInstance().getContext(), info);
	}

	public void startDownload(Context context, DownloadInfo info) {
		DownloadManager manager = DownloadManager.getInstance();
		// The listener on the shared manager is replaced with this launcher's notifier, which is
		// null unless setNotifier was called.
		manager.setListener(notifier);
		// scheduleNext runs only when addTask accepts the task; a rejected task starts nothing.
		if (manager.addTask(info)) {
			manager.scheduleNext();
		}
	}
}
