/*
 * Interface through which a Downloader reports cumulative progress and a failed finish.
 */
package com.jp.wall.core.download.engine;

/**
 * Downloader 报告下载进度
 */
public interface DownloadCallback {
	/** 已下载的总字节数 **/
	public void onDownloadSize(int size);

	public void onError();
}
