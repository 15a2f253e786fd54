/*
 * Bridges page script to the device for an app-install task flow. StartTask asks the server for an
 * app's details on a pool thread. The handler, back on its looper, stores the package, duration
 * and key, restarts MyService, and then either launches the installed app or downloads it.
 * SubmitTask later checks the stored key and remaining runtime, sends a verification request
 * through getinfo, and waits by polling infoState, which the worker thread sets. Preferences in
 * ShareUtil carry the state between these calls, so a successful start must come before a submit
 * can report anything but failure.
 */
package flps.shiwanmao.cn;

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
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.utils.HttpUtils;
import com.example.utils.ShareUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface 
{
	private Context mContext = null;
	private Toast toast;
	private ShareUtil shareUtil;
	/**
	 * Replaced by the stored runtime before it is ever compared, so this initial value never
	 * affects SubmitTask.
	 */
	private long time = 10;
	// written by the worker thread, polled by SubmitTask
	private volatile int infoState;
	/**
	 * Server-supplied tips text, read by SubmitTask only when infoState ends at 2; while it is
	 * null, a generic failure message is shown instead.
	 */
	private String infoString = null;
	public JsInterface(Context mContext)
	{
		this.mContext = mContext;
		shareUtil = new ShareUtil(mContext);
	}
	@JavascriptInterface
	public void StartTask(String json){	
		 JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			// A missing "appid" throws JSONException, which is caught below, so no request is
			// made.
			getdownloadUrl(jsonObject.getString("appid"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}      
	/**
	 * True when some activity resolves the usage-access settings intent; callers check this before
	 * startActivity, which would otherwise throw ActivityNotFoundException on devices without that
	 * screen.
	 */
	private boolean hasUsageAccessSettings() {
	    PackageManager packageManager = mContext.getPackageManager();
	    Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
	    List < ResolveInfo > list = packageManager.queryIntentActivities(intent,
	        PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	@JavascriptInterface
	public void OpenApp(String json){
		 JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			String packageName = jsonObject.getString("package");
			if(checkPackage(packageName)){
				// On releases whose version string contains "5.", the usage-access settings screen
				// opens first if usage stats are unreadable; the target app is launched right
				// after either way.
				if (Build.VERSION.RELEASE.contains("5.")) { 
					if(!hasUsageAccess() && hasUsageAccessSettings()){
						Intent settingsIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
						settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(settingsIntent);
					}
				}
				PackageManager packageManager = mContext.getPackageManager();
				Intent intent=packageManager.getLaunchIntentForPackage(packageName);
				// getLaunchIntentForPackage returns null for packages without a launcher activity,
				// and then nothing is started.
				if (intent != null) mContext.startActivity(intent);
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	@JavascriptInterface
	public void ExclusOpenApp(String json){
		 JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			String appkey = jsonObject.getString("appkey");
			// Stored under "appKey1", the same key MainActivity writes for "exclus" links, before
			// Testactivity opens with type_text "exclus".
			shareUtil.SetContent("appKey1", appkey);
			Intent intent = new Intent();
			intent.setClass(mContext, Testactivity.class);
			intent.putExtra("type_text", "exclus");
			mContext.startActivity(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@JavascriptInterface
	public void ExclusSubmitTask(String json){	
		 SubmitTask(json);
	}
	
	
	@JavascriptInterface
	public void SubmitTask(String json){//提交
		String appkey = "";
		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(json);
			// A bad or missing JSON value leaves appkey empty, which can only match if the stored
			// "appkey02" is empty too.
			appkey = jsonObject.getString("appkey");
		} catch (Exception e) {
			appkey = "";
		}
		String startedAppkey = shareUtil.GetContent("appkey02");
		// Only the key saved by the last successful start (handler case 21810) passes this check.
		if(startedAppkey != null && startedAppkey.equals(appkey)){
			if(shareUtil.GetContent("runtime") != null){
			time = Long.parseLong(shareUtil.GetContent("runtime"));
				// A stored runtime of "0" leads to a submit; "45" shows the time-not-reached tip
				// instead.
				if(time <= 0){
					// Reset before getinfo so the poll below waits for this request rather than
					// reading an earlier outcome.
					infoState = 0;
					getinfo(appkey);
					// Blocks the calling thread, checking every 500 ms until the worker writes a
					// nonzero state; there is no timeout.
					while(true){
						if(infoState == 0){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else{
							break;
						}
					}
					// States 1 and 2 remove "runtime", but state 3 keeps it, so the submit can be
					// retried after a network failure.
					if(infoState == 1)
					{
						shareUtil.RemoveContent("runtime");
						showTips("成功");
						
					}
					else if(infoState == 3){

						showTips("失败，请检查网络设置");

					}else{
						shareUtil.RemoveContent("runtime");
						if(infoString == null)
							infoString ="失败";
						showTips(infoString);
					}
				}else{
					showTips("时间没达到");
				}
			}else{
				showTips("请先开始任务");
			}
			
		}else{
			showTips("失败");
		}
	}
	/**
	 * Shows a tip, then posts action=start with the key on the shared pool. The worker sets state
	 * 1 when "success" is "true", 2 with the server's tips for any other value, and 3 for an empty
	 * response or a JSON error.
	 */
	private void getinfo(String appkey){
		showTips("正在提交，请稍后 ...");
			try {
				
				final String content = "action=start&appKey="+appkey;
				
				final HttpUtils httpUtils = new HttpUtils();
				MainActivity.threadPool.execute(new Runnable() {
	                  @Override
	                  public void run() 
	                  {
	                	  String submitResult = httpUtils.SendPost("http://www.taskhub.example/api/Verification.aspx?", content);
	        			if(submitResult != null && !submitResult.equals(""))
	        			{
	        				JSONObject js;
						try {
							js = new JSONObject(submitResult);
							if(js.getString("success").equals("true"))
							{
								infoState = 1;
		        				return;
		        			}
		        			else
		        			{
		        				infoString = js.getString("tips");
		        				infoState = 2;
		        				return;
		        			}
							
						} catch (JSONException e) {
							e.printStackTrace();
							infoState = 3;
						}
	        			}
	        			else
	        			{
	        				infoState =3;
	        			}
	                  }
	          	});
			} catch (Exception e) {
				e.printStackTrace();
			}
	  }
	/**
	 * Does nothing when no userid is stored. The reply goes through the handler because the
	 * launch, download and toast work it triggers runs there.
	 */
	private void getdownloadUrl(String appID){ //获取下载地址
		
		String userid = shareUtil.GetContent("userid");
		if(userid != null)
		try {
			final String content = "action=start&appID="+appID+"&memberid="+userid;
			final HttpUtils httpUtils = new HttpUtils();
			MainActivity.threadPool.execute(new Runnable() {
                  @Override
                  public void run() 
                  {
                	  String result = httpUtils.SendPost("http://www.taskhub.example/api/app.aspx?", content);
          			if(result != null && !result.equals(""))
          			{
          				Message msg = new Message();
          				msg.what = 21810;
          				msg.obj = result;
          				handler.sendMessage(msg);
          			}
          			else
          			{
          				Message msg = new Message();
          				msg.what = 21812;
          				handler.sendMessage(msg);
          			}
                  }
          	});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs this JsInterface.
	 */
	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(final Message msg)
		{
			JSONObject js;
			switch (msg.what) 
			{
				
				case 21810:
					  try
					  {
						  js = new JSONObject(msg.obj.toString());
			        		if(js.getString("success").equals("true"))
			        		{
			        			shareUtil.SetContent("package", js.getString("package"));
			        			shareUtil.SetContent("time", js.getString("time"));
			        			shareUtil.SetContent("appkey02", js.getString("appkey"));
			        			// Stopping first makes the service start anew with the new "mtime"
			        			// extra.
			        			Intent serviceIntent= new Intent(mContext,MyService.class);  //启动service
			        			mContext.stopService(serviceIntent);
			        			serviceIntent.putExtra("mtime",js.getString("time"));
			        			mContext.startService(serviceIntent);  
			        			if(checkPackage(js.getString("package")))
			        			{
			        				if (Build.VERSION.RELEASE.contains("5.")) { 
			        					if(!hasUsageAccess() && hasUsageAccessSettings()){
			        						Intent settingsIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
			        						settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        						mContext.startActivity(settingsIntent);
			        					}
			        				}
			        				PackageManager packageManager = mContext.getPackageManager();
			        				Intent intent=packageManager.getLaunchIntentForPackage(js.getString("package"));
			        				if (intent != null) mContext.startActivity(intent);
			        				
			        			}else
			        			{
			        				Resources res=mContext.getResources();
			        				// Passes the app's own launcher icon as the bitmap for the
			        				// download task.
			        				downloadApp(js.getString("url"),js.getString("appname"), js.getString("package"),BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
			        			}
			        		}
			        		else
			        		{
			        			// A server refusal shows its "tips" text.
			        			Toast.makeText(mContext,js.getString("tips"), Toast.LENGTH_SHORT).show();
			        		}
					  } 
					  catch (JSONException e) {
						
						e.printStackTrace();
					}
					break;
				case 21812:
			           // An empty reply is ignored without any message.
			           break;
			}
		}
	};
	
	private void downloadApp(final String url,String appname,String packageName,Bitmap bitmap) 
	{
		ConnectivityManager conManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Without an active connected network, only a toast is shown and no task is created.
		if (networkInfo != null && networkInfo.isConnected())
		{	

			DownloadAppTask task = new DownloadAppTask(mContext,appname,packageName,bitmap);
			try{
			task.execute(url);
			}catch(Exception e){}	
			Toast.makeText(mContext, "正在下载...", Toast.LENGTH_SHORT).show();
			if (Build.VERSION.RELEASE.contains("5.")) { 
				if(!hasUsageAccess() && hasUsageAccessSettings()){
					Intent settingsIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(settingsIntent);
				}
			}
		}
		else{
    		Toast.makeText(mContext, "无可用的网络!", Toast.LENGTH_SHORT).show();
    	}
	}
    /**
     * Queries stats from epoch 0 until now; the list is empty when usage access has not been
     * granted, so its emptiness serves as the test.
     */
    private boolean hasUsageAccess() {    
        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager =(UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);  
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);   
        return queryUsageStats != null && !queryUsageStats.isEmpty();
    }
	
	public boolean checkPackage(String packageName) {  
	     if (packageName == null || "".equals(packageName))  
	         return false;
	     try {  
	    	 // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
	    	 mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
	         return true;  
	     } catch (PackageManager.NameNotFoundException e) {  
	         return false;  
	     }

	}

	/**
	 * 显示提示信息
	 */
	private void showTips(String tips)
	{
		// Cancels the previous toast so quick successive tips replace each other instead of
		// queueing.
		if(toast != null)
		{
			toast.cancel();
		}
		toast = Toast.makeText(mContext, tips, Toast.LENGTH_SHORT);
		toast.show();
	}
}
