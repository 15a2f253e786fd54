/*
 * Stand-in for ShareSDK's Platform (share SDK, not served as a usable jar). No WeChat client can be
 * reached here: share logs what it was given and hands those params to the listener's onComplete,
 * so what was shared can be seen.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		HashMap<String, Object> shared = new HashMap<String, Object>(params.values);
		Log.i("ShareSDK", "stand-in: share to " + name + " " + shared);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, shared);
		}
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
