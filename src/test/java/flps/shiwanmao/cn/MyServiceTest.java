package flps.shiwanmao.cn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.utils.ShareUtil;

import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import standin.AppServer;
import standin.StubHost;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	// runtime counts down each second only while the tried app is in the foreground, and stops at 0
	@Test
	public void countsDownOnlyWhileTheAppIsInFront() {
		Context app = RuntimeEnvironment.getApplication();
		ShareUtil shareUtil = new ShareUtil(app);
		shareUtil.SetContent("package", "com.demo.game");
		ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
		// mtime 5 seeds runtime, and startCommand starts the countdown.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class,
				new Intent(app, MyService.class).putExtra("mtime", "5")).create().startCommand(0, 1);
		tick(2); // events below are stamped a moment ago, by the wall clock that the service reads
		// No foreground event has been seen yet, so two seconds leave runtime at 5.
		assertEquals("5", shareUtil.GetContent("runtime"));
		usage.addEvent("com.demo.game", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
		tick(3);
		// Three seconds in front take runtime from 5 to 2.
		assertEquals("2", shareUtil.GetContent("runtime"));
		usage.addEvent("com.demo.game", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_BACKGROUND);
		tick(2);
		// Seconds spent in the background do not count.
		assertEquals("2", shareUtil.GetContent("runtime"));
		usage.addEvent("com.demo.game", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
		tick(5);
		// Five more seconds would reach -3, but the countdown stops at 0.
		assertEquals("0", shareUtil.GetContent("runtime"));
		service.destroy();
	}

	// the local port answers the portal's js… callbacks: login, wake, download, and each answer of verification
	@Test
	public void portAnswersTheBridgeRequests() throws Exception {
		AppServer.start();
		ShareUtil shareUtil = Device.signIn();
		ComponentName jizhang = Device.install("com.trial.jizhang");
		ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		try {
			for (int restart = 0; restart < 10; restart++) { // stopService + startService: the new one gets the port the old one lets go
				assertEquals("js1({\"success\":\"true\",\"userid\":\"10001\",\"token\":\"7f3a9c1e5b\"})", ask("login?callback=js1"));
				// The old service must free the port before the new one binds it; otherwise ask
				// would be refused until it gives up after 40 tries.
				service.destroy();
				service = Robolectric.buildService(MyService.class).create();
			}
			// No package is stored yet, so verification fails locally and also shows a toast.
			assertEquals(answer("false", "应用未安装"), verify("a2001k")); // no task yet
			assertEquals("你还没安装该应用。", ShadowToast.getTextOfLatestToast());
			shareUtil.SetContent("package", "com.trial.pintu");
			// wake answers success with the not-installed tip and starts nothing, since the stored
			// package is not installed.
			assertEquals("js2({\"success\":\"true\",\"tips\":\"应用未安装\"})", ask("wake?callback=js2"));
			assertNull(device.getNextStartedActivity());

			// download answers at once with unquoted JSON while the app lookup runs in the pool,
			// so settle comes before the started app and the MyService start with mtime are
			// checked.
			assertEquals("js3({success:true})", ask("download?appid=2001&callback=js3"));
			Device.settle();
			assertEquals(jizhang, device.getNextStartedActivity().getComponent());
			assertEquals("60", device.getNextStartedService().getStringExtra("mtime"));
			// The stored package is now the installed app, so wake opens it.
			assertEquals("js4({\"success\":\"true\",\"tips\":\"已打开\"})", ask("wake?callback=js4"));
			assertEquals(jizhang, device.getNextStartedActivity().getComponent());

			assertEquals(answer("false", "请先开始任务"), verify("a2001k"));
			shareUtil.SetContent("runtime", "30");
			assertEquals(answer("false", "时间没达到"), verify("a2001k"));
			shareUtil.SetContent("runtime", "0");
			assertEquals(answer("true", "成功"), verify("a2001k"));
			assertNull(shareUtil.GetContent("runtime"));
			shareUtil.SetContent("appkey02", "a2009k");
			shareUtil.SetContent("runtime", "0");
			assertEquals(answer("false", "任务不存在"), verify("a2009k"));
			// Replacing the context on the running host makes Verification.aspx return HTML. The
			// answer that cannot be parsed maps to the network tip and leaves runtime at 0.
			StubHost.get().createContext("/api/Verification.aspx", ex -> { // a busy server's page, not JSON
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write("<html>Service Unavailable</html>".getBytes(UTF_8));
				ex.close();
			});
			shareUtil.SetContent("runtime", "0");
			assertEquals(answer("false", "失败，请检查网络设置"), verify("a2009k"));
			assertEquals("0", shareUtil.GetContent("runtime"));
			// With the host stopped the connection itself fails, which gives the same tip.
			StubHost.stop();
			assertEquals(answer("false", "失败，请检查网络设置"), verify("a2009k"));

			try (Socket socket = new Socket("127.0.0.1", MyService.PORT)) { // a client that stops before the blank line
				socket.setSoTimeout(10000);
				socket.getOutputStream().write("GET /start?callback=js6 HTTP/1.1\r\n".getBytes(UTF_8));
				// shutdownOutput gives the service end of stream after the request line and no
				// headers, and it must still answer from that line alone.
				socket.shutdownOutput();
				assertEquals("js6({success:true})", new String(socket.getInputStream().readAllBytes(), UTF_8));
			}
			Device.waitFor(() -> { // each connection's thread ends once its toast has had its time
				tick(1);
				return handlerThreadsLeft() == 0;
			});
			assertEquals(0, handlerThreadsLeft());
		} finally {
			service.destroy();
		}
	}

	private static String verify(String appkey) throws Exception {
		return ask("verification?t=1&appkey=" + appkey + "&callback=js5");
	}

	private static long handlerThreadsLeft() {
		// Counts live threads that have an httpRequestHandler frame on their stack, that is,
		// connections still being handled.
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(httpRequestHandler.class.getName()))).count();
	}

	private static String answer(String success, String tips) {
		// Verification answers quote their success value, while start and download answer with a
		// bare success:true.
		return "js5({\"success\":\"" + success + "\",\"tips\":\"" + tips + "\"})";
	}

	// one request line to the port, as the portal's page sends it; the answer is all that comes back
	private static String ask(String path) throws Exception {
		// Retries only on ConnectException, up to 40 tries 50 ms apart, which is about 2 s; the
		// first try counts as 1.
		for (int tries = 1; ; tries++) {
			try (Socket socket = new Socket("127.0.0.1", MyService.PORT)) {
				socket.setSoTimeout(10000);
				socket.getOutputStream().write(("GET /" + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(UTF_8));
				// readAllBytes returns only at end of stream, so the service has to close the
				// connection after its answer; the 10 s timeout limits a hang.
				return new String(socket.getInputStream().readAllBytes(), UTF_8);
			} catch (ConnectException e) { // the service's thread binds the port a moment after onCreate
				if (tries == 40) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private static void tick(int seconds) {
		// idleFor moves the looper's clock forward and runs the delayed once-a-second steps that
		// fall within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
