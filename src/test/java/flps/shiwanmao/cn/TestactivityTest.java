package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.example.utils.ShareUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubHost;

@RunWith(RobolectricTestRunner.class)
public class TestactivityTest {

	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	// A6: MainActivity's download link asks app.aspx for the app, starts the trial timer and opens the app
	@Test
	public void downloadRouteAsksForTheAppAndStartsIt() throws Exception {
		final List<String> posted = new CopyOnWriteArrayList<String>();
		StubHost.get().createContext("/api/app.aspx", ex -> {
			posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{\"success\":\"true\",\"package\":\"com.demo.game\",\"time\":\"60\",\"thumb\":\"/t.png\",\"appkey\":\"k1\",\"url\":\"\",\"appname\":\"game\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName game = new ComponentName("com.demo.game", "com.demo.game.Main");
		shadowOf(pm).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(game, launcher);
		new ShareUtil(RuntimeEnvironment.getApplication()).SetContent("userid", "7");

		Testactivity activity = Robolectric.buildActivity(Testactivity.class, new Intent(RuntimeEnvironment.getApplication(), Testactivity.class)
				.putExtra("appID", "9").putExtra("type_text", "download")).setup().get();
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[action=start&appID=9&memberid=7]", posted.toString());
		assertEquals("60", shadowOf(activity).getNextStartedService().getStringExtra("mtime"));
		assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());
	}
}
