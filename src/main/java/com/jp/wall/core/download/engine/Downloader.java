/*
 * The methods must be called in order. getContentLength() sets fileSize; prepareFile() optionally
 * comes next; then download() runs. download() presizes the file, splits it into equal byte ranges
 * and starts one Part thread per range, resuming at the offset stored in the log. Each Part writes
 * into the same file through its own RandomAccessFile, at offsets only inside its own range, so
 * writes never overlap. The calling thread polls the parts, sums their volatile lengths, saves
 * them to the log and reports progress.
 */
package com.jp.wall.core.download.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jp.wall.data.DatabaseHelper;
import com.jp.wall.util.DownloadDirs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用 threads 个线程分段把 url 下载到下载目录中的 fileName。每个线程已下载的长度记在 filedownlog
 * 表中（downpath = url），程序重启后从记下的位置接着下载
 */
public class Downloader {
	private Context context;
	private String url;
	private File file;
	private int threads;
	private int fileSize;

	public Downloader(Context context, String url, String fileName, int threads) {
		this.context = context;
		this.url = url;
		this.file = new File(DownloadDirs.getDownloadDir(), fileName);
		this.threads = threads;
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/**
	 * 文件大小；服务器没有给出时抛出异常
	 */
	public int getContentLength() throws Exception {
		HttpURLConnection conn = open();
		conn.setRequestMethod("HEAD");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new IOException("no content length " + url);
		}
		return fileSize;
	}

	/**
	 * 重新开始：清掉记下的进度和旧文件
	 */
	public void prepareFile() throws Exception {
		clearLog();
		file.delete();
		file.createNewFile();
	}

	/**
	 * 下载，直到完成或出错。进度（已下载的总字节数）约每半秒报告一次；完成时报告的大小等于文件大小，
	 * 出错时记下并报告进度，再调用 onError。restart 为 true 时不用记下的进度
	 */
	public void download(boolean restart, DownloadCallback callback) throws Exception {
		if (restart) {
			clearLog();
		}
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// setLength presizes the file so each part can seek straight to its own offset; bytes
		// written earlier stay in place, and resumed parts rely on that.
		raf.setLength(fileSize);
		raf.close();

		// saved is 0 for every thread without a log row, so those parts start at the beginning of
		// their range.
		int[] saved = readLog();
		// Ceiling division: fileSize 10 and threads 3 give block 4, so the parts cover 0-3, 4-7
		// and 8-9, with min() clamping the last range to the file end. When threads exceeds
		// fileSize, the trailing parts get an empty range and their run() returns at once.
		int block = (fileSize + threads - 1) / threads;
		Part[] parts = new Part[threads];
		for (int i = 0; i < threads; i++) {
			parts[i] = new Part(i * block, Math.min((i + 1) * block, fileSize) - 1, saved[i]);
			parts[i].start();
		}

		boolean running = true;
		while (running) {
			running = false;
			for (Part part : parts) {
				// join(500) waits up to half a second on each part that is still alive and returns
				// at once for finished ones. That wait sets how often progress is saved.
				part.join(500);
				running |= part.isAlive();
			}
			// Progress is saved and reported only while some part is running and the total is
			// still short of fileSize; the final figure is reported after the loop.
			if (running && total(parts) < fileSize) {
				saveLog(parts);
				callback.onDownloadSize(total(parts));
			}
		}

		boolean failed = false;
		for (Part part : parts) {
			failed |= part.failed;
		}
		// A part can end without failing yet short of its range, for example when the stream
		// closes early. The total is therefore checked as well as the flags.
		if (failed || total(parts) != fileSize) {
			saveLog(parts);
			callback.onDownloadSize(total(parts));
			callback.onError();
		} else {
			// On success the log rows for this url are deleted, so a later download of the same
			// url starts from zero.
			clearLog();
			callback.onDownloadSize(fileSize);
		}
	}

	private int total(Part[] parts) {
		int size = 0;
		for (Part part : parts) {
			size += part.length;
		}
		return size;
	}

	private int[] readLog() {
		int[] lengths = new int[threads];
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery(
				"select threadid, downlength from filedownlog where downpath=?",
				new String[] { url });
		while (c.moveToNext()) {
			int id = c.getInt(0);
			// Thread ids in the log are 1-based; rows outside 1..threads, such as those left by a
			// run with more threads, are ignored.
			if (id >= 1 && id <= threads) {
				lengths[id - 1] = c.getInt(1);
			}
		}
		c.close();
		db.close();
		return lengths;
	}

	private void saveLog(Part[] parts) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// All rows for this url are replaced inside one transaction, so the log holds either
			// the old set of lengths or the complete new set.
			db.execSQL("delete from filedownlog where downpath=?", new Object[] { url });
			for (int i = 0; i < parts.length; i++) {
				db.execSQL(
						"insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
						new Object[] { url, Integer.valueOf(i + 1),
								Integer.valueOf(parts[i].length) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	private void clearLog() {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.execSQL("delete from filedownlog where downpath=?", new Object[] { url });
		db.close();
	}

	/**
	 * 下载 [start, end] 一段；length 是这一段已下载的字节数
	 */
	private class Part extends Thread {
		private final int start;
		private final int end;
		volatile int length;
		volatile boolean failed;

		Part(int start, int end, int length) {
			this.start = start;
			this.end = end;
			this.length = length;
		}

		@Override
		public void run() {
			// A resumed part whose saved length already covers its range has nothing left to
			// fetch.
			if (start + length > end) {
				return;
			}
			try {
				HttpURLConnection conn = open();
				// The request resumes at start + length: with start 4, length 2 and end 7 it asks
				// for bytes=6-7.
				conn.setRequestProperty("Range", "bytes=" + (start + length) + "-" + end);
				// Only 206 Partial Content is accepted. A server that ignores Range answers 200
				// with the whole file, and that response fails the part.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
				}
				InputStream is = conn.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.seek(start + length);
				byte[] buffer = new byte[8192];
				int n;
				while (start + length <= end && (n = is.read(buffer)) > 0) {
					// Clamps each write so a part never passes its end: with start 8, end 9,
					// length 1 and n 5, only 1 byte is written.
					n = Math.min(n, end + 1 - start - length);
					raf.write(buffer, 0, n);
					// length is volatile and grows after each write, so the polling thread sees
					// the progress; it also becomes the resume offset.
					length += n;
				}
				raf.close();
				is.close();
				conn.disconnect();
			} catch (Exception e) {
				// Any exception marks the part failed. length keeps the bytes already written, so
				// saveLog can resume from there.
				failed = true;
			}
		}
	}
}
