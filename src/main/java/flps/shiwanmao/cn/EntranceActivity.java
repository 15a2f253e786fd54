/*
 * Hosts the member portal in a WebView. onCreate reads the window size, initView builds the token
 * URL and wires settings, the JS bridge, clients and listeners, and setUrl then loads the page.
 * shouldOverrideUrlLoading turns zwjz links into activity launches, keeps same-host links in the
 * WebView and sends other links to external handlers. Page file inputs go out through
 * startActivityForResult and come back in onActivityResult to whichever callback is pending. A
 * version check runs on MainActivity's thread pool and posts its reply to versionHandler on the
 * main thread. The back key first walks WebView history and then needs two presses within two
 * seconds to leave.
 */
package flps.shiwanmao.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.utils.HttpUtils;
import com.example.utils.ShareUtil;

import flps.shiwanmao.cn.loading.monindicator.MonIndicator;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class EntranceActivity extends Activity {
	
	Animation operatingAnim;
	LinearInterpolator  lin;
	/**
	 * Filled in initView and also used as the host reference when deciding which links stay in the
	 * WebView.
	 */
	private String URL = ""; 
	private int PHW;  //程序窗口宽度
	private int PMH;  //程序窗口高度
	private Intent intent;
	private WebView entrance_wv;
	private ProgressBar wbProgressBar;
	private MonIndicator monIndicator;
	private ImageView entrance_error;
	private CustomView entrance_rload;
	private ShareUtil shareUtil;    
	/**
	 * onReceivedError sets it to false; the reload click sets it back to true only when a network
	 * is connected, and onPageFinished reads it to show the page or the error image.
	 */
	private boolean wvstate = true;  //断网刷新标识
	/**
	 * True for two seconds after the first back press at the root page.
	 */
	private boolean isExit = false; //退出操作
	/**
	 * The first callback serves the openFileChooser overloads, the second serves
	 * onShowFileChooser; onActivityResult answers whichever is non-null.
	 */
	private ValueCallback<Uri> mUploadMessage;   
	private ValueCallback<Uri[]> mFilePathCallback;
    private final static int FILECHOOSER_RESULTCODE = 1;   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {   
        // Each callback gets null when the chooser is cancelled or returns no data, and is cleared
        // afterwards so a later result is not delivered to it twice.
        if (requestCode == FILECHOOSER_RESULTCODE)   
        {   
            if (mFilePathCallback != null) { // Android 5.0 起的文件选择
                mFilePathCallback.onReceiveValue(intent == null || resultCode != RESULT_OK || intent.getData() == null ? null
                        : new Uri[] { intent.getData() });
                mFilePathCallback = null;
            }
            if (null == mUploadMessage)   
                return;   
            Uri result = intent == null || resultCode != RESULT_OK ? null   
                    : intent.getData();   
            mUploadMessage.onReceiveValue(result);   
            mUploadMessage = null;   
        }   
    }  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //消除原有的菜单栏
		setContentView(R.layout.entrance_layout);
		//获得父布局窗口大小
		WindowManager wm = this.getWindowManager();// 获取窗口管理器
		// Width and height must be read before initView, which passes them to entrance_rload.
		PHW = wm.getDefaultDisplay().getWidth();  // 获取window窗口宽度
		PMH = wm.getDefaultDisplay().getHeight(); // 获取window窗口高度
		// -------------------------初始化控件---------------------------
		initView();  
		// initView must run first because it builds URL and configures the WebView that setUrl
		// loads.
		setUrl();
	}
	
	//初始化控件
	
	private void initView() {
		monIndicator = (MonIndicator) findViewById(R.id.monIndicator);
		monIndicator.setColors(new int[] { 0xFFE95045, 0xFF76C673, 0xFFF8CB10,
				0xFF2095EE, 0xFF92B5DA });
		shareUtil = new ShareUtil(this);
		// The version check runs only when a token is stored, but the portal URL below is built
		// either way.
		if(shareUtil.GetContent("token") != null){
			getVersion();	                                                 //检查版本更新
		}
		URL = "http://www.app-portal.example/Member/index.aspx?token=" + shareUtil.GetContent("token");      
		wbProgressBar = (ProgressBar)findViewById(R.id.entrance_wbprogressbar1);
        entrance_wv = (WebView) findViewById(R.id.entrance_wv);        
        entrance_rload = (CustomView) findViewById(R.id.entrance_rload);
        // The reload view receives the WebView and the window size from onCreate.
        entrance_rload.setWebView(entrance_wv, PHW, PMH);
        entrance_error = (ImageView) findViewById(R.id.entrance_error);
        entrance_wv.setBackgroundColor(Color.parseColor("#00000000"));//设置背景色透明，避免键盘的瞬间空白
        //启用支持javascript
        WebSettings webSettings = entrance_wv.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        //加入js接口类
        entrance_wv.addJavascriptInterface(new JsInterface(this), "DmqbWebView");
        //设置WebView客户端
		setWVClient();
		
		//---监听下载动作---
		entrance_wv.setDownloadListener(new DownloadListener() {     
		    public void onDownloadStart(String url, String userAgent,     
		                                String contentDisposition, String mimetype,     
		                                long contentLength) {     
		        // Only http and https downloads go to an external ACTION_VIEW handler; other
		        // schemes are ignored.
		        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))){  
		            return;  
		        }     
		        //---调用系统浏览器，做直接下载功能---  
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));     
		    }     
		});   
		//监听重新加载事件
		
		entrance_rload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads unconditionally, but wvstate becomes true only with a connection, so a
				// reload without network still ends on the error image.
				entrance_rload.clearAnimation();
				entrance_wv.reload();
				if (isNetworkAvailable(EntranceActivity.this)) { // 判断有无网络
					wvstate = true; // 默认显示
				}
			}
		});
	}
	
	//设置WebView客户端
	private void setWVClient(){
		entrance_wv.setWebViewClient(new WebViewClient(){  
			  @Override  
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
				  // The share link's url parameter is the rest of the string after the prefix,
				  // URL-decoded and passed as SiteUrl.
				  if (url.contains("zwjz://portal/openwith?type=share")) { // 跳转到分享页面
					  intent = new Intent(EntranceActivity.this,Share_Main.class);
					  intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					  String SiteUrl = url.replace("zwjz://portal/openwith?type=share&url=", "");
					  intent.putExtra("SiteUrl", URLDecoder.decode(SiteUrl));
					  startActivity(intent);
					  overridePendingTransition(0, 0);
				  } else if (url.contains("zwjz://portal/openwith?type=forward")) {
					  intent = new Intent(EntranceActivity.this, ArticleForwarding.class);
					  intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					  // forwardid is the raw rest of the link and is not URL-decoded.
					  intent.putExtra("forwardid", url.replace("zwjz://portal/openwith?type=forward&forwardid=", ""));
					  startActivity(intent);
					  overridePendingTransition(0, 0);
				  } else if (url.contains("zwjz://portal/openwith?type=app")) {
					  intent = new Intent(EntranceActivity.this, StartTask.class);
					  intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					  // The query becomes loose JSON, e.g. name=game&id=7 turns into
					  // {name:game;id:7}, which Android's JSONObject accepts with unquoted values
					  // and ';' separators; a parse failure only logs and starts nothing.
					  String js = "{"+url.replace("zwjz://portal/openwith?type=app&", "")+"}";
					  String jsonStr = js.replace("&", ";").replace("=", ":");
					  try {
						JSONObject json = new JSONObject(URLDecoder.decode(jsonStr));
						intent.putExtra("typeName", json.getString("name"));
						startActivity(intent);
						overridePendingTransition(0, 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				  } else if (Uri.parse(URL).getHost().equals(Uri.parse(url).getHost())) {
					 view.loadUrl(url);  
				  } else { // 外站页面交给浏览器，不在带 JS 接口的门户中打开
					  try {
						  // If no app can handle the link, the exception is swallowed and nothing
						  // opens.
						  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					  } catch (ActivityNotFoundException e) {
					  }
				  }
					 // Every link is claimed, so the WebView never navigates on its own; same-host
					 // pages load only through the explicit loadUrl above.
					 return true;  
			  } 
			
			 public void onPageFinished(WebView view, String url) {
				// This also runs after a failed load, so wvstate decides between the page and the
				// error image; the loading indicator is hidden and the reload control is shown in
				// both cases.
				if(wvstate){
    				entrance_wv.setVisibility(View.VISIBLE);  
					entrance_error.setVisibility(View.GONE);
				}else{
					entrance_wv.setVisibility(View.GONE);  
					entrance_error.setVisibility(View.VISIBLE);
				}
				monIndicator.setVisibility(View.GONE);  
				entrance_rload.setVisibility(View.VISIBLE);
            }
			
            @Override  
            public void onReceivedError(WebView view, int errorCode,  
            String description, String failingUrl) {  
                super.onReceivedError(view, errorCode, description, failingUrl);  
                // Only records the failure; the visible switch happens in onPageFinished.
                wvstate = false;
                monIndicator.setVisibility(View.GONE);  
            }  
        });
		
	
		entrance_wv.setWebChromeClient(new WebChromeClient(){
    		//监听进度调
            @Override
            public void onProgressChanged(WebView view, int newProgress) { 
                    // At 100 the bar is hidden; any lower value shows it again and sets the value.
                    if (newProgress == 100) { 
                            wbProgressBar.setVisibility(android.view.View.GONE); 
                    } else {  
                            if (wbProgressBar.getVisibility() == android.view.View.GONE) { 
                            	wbProgressBar.setVisibility(android.view.View.VISIBLE); 
                            } 
                            wbProgressBar.setProgress(newProgress); 
                    } 
                    super.onProgressChanged(view, newProgress); 
            }  
        // Each overload stores its callback in mUploadMessage and opens a chooser under
        // FILECHOOSER_RESULTCODE; this form and the three-argument form ask for images, the
        // two-argument form for any type.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {   
            mUploadMessage = uploadMsg;   
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);   
            i.addCategory(Intent.CATEGORY_OPENABLE);   
            i.setType("image/*");   
            EntranceActivity.this.startActivityForResult(Intent.createChooser(i,   
                    "File Chooser"), FILECHOOSER_RESULTCODE);   
        }   
       
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {   
            mUploadMessage = uploadMsg;   
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);   
            i.addCategory(Intent.CATEGORY_OPENABLE);   
            i.setType("*/*");   
            EntranceActivity.this.startActivityForResult(   
                    Intent.createChooser(i, "File Browser"),   
                    FILECHOOSER_RESULTCODE);   
        }   
       
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {   
            mUploadMessage = uploadMsg;    
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);    
            i.addCategory(Intent.CATEGORY_OPENABLE);    
            i.setType("image/*");    
            EntranceActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), EntranceActivity.FILECHOOSER_RESULTCODE );     
       }   

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The two-argument overload stores null in mUploadMessage, so onActivityResult answers
            // only mFilePathCallback and then stops at the null check; returning true tells the
            // WebView the callback will be answered.
            mFilePathCallback = filePathCallback;
            openFileChooser(null, "*/*"); // the same chooser; the result goes to mFilePathCallback
            return true;
        }
                
        }); 
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setUrl() {
		try {
			// Load failures here are only logged, and the page stays blank.
			entrance_wv.getSettings().setJavaScriptEnabled(true);
			entrance_wv.loadUrl(URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including back, returns false after any handling.
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	exit();
		}
		return false;
	}
	
	public void exit() {
		// ------------------判断webview是否有页面后退--------------------------------------
		if (entrance_wv.canGoBack()) {
			entrance_wv.goBack();
		} else {
			// ------------------判断是否退出程序--------------------------------------
			exitActivity();
		}
	}
	
	Handler exitHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	public void exitActivity() {
		// The first press shows a toast and schedules exitHandler to clear isExit after 2000 ms; a
		// second press inside that window opens the home screen and ends the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.exit_str),Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}
	 
	
	 //判断软件是否需要更新
    private void getVersion(){
    	try {
    		String content="action=version&memberid="+shareUtil.GetContent("userid")+"&DeviceType=anzhuo"; 
        	HttpUtils httpUtils = new HttpUtils();
			// The POST runs on MainActivity's pool, and the reply goes through versionHandler,
			// which was created on the main thread, so the activity launch happens there.
			MainActivity.threadPool.execute(new Runnable(){
				@Override
	    		public void run() {
	    			String versionResult = httpUtils.SendPost("http://www.app-portal.example/api/often.aspx?",content);
	    			if(versionResult != null && !versionResult.equals("")){
	    				Message msg = new Message();
						// 291 carries a non-empty reply; 292 means no reply, and versionHandler
						// has no case for it, so nothing happens.
						msg.what = 291;
						msg.obj = versionResult;
						versionHandler.sendMessage(msg);
	    			}else{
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
    
    private Handler versionHandler = new Handler(){
    	@Override
	   	public void handleMessage(Message msg) {
	   		switch(msg.what){
	   			case 291:
	   				String result = msg.obj.toString();
	   				if(result != null){
	   					try {
							JSONObject json = new JSONObject(result);
							// Any difference in the version text, not only a newer one, opens
							// updateVersion with the deposit URL; a missing key throws
							// JSONException, which is only logged.
							if(!getThisVersion().equals(json.getString("version"))){
								String versionUrl = json.getString("deposit");
								Intent intent = new Intent(EntranceActivity.this,updateVersion.class);
								intent.putExtra("Url", versionUrl);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	   				}
	   				
	   			break;
	   		}
	   	}
    };
    
    //获得当前版本信息
    public String getThisVersion(){  
    	String version = "";
    	try {
    		PackageManager manager = getPackageManager();  
    		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
    		version = info.versionName;
		} catch (Exception e) {
			// If the package lookup fails, "1" is compared instead.
			version = "1";
			e.printStackTrace();
		}
        return version;  
    }
    
    // 判断网络是否可用
    public boolean isNetworkAvailable(Activity activity) {
    	Context context = activity.getApplicationContext();
    	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE); 
    	if (connectivity == null) { 
	    	return false; 
	    } else {
	    	NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
	    	if (info != null) { 
		    	// Logs state and type for each entry and returns true at the first CONNECTED one;
		    	// no entries or a missing service gives false.
		    	for (int i = 0; i < info.length; i++) { 
			   		System.out.println(i + "===\u72b6\ufffd?===" + info[i].getState()); 
			   		System.out.println(i + "===类型===" + info[i].getTypeName());
			   		if (info[i].getState() == NetworkInfo.State.CONNECTED) {
			   			return true; 
			   		} 
		   		} 
	   		} 	
	 	}  
	  	return false;
    }
}
