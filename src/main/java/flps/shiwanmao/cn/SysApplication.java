/*
 * Holds a main-looper Handler, so messages sent from any thread show their content as a long Toast
 * on the UI thread. Only what == 1 is handled; other messages are ignored, and the Toast uses the
 * public mContext field.
 */
package flps.shiwanmao.cn;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/*
 * 应用程序：mHandler 把积分回调（what == 1）的 content 显示给用户
 */
public class SysApplication extends Application {
	public Context mContext;
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(mContext, msg.getData().getString("content"), Toast.LENGTH_LONG).show();
			}
		}
	};
}
