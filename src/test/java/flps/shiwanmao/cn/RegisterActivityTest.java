/*
 * Drives RegisterActivity under Robolectric and fires its page's WebViewClient.onPageStarted by
 * hand with chosen URLs. The activity is built with a parentID extra, and its WebView is found as
 * the first child of register_layout. What the activity stored is read back through a ShareUtil
 * made on that same activity.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.utils.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	// the page a sign-in goes to carries userid and token; they are stored and MainActivity opens
	@Test
	public void storesTheSignInFromThePageUrl() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("parentID", "42")).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.register_layout)).getChildAt(0);
		// The parentID of 42 from the intent has to reach the query of the register page that the
		// WebView loads first.
		assertEquals("http://www.taskhub.example/Member/Register.aspx?parentID=42", shadowOf(page).getLastLoadedUrl());
		ShareUtil shareUtil = new ShareUtil(activity);

		// A URL with an empty token must store nothing and leave the activity open; the later
		// assertions rely on no token having been stored here.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://www.taskhub.example/Member/Register.aspx?token=", null);
		assertNull(shareUtil.GetContent("token"));
		assertFalse(activity.isFinishing());

		// With userid=7 and token=abc, both values must be in storage, MainActivity must be the
		// next started activity, and this activity must be finishing.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://www.taskhub.example/Member/index.aspx?userid=7&token=abc", null);
		assertEquals("7", shareUtil.GetContent("userid"));
		assertEquals("abc", shareUtil.GetContent("token"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
