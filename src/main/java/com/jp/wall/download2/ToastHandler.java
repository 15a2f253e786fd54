/*
 * A Handler bound to the main looper, so any thread can send it a message while the Toast is still
 * created on the UI thread.
 */
package com.jp.wall.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 在主线程显示消息中 "toast" 的文字
 */
public class ToastHandler extends Handler {
	private Context context;

	public ToastHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = msg.getData().getString("toast");
		// Messages without a "toast" string are ignored.
		if (text != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}
}
