/*
 * Entry activity: it restarts MyService, starts push messaging, checks for an app update when a
 * login token is stored, then routes to another screen and finishes. For a view intent, the "type"
 * query parameter chooses the target activity and its extras. Any other launch goes to
 * registration when no token is stored, or opens the member page in a browser when one is. It also
 * owns the static five-thread pool used for background HTTP calls here and in JsInterface; results
 * come back through main-thread Handlers.
 */
package flps.shiwanmao.cn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.example.jpushdemo.ExampleUtil;
import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.example.utils.HttpUtils;
import com.example.utils.ShareUtil;

import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity  extends InstrumentedActivity {
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	/**
	 * Static flag, true only between onResume and onPause.
	 */
	public static boolean isForeground = false;
	ServerSocket server_socket;
	private ShareUtil shareUtil;
	private String type = null;
	private String parentID = null;
	private String typeName = null;
	private String SiteUrl = null;
	private String appID = null;
	private String appKey = null;
	private String userid = null;
	private String token = null;
	/**
	 * Shared by JsInterface too; at most five tasks run at once and the rest wait in the queue.
	 */
	public static final ExecutorService threadPool = Executors.newFixedThreadPool(5);
	SpotsDialog spotsDialog;
	MainActivity activity = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		 // Stopping before starting restarts the service on every creation of this activity.
		 Intent serviceIntent= new Intent(MainActivity.this,MyService.class);  //启动service
		 stopService(serviceIntent);
		 startService(serviceIntent);
		JPushInterface.setDebugMode(true); 
		JPushInterface.init(this); 
		registerMessageReceiver();
		init();
		
		// Must be built before the token check and getUrlData, which both read it.
		shareUtil = new ShareUtil(this);
		if(shareUtil.GetContent("token") != null)
		{
			// userid is read here, before getUrlData, because view links are ignored while it is
			// empty; without a token it stays null and every link is dropped.
			getVersion();
			userid = shareUtil.GetContent("userid");
			token = shareUtil.GetContent("token");
		}
		getUrlData();
	}
	
	private void getUrlData()
	{
		Intent startIntent = getIntent();
		String action = startIntent.getAction();
		if(Intent.ACTION_VIEW.equals(action)){
		// Returns without finish, so this activity stays open; the same holds for a missing or
		// unrecognised type.
		if(userid == null || userid.equals(""))
			return;
		Uri uri = startIntent.getData();
		if (uri != null) {
		    type = uri.getQueryParameter("type");
		    if(type == null)
		    	return;
		    if(type.equals("register"))
		    {
		    	parentID = uri.getQueryParameter("parentid");
		    	// The parent id is both persisted and passed as an extra to registration.
		    	shareUtil.SetContent("parentID", parentID);
		    	Intent intent = new Intent();
				intent.setClass(MainActivity.this, RegisterActivity.class);
				intent.putExtra("parentID", parentID);
				startActivity(intent);
				finish();
		    }
		    
		    else if(type.equals("app"))
		    {
		    	typeName = uri.getQueryParameter("name");
		    	Intent intent = new Intent();
				intent.setClass(MainActivity.this, StartTask.class);
				intent.putExtra("typeName", typeName);
				startActivity(intent);
				finish();
		    }
		    else if(type.equals("share"))
		    {
		    	SiteUrl = uri.getQueryParameter("url");
		    	Intent intent = new Intent();
				intent.setClass(MainActivity.this, Share_Main.class);
				intent.putExtra("SiteUrl", SiteUrl);
				startActivity(intent);
				finish();
		    	
		    }else if(type.equals("http")){
		    	// The "http" type only restarts the service and closes.
		    	Intent serviceIntent= new Intent(MainActivity.this,MyService.class);  //启动service
		    	stopService(serviceIntent);
		    	startService(serviceIntent);
		    	finish();
		    }else if(type.equals("download")){  //下载任务
		    	
		    	appID = uri.getQueryParameter("appid");
		    	Intent intent = new Intent();
				intent.setClass(MainActivity.this, Testactivity.class);
				
				intent.putExtra("appID", appID);
				
				intent.putExtra("type_text", "download");
				startActivity(intent);
				finish();
		    }
		    else if(type.equals("exclus")){
		    	// Persists the key under "appKey1", as JsInterface.ExclusOpenApp does, before
		    	// opening Testactivity.
		    	appKey = uri.getQueryParameter("appkey");
		    	shareUtil.SetContent("appKey1", appKey);
		    	Intent intent = new Intent();
				intent.setClass(MainActivity.this, Testactivity.class);
				intent.putExtra("type_text", "exclus");
				startActivity(intent);
				finish();
		    }else if(type.equals("forward")){
		    	String forwardid = uri.getQueryParameter("forwardid");
		    	Intent intent = new Intent();
				intent.setClass(MainActivity.this, ArticleForwarding.class);
				intent.putExtra("forwardid", forwardid);
				startActivity(intent);
				finish();
		    }
		}
		}
		else
		{
			// Launch without a view action: no token means registration with From "app".
			if(shareUtil.GetContent("token") == null)
			{
			    Intent intent = new Intent();
				intent.setClass(MainActivity.this, RegisterActivity.class);
				intent.putExtra("From", "app");
				startActivity(intent);
				finish();
			}
			else {
				// The stored token is added as a query parameter, and the page opens in whichever
				// app handles view intents.
				Uri uri = Uri.parse("http://www.taskhub.example/Member/index.aspx?token="+shareUtil.GetContent("token"));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				finish();
			}
		}
		
	}
	
	private void init(){
		JPushInterface.init(this);
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver from onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 places this receiver early among ordered-broadcast receivers for the
		// action.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	/**
	 * For the push message action, builds text from the message plus an extras line when extras
	 * are not empty.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}
	/**
	 * Posts the member id and device type; versionHandler gets what 291 with the body, or 292 when
	 * the reply is empty.
	 */
	private void getVersion(){
		try {
			final String content = "action=version&memberid="+shareUtil.GetContent("userid")+"&DeviceType=anzhuo";
			
			final HttpUtils httpUtils = new HttpUtils();
			threadPool.execute(new Runnable() {
                  @Override
                  public void run() 
                  {
                	  String versionResult = httpUtils.SendPost("http://www.taskhub.example/api/often.aspx?", content);
          			if(versionResult != null && !versionResult.equals(""))
          			{
          				Message msg = new Message();
          				msg.what = 291;
          				msg.obj = versionResult;
          				versionHandler.sendMessage(msg);
          			}
          			else
          			{
          				Message msg = new Message();
          				msg.what = 292;
          				versionHandler.sendMessage(msg);
          			}
                  }
          	});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Handler versionHandler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg) 
		{
			JSONObject json;
			switch(msg.what)
			{
				case 291:
					if(msg.obj.toString() != null)
					{
					try {
						json = new JSONObject(msg.obj.toString());
						// Any difference triggers the update screen with the "deposit" URL:
						// installed "1.2" against server "1.3" opens it, while "1.2" against "1.2"
						// does nothing.
						if(!getThisVersion().equals(json.getString("version")))
						{
							String versionUrl = json.getString("deposit");
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, updateVersion.class);
							intent.putExtra("Url", versionUrl);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					break;
				case 292:
					break;
			}
		}
	};
	public String getThisVersion() {
		PackageManager pm;
		PackageInfo pi;
		String versionName;
		try
		{
			pm = getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
			// Falls back to "1" if the package info cannot be read.
			versionName = "1";
		}
		return versionName;
	}
}
