/*
 * Drives the wall the way a host app would, against the AdServer, printing each call's return
 * value and, through WallEvents, each listener callback. The calls follow a fixed order: init
 * first, then checkPoints and consumePoints, each awaited by the count of recorded events.
 * requestDIYAdData comes next, and its items supply the id for clickDIYAd. show comes last, and
 * the intent it starts is run through a full activity lifecycle. The server is stopped in finally,
 * so a failing step does not leave it running for later tests.
 */
package com.jp.wall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import standin.StubHost;

/**
 * Example: a host app of the offer wall, against the ad server's stand-in. It prints what each call
 * returns and every listener callback. Run: mvn -B test -Dtest=WallExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WallExample {
	@Test
	public void hostApp() throws Exception {
		AdServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			WallEvents listener = new WallEvents();
			AppSDKWallLoader wall = AppSDKWallLoader.getInstance(app);
			wall.init("p1001", "s3cr3t-p1001", "demo-user", listener);
			System.out.println("SDKVersion() = " + wall.SDKVersion());
			wall.checkPoints(); // runs once the startup (reg, queryappconf, rda) is done
			// checkPoints produces exactly one callback, so an event count of one marks its end;
			// consumePoints brings the count to two.
			WallEvents.await(() -> listener.events.size() == 1);
			System.out.println("getUnitName() = " + wall.getUnitName());
			wall.consumePoints(20);
			WallEvents.await(() -> listener.events.size() == 2);
			wall.requestDIYAdData(listener);
			// Waits until onSDKReqDIYAdData has stored the items; a failure callback would never
			// set ads.
			WallEvents.await(() -> listener.ads != null);
			for (Object item : listener.ads) {
				DIYAdDataItem ad = (DIYAdDataItem) item;
				System.out.println("  ad " + ad.adId + " " + ad.adTitle + " +" + ad.adPoints + " " + ad.adPackage
						+ (ad.adIcon != null ? " (icon " + ad.adIcon.getWidth() + "x" + ad.adIcon.getHeight() + ")" : ""));
			}
			// The first ad's id, used to show clickDIYAd on an ad that exists.
			String adId = ((DIYAdDataItem) listener.ads.get(0)).adId;
			System.out.println("clickDIYAd(\"" + adId + "\") = " + wall.clickDIYAd(adId));
			// An id that matches none of the ads, to show what clickDIYAd returns in that case.
			System.out.println("clickDIYAd(\"none\") = " + wall.clickDIYAd("none"));
			wall.show();
			Intent intent = shadowOf(app).getNextStartedActivity();
			System.out.println("show() opens " + intent.getComponent().getShortClassName() + " " + intent.getDataString());
			// Robolectric only records the started intent, so the activity is built from it here
			// to run create through destroy.
			Robolectric.buildActivity(AppSDKWallActivity.class, intent).setup().pause().stop().destroy();
		} finally {
			StubHost.stop();
		}
	}
}
