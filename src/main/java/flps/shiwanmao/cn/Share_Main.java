/*
 * Loads the page passed as SiteUrl in a WebView, with a progress bar that hides once the page
 * finishes or fails. Two buttons share that URL as a web page through ShareSDK, one to Wechat and
 * one to WechatMoments, titled with the page's current title. The back button closes the screen.
 */
package flps.shiwanmao.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/*
 * 分享页：显示 SiteUrl，分享给微信好友或朋友圈（标题为网页标题）
 */
public class Share_Main extends Activity {
	private WebView share_main_webview;
	private ProgressBar share_loading;
	private String SiteUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_main);
		// The SDK is initialised before any getPlatform call in share.
		ShareSDK.initSDK(this);
		SiteUrl = getIntent().getStringExtra("SiteUrl");
		share_loading = (ProgressBar) findViewById(R.id.share_loading);
		share_main_webview = (WebView) findViewById(R.id.share_main_webview);
		share_main_webview.getSettings().setJavaScriptEnabled(true);
		share_main_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// The spinner is hidden on either finish or error, so a failed load does not leave
				// it running.
				share_loading.setVisibility(View.GONE);
			}

			@SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				share_loading.setVisibility(View.GONE);
			}
		});
		share_main_webview.loadUrl(SiteUrl);
		findViewById(R.id.share_main_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.share_wchatfriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(Wechat.NAME);
			}
		});
		findViewById(R.id.share_wchat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(WechatMoments.NAME);
			}
		});
	}

	private void share(String platformName) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// The title is read when the button is pressed, so it is whatever the page shows at that
		// moment.
		sp.setTitle(share_main_webview.getTitle());
		sp.setUrl(SiteUrl);
		// SHARE_WEBPAGE makes the share a web page link built from the URL and title.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		ShareSDK.getPlatform(this, platformName).share(sp);
	}
}
