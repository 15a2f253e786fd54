/*
 * Checks the rules under the wall's request jobs with no ad server, so any request that reaches
 * the network fails. The rules covered are how a request reads a reply's code and body, the DES
 * encoding of bodies, HttpPoster's req parameter, ClientSettings' hashed preference keys,
 * BaseTask's run limit and its handling of code 20004, and WallTask's queue behind the startup.
 * The tasks built by task() replace doRequest with a counter and a fixed code, so the task
 * machinery runs without HTTP. Results arrive on the main looper, so tests wait with
 * WallEvents.await.
 */
package com.jp.wall.request;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;

import com.jp.wall.WallEvents;
import com.jp.wall.core.AppContext;
import com.jp.wall.core.WallSettings;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.http.HttpPoster;
import com.jp.wall.model.InstallStats;
import com.jp.wall.task2.CheckPointsRequest;
import com.jp.wall.task2.CheckPointsTask;
import com.jp.wall.task2.StartupTask;
import com.jp.wall.task2.WallTask;
import com.jp.wall.util.DesCipher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the wall's jobs, with no ad server (requests to it fail). */
@RunWith(RobolectricTestRunner.class)
public class WallRulesTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setContext(app);
	}

	/**
	 * Each run of doRequest is counted in runs and returns an ApiResult with the given code.
	 */
	private BaseTask task(final int code, final AtomicInteger runs) {
		return new BaseTask(app) {
			@Override
			protected ApiResult doRequest() {
				runs.incrementAndGet();
				return new ApiResult(code);
			}
		};
	}

	@Test
	public void processReadsTheCodeThenTheBody() throws Exception {
		CheckPointsRequest request = new CheckPointsRequest();
		// A reply with no code counts as success (0), and score becomes the data.
		ApiResult ok = request.process(new JSONObject("{\"score\":7}"));
		assertEquals(0, ok.code);
		assertEquals(7, ok.data);
		// A nested optCode overrides the top-level code and desc, and no data is read.
		ApiResult nested = request.process(new JSONObject(
				"{\"optCode\":{\"code\":20004,\"desc\":\"again\"},\"code\":0,\"desc\":\"top\",\"score\":7}"));
		assertEquals(20004, nested.code);
		assertEquals("again", nested.desc);
		assertNull(nested.data);
		assertEquals(3, request.process(new JSONObject("{\"code\":3,\"desc\":\"no\"}")).code);
		// A code without a desc is ignored, so code 3 with a score still reads as success with
		// data 1.
		ApiResult noDesc = request.process(new JSONObject("{\"code\":3,\"score\":1}"));
		assertEquals(0, noDesc.code);
		assertEquals(1, noDesc.data);
		// A code that is not a number gives -1, and a null body gives -4 with the desc "not body".
		assertEquals(-1, request.process(new JSONObject("{\"code\":\"x\",\"desc\":\"d\"}")).code);
		ApiResult none = request.process(null);
		assertEquals(-4, none.code);
		assertEquals("not body", none.desc);
	}

	@Test
	public void desGoesBothWaysAndMatchesPlainDes() throws Exception {
		String key = WallSettings.getConfigKey();
		String text = "productId=p1&param0=用户&score=-5";
		String sealed = DesCipher.encryptDesBase64(text, key);
		// The Base64 output has no line breaks, so it can be sent as one parameter value.
		assertFalse(sealed.contains("\n"));
		assertEquals(text, DesCipher.decrypt(sealed, key));
		// The same text decrypts with the standard DES/ECB/PKCS5Padding cipher, using the key's
		// UTF-8 bytes.
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
		assertEquals(text, new String(des.doFinal(Base64.getDecoder().decode(sealed)), "UTF-8"));
	}

	@Test
	public void postJsonSendsAnArrayAsTheReqParam() throws Exception {
		String[] body = new String[1];
		byte[] answer = DesCipher.encryptDesBase64("{\"code\":0}", WallSettings.getConfigKey()).getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			JSONObject reply = new HttpPoster().postJson("http://127.0.0.1:" + server.getAddress().getPort() + "/",
					new JSONArray("[{\"appUid\":\"a.b\"}]"));
			assertEquals(0, reply.getInt("code"));
		} finally {
			server.stop(0);
		}
		// The body is "req=" plus the URL-encoded JSON, DES-encrypted to Base64, and then
		// URL-encoded as a whole.
		assertEquals("req=" + URLEncoder.encode("[{\"appUid\":\"a.b\"}]", "UTF-8"),
				DesCipher.decrypt(URLDecoder.decode(body[0], "UTF-8"), WallSettings.getConfigKey()));
	}

	@Test
	public void settingsAreStoredUnderHashedKeys() {
		ClientSettings settings = new ClientSettings();
		settings.setCurrentScore(12);
		settings.setAppSecret("s3");
		settings.setShowPushAdDelayTime(5);
		// Values live in a preferences file named after the host package, with each key being "o"
		// followed by the hashCode of the field name as it stands.
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "app_clientprofile_data", 0);
		// The score is stored as a string and the delay as an int.
		assertEquals("12", prefs.getString("o" + "currentScore".hashCode(), null));
		assertEquals("s3", prefs.getString("o" + "appScret".hashCode(), null));
		assertEquals(5, prefs.getInt("o" + "showPusAdDelayTime".hashCode(), 0));
		// getProductSecret reads the value that setAppSecret stored.
		assertEquals("s3", settings.getProductSecret());
	}

	@Test
	public void aTaskRunsAtMostThreeTimes() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		BaseTask task = task(0, runs);
		assertTrue(task.start());
		assertTrue(task.start());
		assertTrue(task.start());
		// The first three starts are accepted and the fourth is refused, so doRequest runs 3
		// times.
		assertFalse(task.start());
		WallEvents.await(() -> runs.get() == 3);
		assertEquals(3, runs.get());
	}

	@Test
	public void code20004ReRegistersInsteadOfGoingOn() throws Exception {
		AtomicInteger runs = new AtomicInteger(), nextRuns = new AtomicInteger();
		BaseTask task = task(20004, runs);
		task.nextTask = task(0, nextRuns);
		new ClientSettings().setActived(true);
		task.start();
		// the re-registration (reg.ads) fails here, so the device counts as not registered
		WallEvents.await(() -> !new ClientSettings().getActived());
		// Code 20004 sets ScoreRefreshTask as the retry, clears the activated flag, runs doRequest
		// only once and never starts nextTask.
		assertTrue(task.retryTask instanceof ScoreRefreshTask);
		assertFalse(new ClientSettings().getActived());
		assertEquals(0, nextRuns.get());
		assertEquals(1, runs.get());
	}

	@Test
	public void aWallTaskStartedBeforeStartupEndsRunsAfterIt() throws Exception {
		WallTask.setFinished(false);
		WallTask.setQueueHead(null);
		WallEvents events = new WallEvents();
		InstallStats.getInstance().setListener(events);
		// With no startup under way and WallTask not finished, the check is dropped and returns
		// false.
		assertFalse(new CheckPointsTask(app).start()); // no startup under way: dropped
		StartupTask startup = new StartupTask(app);
		assertTrue(startup.start());
		// A second startup is refused while the first is running.
		assertFalse(new StartupTask(app).start());
		// The check returns false here too, but it is queued as the startup's nextTask and runs
		// once the startup finishes.
		assertFalse(new CheckPointsTask(app).start()); // queued behind the startup
		assertTrue(startup.nextTask instanceof CheckPointsTask);
		WallEvents.await(() -> events.has("checkPoints"));
		assertTrue(WallTask.isFinished());
		assertEquals(1, events.events.size());
		// The queued check runs exactly once and, with no server, reports a failure.
		assertTrue(events.has("checkPointsFailed"));
	}

	@Test
	public void aCheckWithNoResultReportsAFailure() throws Exception {
		WallTask.setFinished(true);
		WallEvents events = new WallEvents();
		InstallStats.getInstance().setListener(events);
		assertTrue(new CheckPointsTask(app) {
			@Override
			protected ApiResult doRequest() {
				return null;
			}
		}.start());
		WallEvents.await(() -> events.has("checkPoints"));
		// A null result reports a failure, and the callback's unit name comes out as "null".
		assertEquals(Arrays.asList("checkPointsFailed null"), events.events);
	}
}
