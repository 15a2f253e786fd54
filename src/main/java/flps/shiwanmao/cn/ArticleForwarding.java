/*
 * Shows a forwarded article in a WebView and lets the user share it to WeChat friends or Moments.
 * initView reads the intent's forwardid, wires the views and loads the page keyed by forwardid and
 * the stored token. Tapping the share icon opens an action sheet, and each choice calls getTextUrl
 * with 1 (friends) or 2 (Moments). getTextUrl posts to the API on MainActivity.threadPool and
 * hands the reply to the handler. The handler parses the JSON on the main thread and shares
 * through ShareSDK, with one listener, paListener, for both platforms.
 */
package flps.shiwanmao.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.utils.ActionSheetDialog;
import com.example.utils.HttpUtils;
import com.example.utils.ShareUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleForwarding extends Activity {
	private WebView articleforwarding_wv;
	private ImageView articleforwarding_back, articleforwarding_share;
	private ProgressBar articleforwarding_loading;
	private ShareUtil shareUtil;
	private String forwardid;
	/**
	 * Built with the activity and bound to the creating thread's looper, so getTextUrl's results
	 * are handled on the main thread, where the share calls and the Toast run.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Code 291 carries the response body in obj and the chosen target in arg1. Nothing is
			// shared unless "success" is the string "true". A missing key throws JSONException,
			// which is caught below, so no share starts.
			case 291:
				try {
					JSONObject js = new JSONObject(msg.obj.toString());
					if (js.getString("success").equals("true")) {
						String url = js.getString("url");
						// arg1 1 reuses the field sp created in initView, while 2 builds fresh
						// params. Any other value shares nothing.
						if (msg.arg1 == 1) {
							sp.setTitle(js.getString("title"));
							sp.setText(js.getString("intro"));
							sp.setImageUrl(js.getString("thumb"));// 网络图片rul
							sp.setUrl(url);
							sp.setSiteUrl(url);
							sp.setShareType(Platform.SHARE_WEBPAGE);
							Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
							wechat.setPlatformActionListener(paListener); // 设置分享事件回调
						
							wechat.share(sp);
						} else if (msg.arg1 == 2) {
							Platform.ShareParams wm = new Platform.ShareParams();
							wm.setTitle(js.getString("title"));
							wm.setText(js.getString("intro"));
							wm.setUrl(url);
							wm.setImageUrl(js.getString("thumb"));
							wm.setShareType(Platform.SHARE_WEBPAGE);
							Platform moments = ShareSDK.getPlatform(
									ArticleForwarding.this, WechatMoments.NAME);
							moments.setPlatformActionListener(paListener); // 设置分享事件回调
							moments.share(wm);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Code 292 is sent by getTextUrl when the POST returns null or an empty string.
			case 292:
				Toast.makeText(ArticleForwarding.this, "请检查网络设置",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	Platform.ShareParams sp;
	/**
	 * One listener is used by both platforms; only a cancel produces output.
	 */
	PlatformActionListener paListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the title bar setting cannot
		// take effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.articleforwarding);
		// The SDK is initialised here, before any share, so the handler's getPlatform calls find
		// it ready.
		ShareSDK.initSDK(this);
		initView();
	}

	private void initView() {
		shareUtil = new ShareUtil(this);
		forwardid = getIntent().getStringExtra("forwardid");
		articleforwarding_loading = (ProgressBar) findViewById(R.id.articleforwarding_loading);
		articleforwarding_wv = (WebView) findViewById(R.id.articleforwarding_wv);
		articleforwarding_share = (ImageView) findViewById(R.id.articleforwarding_share);
		articleforwarding_back = (ImageView) findViewById(R.id.articleforwarding_back);
		// setWV builds its URL from forwardid and shareUtil, so both must be assigned before this
		// call.
		setWV();
		 sp = new Platform.ShareParams();
		paListener= new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				System.out.println("放弃分享");
			}
		};

		articleforwarding_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog();
			}
		});

		articleforwarding_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWV() {
		try {
			articleforwarding_wv.getSettings().setJavaScriptEnabled(true);
			// The page is chosen by the action=looker query with the forward id and saved token. A
			// null forwardid is concatenated as the text "null".
			articleforwarding_wv
					.loadUrl("http://www.portal.example/member/Forward.aspx?action=looker&forwardid="
							+ forwardid
							+ "&token="
							+ shareUtil.GetContent("token"));
			articleforwarding_wv.setWebViewClient(new WebViewClient() {
				// Loading the URL in the same view and returning true keeps followed links inside
				// this WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 在WebView中加载页面
					view.loadUrl(url);
					return true; // 点击连接页面不用调用系统的浏览器显示
				}

				// The spinner is hidden once loading ends, whether it finishes or fails.
				public void onPageFinished(WebView view, String url) {
					articleforwarding_loading.setVisibility(View.GONE);
				}

				@SuppressWarnings("deprecation")
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					articleforwarding_loading.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * state selects the share target and passes through unchanged in the message's arg1 (1 for
	 * friends, 2 for Moments). The token is read when the request is built, not when it runs.
	 */
	private void getTextUrl(final int state) {
		try {
			final String content = "action=start&forwardid=" + forwardid
					+ "&token=" + shareUtil.GetContent("token");
			final HttpUtils httpUtils = new HttpUtils();
			MainActivity.threadPool.execute(new Runnable() {
				public void run() {
					String responseResult = httpUtils.SendPost(
							"http://www.portal.example/API/Forward.aspx?",
							content);
					// A null or empty reply becomes code 292, so the user sees the network toast
					// instead of a share.
					if (responseResult != null && !responseResult.equals("")) {
						Message msg = new Message();
						msg.what = 291;
						msg.obj = responseResult;
						msg.arg1 = state;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 292;
						handler.sendMessage(msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Outside touches and back-cancel are turned off, so the sheet is meant to close through its
	 * items. The first item sends state 1 and the second sends state 2.
	 */
	private void showDialog() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("转发给微信好友", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getTextUrl(1);
							}
						})
				.addSheetItem("转发到朋友圈", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getTextUrl(2);
							}
						}).show();
	}
}
