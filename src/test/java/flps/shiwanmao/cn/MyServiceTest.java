package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.utils.ShareUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	// runtime counts down each second only while the tried app is in the foreground, and stops at 0
	@Test
	public void countsDownOnlyWhileTheAppIsInFront() {
		Context app = RuntimeEnvironment.getApplication();
		ShareUtil shareUtil = new ShareUtil(app);
		shareUtil.SetContent("package", "com.demo.game");
		ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
		ServiceController<MyService> service = Robolectric.buildService(MyService.class,
				new Intent(app, MyService.class).putExtra("mtime", "5")).create().startCommand(0, 1);
		tick(2); // events below are stamped a moment ago, by the wall clock that the service reads
		assertEquals("5", shareUtil.GetContent("runtime"));
		usage.addEvent("com.demo.game", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
		tick(3);
		assertEquals("2", shareUtil.GetContent("runtime"));
		usage.addEvent("com.demo.game", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_BACKGROUND);
		tick(2);
		assertEquals("2", shareUtil.GetContent("runtime"));
		usage.addEvent("com.demo.game", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
		tick(5);
		assertEquals("0", shareUtil.GetContent("runtime"));
		service.destroy();
	}

	private static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
