/*
 * Drives Testactivity's download and exclus routes against a local server. Before each test,
 * AppServer.start runs and Device.signIn provides the ShareUtil used to set and read stored
 * values. open builds the activity with appID and type_text extras and waits in Device.settle for
 * its background work. Each test then checks the toast, the started service's mtime extra, the
 * opened app and whether the activity finishes.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.StubHost;

@RunWith(RobolectricTestRunner.class)
public class TestactivityTest {
	private ShareUtil shareUtil;

	@Before
	public void startServer() throws Exception {
		AppServer.start();
		shareUtil = Device.signIn();
	}

	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	/**
	 * appID may be null; the exclus route in these tests passes none and depends on the stored
	 * appKey1 instead.
	 */
	static Testactivity open(String type, String appID) throws InterruptedException {
		Testactivity activity = Robolectric.buildActivity(Testactivity.class, new Intent(RuntimeEnvironment.getApplication(), Testactivity.class)
				.putExtra("appID", appID).putExtra("type_text", type)).setup().get();
		Device.settle();
		return activity;
	}

	// MainActivity's download link asks app.aspx for the app, starts the trial timer and opens the app
	@Test
	public void downloadRouteAsksForTheAppAndStartsIt() throws Exception {
		// The component returned here is compared with the activity that Testactivity opens.
		ComponentName game = Device.install("com.trial.jizhang");
		Testactivity activity = open("download", "2001");
		// The expected 60 ties the mtime extra to the answer for app 2001, unlike the 120 expected
		// for the exclus task.
		assertEquals("60", shadowOf(activity).getNextStartedService().getStringExtra("mtime"));
		assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());
	}

	// the exclusive task asks app.aspx with the stored appKey and token; it opens only an installed app
	@Test
	public void exclusRouteOpensTheInstalledApp() throws Exception {
		shareUtil.SetContent("appKey1", "a2002k");
		// Before the app is installed, the activity shows the not-installed toast and stays open.
		assertFalse(open("exclus", null).isFinishing());
		assertEquals("打开失败，应用程序未安装", ShadowToast.getTextOfLatestToast());

		ComponentName pintu = Device.install("com.trial.pintu");
		Testactivity activity = open("exclus", null);
		assertEquals("120", shadowOf(activity).getNextStartedService().getStringExtra("mtime"));
		assertEquals(pintu, shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());
		// After a successful open, the value of appKey1 is also found under appkey02.
		assertEquals("a2002k", shareUtil.GetContent("appkey02"));

		// An appKey that the server does not know gives the task-not-found toast.
		shareUtil.SetContent("appKey1", "a2009k");
		open("exclus", null);
		assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
	}

	// with the server down both routes say so and close
	@Test
	public void serverDownShowsTheNetworkToast() throws Exception {
		// The host is stopped after @Before has started the server, so both routes meet a failed
		// request.
		StubHost.stop();
		assertTrue(open("download", "2001").isFinishing());
		assertEquals("获取数据失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The reset keeps the second check from passing on the first route's toast.
		ShadowToast.reset();
		assertTrue(open("exclus", null).isFinishing());
		assertEquals("获取数据失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
