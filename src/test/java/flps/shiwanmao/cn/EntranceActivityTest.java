/*
 * Checks EntranceActivity, the signed-in member portal. Its WebView loads the member page with the
 * stored token and exposes a JsInterface bridge. Its WebViewClient sends zwjz links to other
 * screens and keeps only portal links in the WebView, and its chrome client hands file inputs to a
 * chooser. The error view and the page swap on load errors and reloads, and the back key walks the
 * WebView history before a press-twice-to-exit. Each test builds a fresh activity through open.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {
	private EntranceActivity activity;
	private WebView portal;

	/**
	 * Signs in before the activity is built, so the token that signIn stores can be part of the
	 * URL loaded during setup.
	 */
	private ShadowWebView open() {
		Device.signIn();
		activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
		portal = activity.findViewById(R.id.entrance_wv);
		return shadowOf(portal);
	}

	// the portal page with the JS bridge; each zwjz link kind opens its screen, other links stay in the portal,
	// an http download goes to the browser
	@Test
	public void portalLinksOpenTheirScreens() throws Exception {
		ShadowWebView page = open();
		assertEquals("http://www.app-portal.example/Member/index.aspx?token=7f3a9c1e5b", page.getLastLoadedUrl());
		assertTrue(page.getJavascriptInterface("DmqbWebView") instanceof JsInterface);
		for (String call : new String[] {"StartTask", "OpenApp", "ExclusOpenApp", "SubmitTask", "ExclusSubmitTask"}) { // a WebView (target 17+) lets the page call only annotated methods
			assertTrue(call, JsInterface.class.getMethod(call, String.class).isAnnotationPresent(JavascriptInterface.class));
		}
		WebViewClient client = page.getWebViewClient();
		ShadowActivity screens = shadowOf(activity);
		// The url parameter is percent-encoded; the expected SiteUrl shows that the activity
		// decodes it before passing it on.
		client.shouldOverrideUrlLoading(portal, "zwjz://portal/openwith?type=share&url=http%3A%2F%2Fwww.taskhub.example%2FMember%2FRegister.aspx%3FparentID%3D10001");
		assertEquals("http://www.taskhub.example/Member/Register.aspx?parentID=10001", screens.getNextStartedActivity().getStringExtra("SiteUrl"));
		client.shouldOverrideUrlLoading(portal, "zwjz://portal/openwith?type=forward&forwardid=3002");
		assertEquals("3002", screens.getNextStartedActivity().getStringExtra("forwardid"));
		// The name is UTF-8 percent-encoded, and the typeName extra must arrive decoded.
		client.shouldOverrideUrlLoading(portal, "zwjz://portal/openwith?type=app&name=%E8%AF%95%E7%8E%A9%E4%BB%BB%E5%8A%A1");
		Intent task = screens.getNextStartedActivity();
		assertEquals(StartTask.class.getName(), task.getComponent().getClassName());
		assertEquals("试玩任务", task.getStringExtra("typeName"));
		// A portal link starts no screen and is loaded in the WebView itself.
		client.shouldOverrideUrlLoading(portal, "http://www.app-portal.example/member/Task.aspx?type=x");
		assertNull(screens.getNextStartedActivity());
		assertEquals("http://www.app-portal.example/member/Task.aspx?type=x", page.getLastLoadedUrl());
		client.shouldOverrideUrlLoading(portal, "http://www.elsewhere.example/news.html"); // a foreign page gets no bridge
		assertEquals("http://www.elsewhere.example/news.html", screens.getNextStartedActivity().getDataString());
		// The portal page is still the last one loaded, because the foreign link went out as an
		// ACTION_VIEW intent instead.
		assertEquals("http://www.app-portal.example/member/Task.aspx?type=x", page.getLastLoadedUrl());

		// Only the URL matters to the listener here: user agent, disposition and mime type are
		// empty, and 4000 is the content length.
		page.getDownloadListener().onDownloadStart("http://www.trialapp.example/download/jizhang.apk", "", "", "", 4000);
		Intent browser = screens.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.trialapp.example/download/jizhang.apk", browser.getDataString());
	}

	// a file input of the page opens the chooser, and the picked file goes back to the page
	@Test
	public void fileInputGetsThePickedFile() {
		open();
		Uri[][] picked = new Uri[1][];
		// The callback keeps whatever the page would receive, so the result can be read after the
		// activity has handled it.
		shadowOf(portal).getWebChromeClient().onShowFileChooser(portal, uris -> picked[0] = uris, null);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The activity starts a chooser that wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri photo = Uri.parse("content://media/external/images/1");
		// receiveResult sends the picked Uri through onActivityResult to the pending callback,
		// which must get a one-element array.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		assertArrayEquals(new Uri[] {photo}, picked[0]);
	}

	// the loading indicator until the page is done; an error shows the error view, the reload button the page again
	@Test
	public void errorShowsTheErrorView() throws Exception {
		WebViewClient client = open().getWebViewClient();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.monIndicator).getVisibility());
		// The error arrives before onPageFinished. The finish step then hides the indicator and,
		// because an error was seen, shows the error view in place of the WebView.
		client.onReceivedError(portal, WebViewClient.ERROR_CONNECT, "", "");
		client.onPageFinished(portal, "");
		assertEquals(View.GONE, activity.findViewById(R.id.monIndicator).getVisibility());
		assertEquals(View.GONE, portal.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.entrance_error).getVisibility());

		View reload = activity.findViewById(R.id.entrance_rload);
		// The reload view is a CustomView that reacts only to touches inside its private rect, so
		// the test reads that rect by reflection and taps its centre.
		Field button = CustomView.class.getDeclaredField("rect");
		button.setAccessible(true);
		Rect at = (Rect) button.get(reload);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap on the button
			// A tap is a DOWN followed by an UP, and the view must consume both.
			assertTrue(reload.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.centerX(), at.centerY(), 0)));
		}
		assertEquals(1, shadowOf(portal).getReloadInvocations());
		// A finish with no new error puts the WebView back and hides the error view, so the error
		// state does not outlive the reload.
		client.onPageFinished(portal, "");
		assertEquals(View.VISIBLE, portal.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.entrance_error).getVisibility());
	}

	// back goes back in the portal; with no page left it leaves only on the second press
	@Test
	public void backLeavesOnTheSecondPress() {
		ShadowWebView page = open();
		// Two history entries let the first back press go back inside the WebView instead of
		// counting as an exit press.
		page.pushEntryToHistory("http://www.app-portal.example/Member/index.aspx?token=7f3a9c1e5b");
		page.pushEntryToHistory("http://www.app-portal.example/member/Task.aspx?type=x");
		back();
		assertEquals(1, page.getGoBackInvocations());
		assertNull(ShadowToast.getLatestToast());
		// This press finds no page left, so it only shows the exit toast and starts nothing.
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The third press calls System.exit(0). A SecurityManager that refuses exit turns the call
		// into an exception, so the JVM running the tests keeps going, and the previous manager is
		// put back in finally.
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back();
			fail("stays");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		// The home intent was started before the exit call was made.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
