package flps.shiwanmao.cn;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.example.utils.ShareUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the device around the app's jobs (a signed-in member, installed apps, the main looper). */
final class Device {
	private Device() {
	}

	// member 10001 of stubs/appserver.json, as RegisterActivity stores a sign-in
	static ShareUtil signIn() {
		ShareUtil shareUtil = new ShareUtil(RuntimeEnvironment.getApplication());
		shareUtil.SetContent("userid", "10001");
		shareUtil.SetContent("token", "7f3a9c1e5b");
		return shareUtil;
	}

	// an installed app with a launcher activity
	static ComponentName install(String pkg) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
		return main;
	}

	// runs the main looper, to which background requests post their answers, until done holds (5 s at most)
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// runs the main looper once every request that the app's pool (5 threads) was given has posted its answer:
	// five tasks that wait for each other run together only when nothing else is left in the pool
	static void settle() throws InterruptedException {
		CountDownLatch all = new CountDownLatch(5);
		for (int i = 0; i < 5; i++) {
			MainActivity.threadPool.execute(() -> {
				all.countDown();
				try {
					all.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			});
		}
		all.await(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
