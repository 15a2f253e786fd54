/*
 * Callbacks that DownloadManager fires on task finish, progress or failure.
 */
package com.jp.wall.download;

public interface DownloadTaskListener
{

	public void onTaskFinished(DownloadTask task);

	public void onTaskProgress(DownloadTask task, int progress);

	public void onTaskFailed(DownloadTask task);
}
