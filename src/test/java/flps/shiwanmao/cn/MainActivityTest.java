/*
 * Tests MainActivity both as the launcher and as the entry point for deep links. On start it
 * starts MyService and, depending on the stored sign-in, either forwards to RegisterActivity or
 * opens the member page and asks the server for its version through the thread pool. A zwjz
 * openwith link is routed by its type query parameter to one screen with one extra. The
 * equal-version case points the server at a rewritten copy of its data file through the
 * appserver.data system property.
 */
package flps.shiwanmao.cn;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.example.utils.ShareUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.AppServer;
import standin.StubHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	// the start starts MyService and sends a signed-out user to RegisterActivity
	@Test
	public void signedOutStartOpensRegister() {
		// With no sign-in stored, the register screen gets From set to app and MainActivity
		// finishes itself.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("app", next.getStringExtra("From"));
		assertEquals(true, activity.isFinishing());
	}

	// signed in: the member page opens in the browser; the server's other version opens updateVersion,
	// whose button opens its deposit address; an equal version opens nothing
	@Test
	public void signedInStartChecksTheVersion() throws Exception {
		AppServer.start();
		Device.signIn();
		ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
		// settle waits for the version request on MainActivity.threadPool and runs the looper, so
		// its answer has started updateVersion before the intents are read.
		Device.settle();
		Intent update = main.getNextStartedActivity();
		assertEquals(updateVersion.class.getName(), update.getComponent().getClassName());
		assertEquals("http://www.taskhub.example/Member/index.aspx?token=7f3a9c1e5b", main.getNextStartedActivity().getDataString());
		updateVersion dialog = Robolectric.buildActivity(updateVersion.class, update).setup().get();
		dialog.findViewById(R.id.btnOK).performClick();
		// The update screen's button opens the download address the server sent, and the screen
		// closes itself.
		assertEquals("http://www.trialapp.example/download/shiwanmao_1.1.apk", shadowOf(dialog).getNextStartedActivity().getDataString());
		assertTrue(dialog.isFinishing());

		Path same = Files.createTempFile("appserver", ".json");
		// Replacing the quoted 1.1 in a copy of the data file makes the server report 1.0, which
		// counts as an equal version, so only the member page should open.
		Files.write(same, new String(Files.readAllBytes(Paths.get("stubs/appserver.json")), UTF_8).replace("\"1.1\"", "\"1.0\"").getBytes(UTF_8));
		// The property is cleared in finally, so later tests go back to the default data file.
		System.setProperty("appserver.data", same.toString());
		try {
			ShadowActivity again = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
			Device.settle();
			assertEquals(Intent.ACTION_VIEW, again.getNextStartedActivity().getAction());
			// Nothing else started: the equal version brought no update screen.
			assertNull(again.getNextStartedActivity());
		} finally {
			System.clearProperty("appserver.data");
		}
	}

	// signed out, a link stays put; signed in, each link type opens its screen with its extra
	@Test
	public void deepLinksOpenTheirScreens() {
		// With the host stopped the version request has no server, so only the link's own intent
		// shows up.
		StubHost.stop(); // no version answer here
		// While signed out the link is ignored: nothing starts and MainActivity stays open.
		MainActivity signedOut = link("type=app&name=game");
		assertNull(shadowOf(signedOut).getNextStartedActivity());
		assertFalse(signedOut.isFinishing());

		ShareUtil shareUtil = Device.signIn();
		// Each row holds the query, the target class's simple name, the extra key and the expected
		// value; percent-encoded values must arrive decoded.
		String[][] links = {{"type=register&parentid=42", "RegisterActivity", "parentID", "42"},
				{"type=app&name=game", "StartTask", "typeName", "game"},
				{"type=share&url=http%3A%2F%2Fwww.portal.example%2Fa", "Share_Main", "SiteUrl", "http://www.portal.example/a"},
				{"type=download&appid=2001", "Testactivity", "appID", "2001"},
				{"type=exclus&appkey=a2002k", "Testactivity", "type_text", "exclus"},
				{"type=forward&forwardid=3001", "ArticleForwarding", "forwardid", "3001"}};
		for (String[] l : links) {
			MainActivity activity = link(l[0]);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(l[0], "flps.shiwanmao.cn." + l[1], next.getComponent().getClassName());
			assertEquals(l[0], l[3], next.getStringExtra(l[2]));
			assertTrue(activity.isFinishing());
		}
		// Besides the screens, the register link stored parentID and the exclus link stored
		// appKey1 in ShareUtil.
		assertEquals("42", shareUtil.GetContent("parentID"));
		assertEquals("a2002k", shareUtil.GetContent("appKey1"));

		// Drains the services started by earlier activities, so the next two starts come from the
		// http link alone.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		// The http link is expected to start MyService twice and then finish without opening a
		// screen.
		MainActivity http = link("type=http");
		assertEquals(MyService.class.getName(), shadowOf(http).getNextStartedService().getComponent().getClassName());
		assertEquals(MyService.class.getName(), shadowOf(http).getNextStartedService().getComponent().getClassName());
		assertTrue(http.isFinishing());
	}

	private static MainActivity link(String query) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zwjz://portal/openwith?" + query))).setup().get();
	}
}
