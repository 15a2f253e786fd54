/*
 * Drives the wall SDK through AppSDKWallLoader against the local AdServer, started once for the
 * class. setUp resets WallTask's static finished flag and queue head so each init waits on its own
 * run. The WallEvents listener records the callbacks that tests wait for and compare.
 */
package com.jp.wall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jp.wall.core.AppContext;
import com.jp.wall.core.WallSettings;
import com.jp.wall.data.ClientSettings;
import com.jp.wall.data.PreferenceStore;
import com.jp.wall.task2.WallTask;
import com.jp.wall.util.DesCipher;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;
import standin.StubHost;

/** The wall SDK's calls through AppSDKWallLoader, against the ad server's stand-in (product p1001: 100 金币 to start). */
@RunWith(RobolectricTestRunner.class)
public class AppSDKWallLoaderTest {
	private Application app;
	private AppSDKWallLoader wall;
	private WallEvents host = new WallEvents();

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once per class and stopped through StubHost after all tests.
		AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubHost.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wall = AppSDKWallLoader.getInstance(app);
		// The wall's helpers read the context from AppContext, so it is set to the test
		// application.
		AppContext.getInstance().setContext(app);
		WallTask.setFinished(false);
		WallTask.setQueueHead(null);
	}

	private void init(String user) throws Exception {
		wall.init("p1001", "s3cr3t-p1001", user, host);
		// init returns before its work is done, and waiting on isFinished keeps the checks from
		// racing it.
		WallEvents.await(WallTask::isFinished);
	}

	@Test
	public void initRegistersOnceAndSavesTheProductInfo() throws Exception {
		init("u-init");
		assertTrue(new ClientSettings().getActived());
		assertEquals("金币", wall.getUnitName());
		// The starting balance is saved in the client profile preferences.
		assertEquals("100", new PreferenceStore(app, "app_clientprofile_data").readString("currentScore", ""));
		assertEquals("android_wall_v2.1.8", wall.SDKVersion());
		// init also starts AppSDKWallService.
		assertEquals(AppSDKWallService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the app starts again and the restarted host has forgotten the device: the registered SDK
		// sends no reg.ads, so queryappconf.ads is refused and saves no product info
		StubHost.stop();
		AdServer.start();
		// Clearing the title lets the last assertion show that nothing was saved again.
		new ClientSettings().setCreditTitle("");
		WallTask.setFinished(false);
		init("u-init");
		wall.checkPoints(); // queued behind the re-registration that the refusal (20004) starts
		WallEvents.await(() -> host.has("checkPoints"));
		assertEquals("", wall.getUnitName());
	}

	@Test
	public void checkPointsReportsTheBalance() throws Exception {
		init("u-check");
		wall.checkPoints();
		WallEvents.await(() -> host.has("checkPoints"));
		assertEquals(Arrays.asList("checkPoints 金币 100"), host.events);
	}

	@Test
	public void consumePointsLowersTheBalanceAndRefusesAnOverdraft() throws Exception {
		init("u-consume");
		wall.consumePoints(30);
		// Each callback is awaited before the next call so the event order is fixed: 100 - 30 =
		// 70, then 500 exceeds 70 and is refused.
		WallEvents.await(() -> host.events.size() == 1);
		wall.consumePoints(500);
		WallEvents.await(() -> host.events.size() == 2);
		assertEquals(Arrays.asList("consumePoints 金币 70", "consumePointsFailed 积分不足"), host.events);
	}

	@Test
	public void showOpensTheWallWithTheEncryptedUrl() throws Exception {
		init("u-show");
		wall.show();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AppSDKWallActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getDataString();
		assertTrue(url, url.startsWith("http://ads.example:80/sv4/showwall.mydo?req="));
		// The req parameter is DES-decrypted with the config key to check that the product id and
		// the user are sent.
		String query = DesCipher.decrypt(Uri.parse(url).getQueryParameter("req"), WallSettings.getConfigKey());
		assertTrue(query, query.contains("productId=p1001&param0=u-show&"));

		ActivityController<AppSDKWallActivity> wallScreen = Robolectric.buildActivity(AppSDKWallActivity.class, intent).setup();
		ViewGroup content = wallScreen.get().findViewById(android.R.id.content);
		// The WebView is the first child of the first view inside the content frame.
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getJavascriptInterface("androidCallBack") instanceof JavaScriptCallBack);
		assertEquals(Arrays.asList("loadingShow", "loadedShow"), host.events);
		// Tearing down the activity adds the exiting and exited callbacks after the two loading
		// ones.
		wallScreen.pause().stop().destroy();
		assertEquals(Arrays.asList("loadingShow", "loadedShow", "exitingShow", "exitedShow"), host.events);
	}

	@Test
	public void requestDIYAdDataGivesTheAdsWithIconsAndClicksOnlyKnownOnes() throws Exception {
		init("u-diy");
		wall.requestDIYAdData(host);
		WallEvents.await(() -> host.ads != null);
		List<DIYAdDataItem> ads = host.ads;
		// Each ad must carry an id, an icon and positive points.
		assertTrue(ads.size() >= 2);
		for (DIYAdDataItem ad : ads) {
			assertNotNull(ad.adId, ad.adIcon);
			assertTrue(ad.adPoints > 0);
		}
		assertEquals("1001", ads.get(0).adId);
		assertEquals("水果消消乐", ads.get(0).adTitle);
		// An id that was not in the list cannot be clicked, so clickDIYAd returns false.
		assertFalse(wall.clickDIYAd("no-such-ad"));
	}
}
