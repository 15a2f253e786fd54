/*
 * Opens the task list for the typeName extra in a WebView, with the saved token in the URL and
 * JsInterface exposed to the page as DmqbWebView. Links to the portal's host stay in the view, and
 * every other link goes to an external viewer.
 */
package flps.shiwanmao.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.utils.ShareUtil;

/*
 * 按类型名打开门户的任务页（带会员 token），页面通过 DmqbWebView 开始任务
 */
public class StartTask extends Activity {
	private WebView task_wv;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_task);
		String typeName = getIntent().getStringExtra("typeName");
		task_wv = new WebView(this);
		((ViewGroup) findViewById(R.id.layout)).addView(task_wv);
		task_wv.getSettings().setJavaScriptEnabled(true);
		task_wv.addJavascriptInterface(new JsInterface(this), "DmqbWebView");
		task_wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ("www.portal.example".equals(Uri.parse(url).getHost())) {
					// Returning false lets the WebView load portal pages itself.
					return false;
				}
				try { // 外站页面交给浏览器，不在带 JS 接口的任务页中打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				// If no app can open the link, it is dropped; true is still returned so the view
				// does not load it.
				return true;
			}
		});
		// typeName is URL-encoded, while the token is appended exactly as stored.
		task_wv.loadUrl("http://www.portal.example/member/Task.aspx?type=" + Uri.encode(typeName)
				+ "&token=" + new ShareUtil(this).GetContent("token"));
	}
}
