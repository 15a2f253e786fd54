package com.jp.wall.core.download.engine;

import android.content.Context;

import com.jp.wall.util.DownloadDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 url 下载到下载目录中的 fileName
 */
public class Downloader {
	private Context context;
	private String url;
	private File file;
	private int threads;

	public Downloader(Context context, String url, String fileName, int threads) {
		this.context = context;
		this.url = url;
		this.file = new File(DownloadDirs.getDownloadDir(), fileName);
		this.threads = threads;
	}

	public int getContentLength() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		int length = conn.getContentLength();
		conn.disconnect();
		return length;
	}

	public void prepareFile() throws Exception {
		file.delete();
		file.createNewFile();
	}

	public void download(boolean resume, DownloadCallback callback) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int size = 0;
		int n;
		while ((n = is.read(buffer)) > 0) {
			out.write(buffer, 0, n);
			size += n;
			callback.onDownloadSize(size);
		}
		out.close();
		is.close();
		conn.disconnect();
	}
}
