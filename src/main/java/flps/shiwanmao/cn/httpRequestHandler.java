/*
 * Serves one accepted socket connection on its own thread, reading request lines until an empty
 * line and answering JSONP-style calls whose line contains "callback". Each reply wraps a small
 * JSON object in the callback name cut from the line. Keywords in the line choose the actions:
 * start, login (returns stored userid and token), wake (launches the stored package), download
 * (server reply passed to the owner's handler as 21810 or 21812) and verification. Verification
 * checks the appkey Testactivity stored and the stored runtime, then polls infoState while
 * getinfo's pool task posts to the server. run gives the thread a Looper so toasts work, and quits
 * it three seconds later.
 */
package flps.shiwanmao.cn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.utils.HttpUtils;
import com.example.utils.ShareUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 处理HTTP请求
 * 
*/
public class httpRequestHandler implements Runnable {
	private ShareUtil shareUtil;
	final static String CRLF = "\r\n";
	Socket socket;
	InputStream input;
	OutputStream output;
	 String defineId ="";
	 private String submitResult = null;
	 /**
	  * Filled from the stored "runtime" during verification; zero or less means the required time
	  * is used up.
	  */
	 private long time = 10 ;
	 private boolean isStart = false;
	 private String infoString = null;
	 /**
	  * Volatile because the pool task writes it while the socket thread polls it: 0 pending, 1
	  * accepted, 2 refused with tips in infoString, 3 network or JSON failure.
	  */
	 private volatile int infoState = 0;
	 private String appkey;
	 public Handler mHandler;
	 private Context context;
	 BufferedReader br;

	/**
	 * br wraps the same socket input stream, so reading goes through br only.
	 */
	public httpRequestHandler(Context context,Socket socket,Handler pHandler) throws Exception {
		this.mHandler = pHandler;
		this.socket = socket;
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
		this.br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		this.context = context;
		shareUtil = new ShareUtil(context);

	}

	@Override
	public void run() {
		// Gives this worker thread a message queue, which Toast and the Handler below need.
		Looper.prepare();
		try {
			processRequest();
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				// Closes the socket even when processRequest throws.
				socket.close();
			} catch (Exception e) {
			}
		}
		// 提示（Toast.LENGTH_SHORT）显示完后结束本线程的消息循环
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		}, 3000);
		// Keeps the loop alive so a pending toast can show, until the quit posted above fires
		// after 3000 ms and the thread ends.
		Looper.loop();
	}

	private void processRequest() throws Exception {
		while (true) {
			
			// readLine strips the line ending, so an empty string marks the end of the headers; at
			// end of stream it returns null, the equals call throws, and run's catch ends the
			// request.
			String headerLine = br.readLine();
			System.out.println("The client request is " + headerLine);
			if (headerLine.equals(CRLF) || headerLine.equals("")) {
				break;
			}
	
			StringTokenizer s = new StringTokenizer(headerLine);
			s.nextToken();
            // Keywords are tested independently, so a line containing both "start" and "download"
            // gets two replies written back to back.
            if (headerLine.contains("callback")) {
                if(headerLine.contains("start")){
					System.out.println("---Send?" + callbackName(headerLine) + "({success:true})");
					// For "GET /start?callback=jsonp5 HTTP/1.1" this writes
					// "jsonp5({success:true})".
					output.write((callbackName(headerLine) + "({success:true})").getBytes());
					System.out.println("---?" + callbackName(headerLine).getBytes());
                }
				// Hands the stored userid and token to the calling page and sets the "istrue"
				// status flag.
				if (headerLine.contains("login")) {
						String userid = shareUtil.GetContent("userid");
						String token = shareUtil.GetContent("token");
						System.out.println("---Send?" + callbackName(headerLine)
								+ "({\"success\":\"true\",\"userid\":" + userid
								+ "})");
						output.write((callbackName(headerLine)
								+ "({\"success\":\"true\",\"userid\":\""
								+ userid + "\",\"token\":\"" + token + "\"})")
								.getBytes());
						System.out.println("---?" + callbackName(headerLine).getBytes());
						shareUtil.SetStatus("istrue", true);
					
				}
				if (headerLine.contains("wake")) {
					// Uses the package Testactivity saved from the server reply.
					if (checkPackage(shareUtil.GetContent("package"))) {
						output.write((callbackName(headerLine)+ "({\"success\":\"true\",\"tips\":\"已打开\"})").getBytes());
						PackageManager packageManager = context.getPackageManager();
						Intent intent = packageManager
								.getLaunchIntentForPackage(shareUtil.GetContent("package"));
						if (intent != null) context.startActivity(intent);
					} else {
						output.write((callbackName(headerLine) + "({\"success\":\"true\",\"tips\":\"应用未安装\"})").getBytes());
					}
				}
				if (headerLine.contains("download")) {
					// Replies before the server request is made; the real outcome reaches mHandler
					// later.
					output.write((callbackName(headerLine) + "({success:true})").getBytes());
					getdownloadUrl(GETappID(headerLine));

				}
                
                if(headerLine.contains("verification")){
                	// For "GET /?callback=js1&appkey=abc&verification HTTP/1.1", splitting on "&"
                	// gives "appkey=abc" as the second part, so appkey is "abc".
                	String appkey = paramValue(headerLine, 1);
                	System.out.println("用户体验时间"+appkey+"**********");
                	String startedAppkey = shareUtil.GetContent("appkey02");
                	if (appkey.equals(startedAppkey)) {
                		if (shareUtil.GetContent("runtime")!=null) {
                			// A stored runtime that is not a number makes parseLong throw, which
                			// ends the request in run's catch.
                			time = Long.parseLong(shareUtil.GetContent("runtime"));
							System.out.println("用户体验时间******"+time);
                			if(time <= 0){
                				// Reset before each request so the poll below waits for this
                				// request's result and not an older one.
                				infoState = 0;
                				getinfo(appkey);
                				// 等待后台请求写入结果
                				while (infoState == 0) {
								    // Polls every 500 ms with no timeout, so the socket thread
								    // waits until the pool task sets a non-zero state.
								    Thread.sleep(500);
								}
                				// On success the runtime is cleared so the same task cannot be
                				// verified again.
                				if (infoState==1) {
                					//给零则要停止并清空计时
	                				shareUtil.RemoveContent("runtime");
	                				output.write((callbackName(headerLine) + "({\"success\":\"true\",\"tips\":\"成功\"})").getBytes());
								}
                				else if (infoState==3) {
                					output.write((callbackName(headerLine) + "({\"success\":\"false\",\"tips\":\"失败，请检查网络设置\"})").getBytes());
								}
                				else {
                					// A refusal also clears the runtime and shows the server's
                					// tips, or "失败" if none came.
                					shareUtil.RemoveContent("runtime");
                					if (infoString==null) {
                						infoString = "失败";
									}
									output.write((callbackName(headerLine) + "({\"success\":\"false\",\"tips\":\""+infoString+"\"})").getBytes());
								}
							}else {
								output.write((callbackName(headerLine) + "({\"success\":\"false\",\"tips\":\"时间没达到\"})").getBytes());
							}
						}else {
							//还未开始任务
							output.write((callbackName(headerLine) + "({\"success\":\"false\",\"tips\":\"请先开始任务\"})").getBytes());
						}
                		
						
					}else{
						output.write((callbackName(headerLine)+"({\"success\":\"false\",\"tips\":\"应用未安装\"})").getBytes());
						// The toast can show on this thread only because run prepared a Looper.
						Toast.makeText(context, "你还没安装该应用。",
								Toast.LENGTH_SHORT).show();
					}
                }

			}

		}
		
		// The socket is closed here and again in run; the second close's exception is ignored.
		try {
			output.close(); // 关闭流
			br.close(); // 关闭流
			socket.close();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Sends "action=start&appKey=<key>" to the verification endpoint and reports the result only
	 * through infoState and infoString.
	 */
	private void getinfo(final String appkey) {
		try {
			final String content = "action=start&appKey=" + appkey;
			final HttpUtils httpUtils = new HttpUtils();
			MainActivity.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					submitResult = httpUtils.SendPost("http://www.trialapp.example/api/Verification.aspx?", content);
					Log.d("", submitResult + "    k" + content);
					if (submitResult != null && !submitResult.equals("")) {
						try {
							JSONObject js = new JSONObject(submitResult);
							
							if (js.getString("success").equals("true")) {
								infoState = 1;
							}else {
								infoString = js.getString("tips");
								infoState = 2;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							infoState = 3;
						}
						
						
					} else {
						infoState = 3;
					}
					

				}
			});

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	
	/**
	 * Type 0 returns the text between the first and second "=" with underscores removed; any other
	 * type returns the value of the second "&"-separated parameter. The result is also stored in
	 * defineId.
	 */
	private String paramValue(String s,int type) {
		if (type==0) {
			String[] parts = s.split("=");
			String value = parts[1];
			defineId =value.replace("&", "");
			defineId = value.replace("_","");
		}else {
			String[] params = s.split("&");
			defineId = params[1];
			String[] pair = defineId.split("=");
			defineId = pair[1];
		}
		return defineId;
	}

	// 取出请求行中以"js"开头、到空格为止的回调名
	private String callbackName(String s) {
		// The "@" sentinel stops the scan one character before the end; each "js" found starts a
		// copy up to the next space, so "GET /?cb=js7 HTTP/1.1" yields "js7".
		s += "@";
		String callback = "";
		for (int i = 0; s.charAt(i + 1) != '@'; i++) {
			if (s.charAt(i) == 'j' && s.charAt(i + 1) == 's') {
				for (int j = i; s.charAt(j) != ' '; j++) {
					callback += s.charAt(j);
				}
			}
		}
		return callback;

	}

	/**
	 * Returns the text after the first "=" up to the next "&" or the end: "GET
	 * /?appID=42&callback=js9 HTTP/1.1" yields "42". With no "=", copying starts at index 1.
	 */
	private String GETappID(String s) {
		String appID = "";
		int k = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '=') {
				k = i;
				break;
			}
		}
		for (int i = k + 1; i < s.length(); i++) {
			appID += s.charAt(i);
			if (i + 1 == s.length() || s.charAt(i + 1) == '&') {
				break;
			}

		}
		return appID;

	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, writing only the bytes each
	 * read filled.
	 */
	private static void sendBytes(FileInputStream fis, OutputStream os)
			throws Exception {
		// Construct a 1K buffer to hold bytes on their way to the socket.
		byte[] buffer = new byte[1024];
		int bytes = 0;
		// Copy requested file into the socket's output stream.
		while ((bytes = fis.read(buffer)) != -1) {
			os.write(buffer, 0, bytes);
		}
	}

	private static String contentType(String fileName) {
		// Names ending in ".htm" or ".html" map to "text/html".
		if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
			return "text/html";
		}
		return "fileName";
	}

	/**
	 * Same request as Testactivity's download path, but the reply goes to the owner's handler as
	 * msg.obj with code 21810, and an empty or null reply gives 21812; without a stored userid
	 * nothing is sent.
	 */
	private void getdownloadUrl(String appID) {
		final String uid = shareUtil.GetContent("userid");
		if (uid != null) {
			try {
				final String content = "action=start&appID=" + appID
						+ "&memberid=" + uid;
				Log.d("跳转下载APP的界面上传的信息：：", content);
				final HttpUtils httpUtils = new HttpUtils();
				MainActivity.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						String result = httpUtils.SendPost(
								"http://www.trialapp.example/api/app.aspx?",
								content);
						Log.d("跳转下载返回的结果：", result);
						if (result != null && !result.equals("")) {
							Message msg = new Message();
							msg.what = 21810;
							msg.obj = result;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 21812;
							mHandler.sendMessage(msg);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//包是否存在
	public boolean checkPackage(String packagename) {

		// Null or empty names count as not installed; GET_UNINSTALLED_PACKAGES also matches apps
		// removed with their data kept.
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			
			context.getPackageManager().getApplicationInfo(
					packagename, 
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}
	

}
