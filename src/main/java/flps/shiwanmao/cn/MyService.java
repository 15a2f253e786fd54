/*
 * Runs two jobs in the background. A countdown on the main looper reads the runtime preference
 * each second and lowers it while the package named in the package preference is in the
 * foreground, judged from usage events. A thread accepts connections on the loopback port and
 * hands each one to httpRequestHandler on its own thread, with the handler taken from JsInterface.
 * onStartCommand sets the runtime and restarts the countdown, and onDestroy stops both jobs.
 */
package flps.shiwanmao.cn;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import com.example.utils.ShareUtil;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * 后台服务：
 * 1. 试玩计时：mtime 写入 runtime，试玩的应用（package）在前台时每秒减一，到 0 停止
 * 2. 本地端口 PORT：网页 JS 的请求交给 httpRequestHandler 处理
 */
public class MyService extends Service {
	public static final int PORT = 8686;
	private ShareUtil shareUtil;
	private ServerSocket serverSocket;
	private Handler handler;
	private Handler timeHandler = new Handler(Looper.getMainLooper());
	private String foregroundApp;
	/**
	 * Start time of the next usage-event query; isForeground moves it forward.
	 */
	private long eventsFrom;

	private Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// With no runtime stored, the chain ends until the next onStartCommand.
			String runtime = shareUtil.GetContent("runtime");
			if (runtime == null) {
				return;
			}
			long time = Long.parseLong(runtime);
			if (time > 0 && isForeground(shareUtil.GetContent("package"))) {
				time--;
				shareUtil.SetContent("runtime", String.valueOf(time));
			}
			// The chain keeps ticking while the app is in the background, so the count resumes
			// when the app returns. For example, runtime "3" with the app in front gives 2, 1, 0
			// on three ticks and then stops.
			if (time > 0) {
				timeHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		shareUtil = new ShareUtil(this);
		handler = new JsInterface(this).handler; // 下载信息（21810）：已安装则打开，否则下载
		// Starting a day back lets the first query find the latest foreground switch made before
		// the service started.
		eventsFrom = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
		try {
			// The socket is created unbound so that bind can retry on the same socket.
			serverSocket = new ServerSocket();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					bind();
					while (true) {
						Socket socket = serverSocket.accept();
						try {
							// If the handler thread cannot start, the connection is closed rather
							// than left open.
							new Thread(new httpRequestHandler(MyService.this, socket, handler)).start();
						} catch (Exception e) {
							socket.close();
						}
					}
				} catch (IOException e) {
					// 服务停止时端口关闭
				}
			}
		}).start();
	}

	// 刚停止的旧服务可能还没放开端口：一秒内重试
	private void bind() throws IOException {
		// Makes up to 20 tries with 50 ms sleeps between them, which is 19 waits or about 950 ms.
		// An interrupt rethrows the bind error.
		for (int tries = 1; ; tries++) {
			try {
				serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
				return;
			} catch (BindException e) {
				if (tries == 20) {
					e.printStackTrace();
					throw e;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException i) {
					throw e;
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A START_STICKY restart delivers a null intent, so in that case the stored runtime is
		// kept.
		if (intent != null && intent.getStringExtra("mtime") != null) {
			shareUtil.SetContent("runtime", intent.getStringExtra("mtime"));
		}
		// Removing before posting keeps a single countdown chain however often the service is
		// started.
		timeHandler.removeCallbacks(countDown);
		timeHandler.postDelayed(countDown, 1000);
		return START_STICKY;
	}

	// 应用是否在前台：按使用记录里最后一次切到前台/后台的事件判断
	private boolean isForeground(String packageName) {
		long now = System.currentTimeMillis();
		UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		UsageEvents events = usm.queryEvents(eventsFrom, now);
		eventsFrom = now - 5000; // 事件可能稍晚才记录：下次从几秒前查起，重复的事件不改变结果
		UsageEvents.Event event = new UsageEvents.Event();
		while (events != null && events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				// foregroundApp carries over between calls, so a package stays in front until its
				// own background event arrives; a background event from another package is
				// ignored.
				foregroundApp = event.getPackageName();
			} else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND
					&& event.getPackageName().equals(foregroundApp)) {
				foregroundApp = null;
			}
		}
		return packageName != null && packageName.equals(foregroundApp);
	}

	@Override
	public void onDestroy() {
		timeHandler.removeCallbacks(countDown);
		try {
			if (serverSocket != null) {
				// Closing makes the blocked accept throw, which ends the server thread.
				serverSocket.close();
			}
		} catch (IOException e) {
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
}
