/*
 * Drives the article-forwarding screen under Robolectric against the app server started by
 * AppServer. A signed-in member opens the screen with a forwardid extra, and the test checks the
 * URL the WebView loaded. It then taps each of the share sheet's first two items and reads what
 * the share step wrote to the log. StubHost is stopped once after all tests of the class.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AppServer;
import standin.StubHost;

@RunWith(RobolectricTestRunner.class)
public class ArticleForwardingTest {

	/**
	 * Runs once for the class, while each test starts AppServer itself.
	 */
	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	// the article page; each item of the share sheet fetches API/Forward.aspx and shares the server's
	// title, intro and url to WeChat friends, then to moments
	@Test
	public void shareSheetSharesTheArticle() throws Exception {
		AppServer.start();
		Device.signIn();
		ArticleForwarding activity = Robolectric.buildActivity(ArticleForwarding.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleForwarding.class).putExtra("forwardid", "3001")).setup().get();
		assertEquals("http://www.portal.example/member/Forward.aspx?action=looker&forwardid=3001&token=7f3a9c1e5b",
				shadowOf((WebView) activity.findViewById(R.id.articleforwarding_wv)).getLastLoadedUrl());
		String[] platforms = {"Wechat", "WechatMoments"};
		// Item 0 of the sheet's content layout goes with Wechat and item 1 with WechatMoments; the
		// sheet is opened again each round and the latest dialog is read, so each click lands on
		// the current sheet.
		for (int item = 0; item < 2; item++) {
			activity.findViewById(R.id.articleforwarding_share).performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(item).performClick();
			// The share needs the Forward answer from the pool; settle waits for it and runs the
			// main looper, so the log entry exists before it is read.
			Device.settle();
			// Entries under the tag pile up in order, so entry number item is this round's share.
			String shared = ShadowLog.getLogsForTag("ShareSDK").get(item).msg;
			assertTrue(shared, shared.startsWith("stand-in: share to " + platforms[item] + " {"));
			assertTrue(shared, shared.contains("title=春季踏青好去处") && shared.contains("text=十个适合周末出游的地方")
					&& shared.contains("url=http://www.portal.example/member/Forward.aspx?action=looker&forwardid=3001"));
		}
	}
}
