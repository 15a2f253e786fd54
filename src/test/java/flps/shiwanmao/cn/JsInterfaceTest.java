/*
 * Calls the JsInterface methods directly, as the portal page would through the bridge, passing
 * JSON strings as arguments. The JsInterface sits on a plain Activity. Its effects show up as
 * activities and services started on the application, as toasts and as values in ShareUtil. Each
 * test starts the app server and signs in first, and the host is stopped once after the class.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.example.utils.ShareUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.StubHost;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication device = shadowOf(app);
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh activity and
	 * JsInterface.
	 */
	private final JsInterface js = new JsInterface(Robolectric.buildActivity(Activity.class).setup().get()); // the portal's page
	private ShareUtil shareUtil;

	@Before
	public void startServer() throws Exception {
		AppServer.start();
		// signIn returns the ShareUtil whose stored keys the assertions read.
		shareUtil = Device.signIn();
	}

	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	// StartTask asks app.aspx for the app and starts its trial timer; an installed app opens, another one downloads,
	// an unknown one gets the server's tips
	@Test
	public void startTaskOpensAnInstalledAppElseDownloadsIt() throws Exception {
		ComponentName jizhang = Device.install("com.trial.jizhang");
		// App 2001's package was installed just above, so the answer opens it, starts MyService
		// with the trial time in mtime and stores the app key in appkey02.
		js.StartTask("{\"appid\":\"2001\"}");
		Device.settle();
		assertEquals(jizhang, device.getNextStartedActivity().getComponent());
		assertEquals("60", device.getNextStartedService().getStringExtra("mtime"));
		assertEquals("a2001k", shareUtil.GetContent("appkey02"));

		// App 2002 is not installed, so its package is stored for MyService to watch and its file
		// is downloaded; the install intent arrives later from the background.
		js.StartTask("{\"appid\":\"2002\"}");
		Device.settle();
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
		assertEquals("com.trial.pintu", shareUtil.GetContent("package"));
		Device.waitFor(() -> device.peekNextStartedActivity() != null);
		Intent install = device.getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("dmqb_快乐拼图.apk", install.getData().getLastPathSegment());

		// The server does not know this appid, so its tips come back as the toast.
		js.StartTask("{\"appid\":\"2009\"}");
		Device.settle();
		assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
	}

	// SubmitTask checks the started app and its trial time before it asks Verification.aspx
	@Test
	public void submitTaskVerifiesOnlyAfterTheTrialTime() {
		// SubmitTask first compares its appkey with appkey02, then checks runtime: with no runtime
		// the task was never started, a positive value means time is left, and 0 sends the request
		// to the server.
		shareUtil.SetContent("appkey02", "a2001k");
		js.SubmitTask("{\"appkey\":\"a2002k\"}");
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
		js.SubmitTask("{\"appkey\":\"a2001k\"}");
		assertEquals("请先开始任务", ShadowToast.getTextOfLatestToast());
		shareUtil.SetContent("runtime", "30");
		js.SubmitTask("{\"appkey\":\"a2001k\"}");
		assertEquals("时间没达到", ShadowToast.getTextOfLatestToast());
		shareUtil.SetContent("runtime", "0");
		// ExclusSubmitTask passes the same checks; on success runtime is removed, so another
		// submit would need a new start.
		js.ExclusSubmitTask("{\"appkey\":\"a2001k\"}");
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertNull(shareUtil.GetContent("runtime"));

		// This key with runtime 0 passes the local checks, so the toast comes from the server's
		// answer for an unknown key.
		shareUtil.SetContent("appkey02", "a2009k");
		shareUtil.SetContent("runtime", "0");
		js.SubmitTask("{\"appkey\":\"a2009k\"}");
		assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
	}

	// OpenApp opens an installed app only; ExclusOpenApp keeps the key and opens the exclusive task
	@Test
	public void openAppsFromThePortal() throws Exception {
		// com.trial.pintu is not installed yet, so OpenApp starts nothing.
		js.OpenApp("{\"package\":\"com.trial.pintu\"}");
		assertNull(device.getNextStartedActivity());
		ComponentName pintu = Device.install("com.trial.pintu");
		js.OpenApp("{\"package\":\"com.trial.pintu\"}");
		assertEquals(pintu, device.getNextStartedActivity().getComponent());

		// The key is stored in appKey1, not appkey02, so the exclusive task leaves the trial
		// task's key alone.
		js.ExclusOpenApp("{\"appkey\":\"a2002k\"}");
		Intent exclus = device.getNextStartedActivity();
		assertEquals(Testactivity.class.getName(), exclus.getComponent().getClassName());
		assertEquals("exclus", exclus.getStringExtra("type_text"));
		assertEquals("a2002k", shareUtil.GetContent("appKey1"));
	}
}
