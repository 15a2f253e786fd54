/*
 * Three Robolectric checks of small screens: Share_Main with a SiteUrl extra, StartTask with a
 * typeName extra, and MyGMScoreCallBack fed a score result. The share check reads back the
 * messages that Platform.share logs under the tag ShareSDK. The score check idles the main looper
 * before reading the toast.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	// Share_Main shows SiteUrl and shares it, under the page's title, to WeChat friends and to moments
	@Test
	public void shareMainSharesThePage() {
		Share_Main activity = Robolectric.buildActivity(Share_Main.class, new Intent(RuntimeEnvironment.getApplication(), Share_Main.class)
				.putExtra("SiteUrl", "http://www.taskhub.example/Member/Register.aspx?parentID=10001")).setup().get();
		WebView page = activity.findViewById(R.id.share_main_webview);
		assertEquals("http://www.taskhub.example/Member/Register.aspx?parentID=10001", shadowOf(page).getLastLoadedUrl());
		// Friends is clicked before moments, so log entry 0 must be the Wechat share and entry 1
		// the WechatMoments share, matching the order of platforms below.
		activity.findViewById(R.id.share_wchatfriend).performClick();
		activity.findViewById(R.id.share_wchat).performClick();
		String[] platforms = {"Wechat", "WechatMoments"};
		for (int i = 0; i < 2; i++) {
			String shared = ShadowLog.getLogsForTag("ShareSDK").get(i).msg;
			// Each log line prints the ShareParams map, so title and url appear as key=value
			// pairs. The title is whatever the page reports after loading.
			assertTrue(shared, shared.startsWith("stand-in: share to " + platforms[i] + " {") && shared.contains("title=" + page.getTitle())
					&& shared.contains("url=http://www.taskhub.example/Member/Register.aspx?parentID=10001"));
		}
	}

	// StartTask opens the task page of its type for the member, with the JS bridge
	@Test
	public void startTaskOpensTheTaskPage() {
		// Signing in comes first because the expected task URL carries a token value.
		Device.signIn();
		StartTask activity = Robolectric.buildActivity(StartTask.class, new Intent(RuntimeEnvironment.getApplication(), StartTask.class)
				.putExtra("typeName", "试玩任务")).setup().get();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
		// The whole URL is compared, so host, path, parameter order and encoding all have to
		// match.
		assertEquals("http://www.portal.example/member/Task.aspx?type=%E8%AF%95%E7%8E%A9%E4%BB%BB%E5%8A%A1&token=7f3a9c1e5b",
				shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getJavascriptInterface("DmqbWebView") instanceof JsInterface);
	}

	// a score result of two tasks shows both through SysApplication's handler
	@Test
	public void scoreCallbackShowsEveryTask() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new MyGMScoreCallBack().onSuccess(activity, "[{\"title\":\"星空记账\",\"score\":\"10\",\"order\":\"A1\"},"
				+ "{\"title\":\"快乐拼图\",\"score\":\"20\",\"order\":\"A2\"}]");
		// Without idling the main looper, the toast posted through the handler would not be shown
		// yet.
		shadowOf(Looper.getMainLooper()).idle();
		// Both items go into one toast, each as title, score and order followed by a newline, in
		// array order.
		assertEquals("星空记账任务完成,获得积分:10订单号：A1\n快乐拼图任务完成,获得积分:20订单号：A2\n", ShadowToast.getTextOfLatestToast());
	}
}
