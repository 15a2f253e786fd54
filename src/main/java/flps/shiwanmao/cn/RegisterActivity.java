/*
 * Shows the registration page in a WebView built in code, passing the parent id from the intent
 * or, failing that, the stored one. Every page start goes through signIn. The first URL carrying
 * both userid and token is saved to ShareUtil, and this screen is replaced by MainActivity.
 */
package flps.shiwanmao.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.utils.ShareUtil;

/*
 * 注册 / 登录：显示服务器的注册页，登录成功跳转的网址带 userid 和 token 时保存它们并进入 MainActivity
 */
public class RegisterActivity extends Activity {
	private WebView register_wv;
	private ShareUtil shareUtil;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		shareUtil = new ShareUtil(this);
		String parentID = getIntent().getStringExtra("parentID");
		if (parentID == null) {
			parentID = shareUtil.GetContent("parentID");
		}
		findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		register_wv = new WebView(this);
		((ViewGroup) findViewById(R.id.register_layout)).addView(register_wv);
		register_wv.getSettings().setJavaScriptEnabled(true);
		register_wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page the view starts loading is checked here, so the sign-in URL is caught
				// as soon as it begins to load.
				signIn(url);
			}
		});
		register_wv.loadUrl("http://www.taskhub.example/Member/Register.aspx?parentID="
				+ Uri.encode(parentID == null ? "" : parentID));
	}

	// 网址带 userid 和 token：登录成功
	private void signIn(String url) {
		Uri uri = Uri.parse(url);
		String userid = uri.getQueryParameter("userid");
		String token = uri.getQueryParameter("token");
		if (userid == null || token == null) {
			return;
		}
		shareUtil.SetContent("userid", userid);
		shareUtil.SetContent("token", token);
		startActivity(new Intent(this, MainActivity.class));
		// Finishing keeps Back from returning to the registration page.
		finish();
	}
}
