/*
 * Runs as an activity with no title bar that reads the "type_text" extra and, for "exclus" or
 * "download", posts a form request to the trial-app server on MainActivity's shared thread pool.
 * The pool thread stores the reply in result or exclusResult and sends the handler a code: 273 or
 * 291 for a non-empty reply, 290 or 292 otherwise. The handler runs on the main thread and parses
 * the JSON. It saves package, time and appkey02 through ShareUtil and restarts MyService with the
 * time. It then launches the app if it is installed, and on the download path starts a
 * DownloadAppTask if it is not.
 */
package flps.shiwanmao.cn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.example.utils.HttpUtils;
import com.example.utils.ShareUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 跳转下载的界面 
 * 点击直接下载
*/
public class Testactivity extends Activity {
	/**
	 * Raw reply of the download request, written by the pool thread before message 273 is sent and
	 * read by the handler.
	 */
	private String result = null;
	private Bitmap bitmap;
	private String appID = null;
	private String appKey=null;
	private ShareUtil shareUtil;
	private String type = null;
	/**
	 * Raw reply of the exclus request, handed to the handler the same way with message 291.
	 */
	private String exclusResult;
	Testactivity activity = Testactivity.this;
	/**
	 * Created during field initialisation on the main thread, so messages sent from the pool
	 * thread are handled where toasts and activity starts are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				try {
					JSONObject js = new JSONObject(result);
					if (js.getString("success").equals("true")) {
						String thumbUrl = js.getString("thumb"); // 图片地址
						if (!thumbUrl.contains("http:")) {
							thumbUrl = "http://www.trialapp.example" + thumbUrl; // 那么赋值为新的url
						}
						// These keys are what httpRequestHandler later reads: "package" for wake,
						// "appkey02" for verification.
						shareUtil.SetContent("package",js.getString("package"));
						shareUtil.SetContent("time",js.getString("time"));
						shareUtil.SetContent("appkey02",js.getString("appkey"));
						Intent serviceIntent = new Intent(Testactivity.this, MyService.class);
						serviceIntent.setAction("com.lanshui.mobile.MYGETPUSH_ORDER_ACTION");
						serviceIntent.putExtra("mtime",js.getString("time"));
						// Stopping first means the start that follows creates the service anew
						// with this mtime, instead of delivering the intent to an instance that is
						// already running.
						stopService(serviceIntent);
						startService(serviceIntent);
						
						// Installed: launch it, open the usage-access screen when the device has
						// one, then close. Not installed: download it and keep the activity open.
						if (checkPackage(js.getString("package"))) {//包存在
							PackageManager packageManager = getPackageManager();
							Intent intent = packageManager
									.getLaunchIntentForPackage(js.getString("package"));
							if (intent != null) startActivity(intent);
							// Checks only that the settings screen exists, not whether access is
							// already granted as case 291 does.
							if (hasUsageAccessSettings()) {
								//提示用户开启权限
								Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
								settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(settingsIntent);
							}
							finish();
						}else{//包不存在
							Resources res = getResources();
							//1.file下载地址 2.app名字 3.包名 4.下载失败时显示的icon图标
							downloadApp(js.getString("url"), js.getString("appname"), js.getString("package"), BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
						}
						
					} else {
						// A success value other than "true" shows the server's tips text, and the
						// activity stays open.
						Toast.makeText(Testactivity.this, js.getString("tips") , Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing key closes the activity without a message.
					e.printStackTrace();
					finish();
				}
				break;
			case 290:
				Toast.makeText(Testactivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Same bookkeeping as 273 without the thumb URL or download; a missing app only gets a
			// toast.
			case 291:
				try {
					JSONObject js = new JSONObject(exclusResult);
					if (js.getString("success").equals("true")) {
						
						shareUtil.SetContent("package",js.getString("package"));
						shareUtil.SetContent("time",js.getString("time"));
						shareUtil.SetContent("appkey02",js.getString("appkey"));
						Intent serviceIntent = new Intent(Testactivity.this, MyService.class);
						stopService(serviceIntent);
						serviceIntent.putExtra("mtime",js.getString("time"));
						startService(serviceIntent);
						if (checkPackage(js.getString("package"))) {
							// Runs only when the release string contains "5.", e.g. "5.1.1"; the
							// settings screen opens only if usage stats come back empty and the
							// screen exists.
							if(android.os.Build.VERSION.RELEASE.contains("5.")){//安卓5.0
								if (!hasUsageAccess()) {
									if (hasUsageAccessSettings()) {
										Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
										settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(settingsIntent);
									}
								}
							}
							PackageManager packageManager = getPackageManager();
							Intent intent = packageManager
									.getLaunchIntentForPackage(js.getString("package"));
							if (intent != null) startActivity(intent);
							finish();
						}else{
							Toast.makeText(Testactivity.this, "打开失败，应用程序未安装" , Toast.LENGTH_SHORT).show();
						}
						
					} else {
						Toast.makeText(Testactivity.this, js.getString("tips") , Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
				break;
				
			case 292:
				Toast.makeText(Testactivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Starts the request at once; the activity sets no content view.
		init();

	}

	private void init() {
		shareUtil = new ShareUtil(this);
		type = getIntent().getStringExtra("type_text"); // 获取传过来的值
		// The extra has to be present, and any value other than the two handled here sends no
		// request.
		if (type.equals("exclus")) {
			// If nothing is stored, appKey stays null and the request carries the text "null".
			if (shareUtil.GetContent("appKey1")!=null) {
				appKey = shareUtil.GetContent("appKey1");
			}
			getExclusUrl(appKey);
		} else if (type.equals("download")) {
			getdownloadUrl(getIntent().getStringExtra("appID"));
		}

	}



	// 跳转下载界面
	private void getdownloadUrl(String appID) {
		// Without a stored userid no request is made and the handler never fires.
		String uid = shareUtil.GetContent("userid");
		if (uid != null) {
			try {

				// Example body: "action=start&appID=12&memberid=34".
				final String content = "action=start&appID=" + appID + "&memberid="+uid;
				
				Log.d("跳转下载APP的界面上传的信息：：", content);
				final HttpUtils httpUtils = new HttpUtils();
				MainActivity.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						result = httpUtils.SendPost("http://www.trialapp.example/api/app.aspx?",
								content);
						Log.d("跳转下载返回的结果：", result);
						if (result != null && !result.equals("")) {
							Message msg = new Message();
							msg.what = 273;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 290;
							handler.sendMessage(msg);
						}

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 专属任务区在添加任务之前获取url
		private void getExclusUrl(String appKey) {
			// Without a stored token nothing is sent.
			String token = shareUtil.GetContent("token");
			if (token != null) {
				try {
					// The token goes in the body, but the log line below leaves it out.
					final String content = "action=exclus&appKey=" + appKey +"&token="+ token;
					Log.d("获取次日留存率上传的信息：", "action=exclus&appKey=" + appKey);
					final HttpUtils httpUtils = new HttpUtils();
					MainActivity.threadPool.execute(new Runnable() {
						@Override
						public void run() {
							exclusResult = httpUtils.SendPost("http://www.trialapp.example/api/app.aspx?",
									content);
							Log.d("获取次日留存率返回的结果：", exclusResult);
							if (exclusResult != null && !exclusResult.equals("")) {
								Message msg = new Message();
								msg.what = 291;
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
		}
		
		
		/**
		 * 直接点击直接下载 并安装
		 */
		private void downloadApp(String url,String appname,String packageName,Bitmap bitmap) {
			//1.判断网络
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// Checks only for an active connected network; without one a toast is shown and
			// nothing is downloaded.
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				DownloadAppTask downloadAppTask = new DownloadAppTask (this,appname,packageName,bitmap);	
				try {
					// Any exception from execute is swallowed, and the "正在下载..." toast still
					// appears.
					downloadAppTask.execute(url);
				} catch (Exception e) {
				}	
				Toast.makeText(this,"正在下载...", Toast.LENGTH_SHORT).show();
				
				if(android.os.Build.VERSION.RELEASE.contains("5.")){//安卓5.0
					if (!hasUsageAccess()) {
						if (hasUsageAccessSettings()) {
							//提示用户开启权限
							Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
							settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(settingsIntent);
						}
					}
				}
				
			} else {
				Toast.makeText(this,"无可用的网络!", Toast.LENGTH_SHORT).show();
			}	
		}
		
		/**包是否存在
		 * @param packagename
		 * @return
		 */
		public boolean checkPackage(String packagename) {

			// Null or empty names count as not installed, without asking PackageManager.
			if (packagename == null || "".equals(packagename))
				return false;
			try {
				
				// GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept, so
				// those count as present.
				getPackageManager().getApplicationInfo(
						packagename, 
						PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}

		}
		
		private boolean hasUsageAccessSettings() {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			// True when at least one activity resolves the intent; some devices ship without this
			// screen.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		}
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private boolean hasUsageAccess() {
			// Queries stats from the epoch to now; the system returns an empty list when this app
			// lacks usage access, so empty is read as not granted.
			long ts = System.currentTimeMillis();
			UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);  
			List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
			if (queryUsageStats == null || queryUsageStats.isEmpty()) {
				return false;
			}
			return true;
		}
}
