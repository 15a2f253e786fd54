/*
 * A lazily created, process-wide cache. It downloads a bitmap for a URL on first request and keeps
 * it in a map; this class never removes entries.
 */
package com.jp.wall.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 广告图标：每个地址只取一次，之后从缓存读
 */
public class ImageCache {
	private static ImageCache instance = null;

	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * 取不到时返回 null，下次再取
	 */
	public Bitmap getBitmap(String url) {
		// The lock is held only for the lookup and the insert, not during the network fetch. Two
		// threads that miss on the same url may both download it, and the later put replaces the
		// earlier bitmap.
		synchronized (bitmaps) {
			if (bitmaps.containsKey(url)) {
				return bitmaps.get(url);
			}
		}
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and that case is handled like a
			// network failure.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			synchronized (bitmaps) {
				bitmaps.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
