/*
 * Walks the app screen by screen under Robolectric and prints what each one shows. start picks a
 * launcher activity from the manifest, then calls show up to ten times. Each call builds the
 * activity from the intent returned by the previous call, and the walk stops once none is
 * returned. show waits in settle for the shared MainActivity.threadPool, prints the visible views,
 * new toasts and started intents, saves a screenshot, and returns the last intent aimed at this
 * app's own package. toastsSeen carries across screens, so each toast is printed once.
 */
package flps.shiwanmao.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;
import standin.StubHost;

/**
 * Starts the app under Robolectric as a user would: launches the manifest's launcher activity,
 * follows the screens of the app that it opens, and prints what the user sees on each (texts,
 * toasts, started intents), with a screenshot per screen in target/screenshots/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Index into the application's list of shown toasts; every toast below it was already printed
	 * for an earlier screen.
	 */
	private int toastsSeen;

	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	@Test
	public void start() throws Exception {
		AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<String> launchers = new ArrayList<String>();
		// Collects every activity in this package that answers MAIN/LAUNCHER. The choice among
		// them is made in manifest order from the package info below.
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
			launchers.add(info.activityInfo.name);
		}
		// the manifest's first launcher entry, or the one that -Dstart.activity=Name names
		String wanted = System.getProperty("start.activity");
		Intent next = null;
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// The check next == null keeps the first match in manifest order. With
			// -Dstart.activity=Main, only a name ending in .Main is taken, so a fragment such as
			// ain matches nothing.
			if (next == null && launchers.contains(info.name) && (wanted == null || info.name.endsWith("." + wanted))) {
				next = new Intent(launch).setClassName(app, info.name);
			}
		}
		System.out.println("launcher entries: " + launchers + ", starting " + next.getComponent().getShortClassName());
		// At most ten screens are followed, so two screens that open each other cannot loop
		// forever.
		for (int screen = 1; next != null && screen <= 10; screen++) {
			next = show(screen, next);
		}
	}

	private Intent show(int screen, Intent intent) throws Exception {
		// The class must extend Activity, otherwise asSubclass throws ClassCastException.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		System.out.println("== screen " + screen + ": " + cls.getSimpleName() + (activity.isFinishing() ? " (finishes)" : ""));
		print(activity.getWindow().getDecorView(), "   ");
		List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
		// getShownToasts keeps every toast of the run, so only those at or past toastsSeen are new
		// on this screen.
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("   toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		}
		Intent follow = null;
		// Each started service is taken off the shadow's queue and printed; services are never
		// followed.
		for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null;) {
			System.out.println("   starts service: " + service.getComponent().getShortClassName() + " " + service.getExtras());
		}
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			ComponentName target = started.getComponent();
			// Only an intent with an explicit component in this app's package counts as a next
			// screen, and if several are started the last one wins. Any other intent, such as one
			// for a browser, is only printed with its action and data.
			if (target != null && target.getPackageName().equals(activity.getPackageName())) {
				System.out.println("   opens screen: " + target.getShortClassName() + " " + started.getExtras());
				follow = started;
			} else {
				System.out.println("   starts: " + started.getAction() + " " + started.getData());
			}
		}
		screenshot(activity, String.format("%02d-%s.png", screen, cls.getSimpleName()));
		return follow;
	}

	// Runs the main looper until the app's background requests are done.
	private void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) MainActivity.threadPool;
		// Polls at most 100 times with 50 ms sleeps, about five seconds, then carries on even if
		// work is still running.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Both the active count and the queue must be empty, since a queued task has no active
			// thread yet.
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
				break;
			}
			Thread.sleep(50);
		}
		// One more idle lets callbacks posted by the last finished task reach the views before
		// they are printed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void print(View view, String indent) {
		// An invisible view hides its whole subtree, so its children are not visited either.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// At most one label is printed per view, in this branch order. A TextView with empty text
		// prints nothing, and a ViewGroup still has its children visited below.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println(indent + "image: " + view.getContentDescription());
		} else if (view instanceof ProgressBar) {
			System.out.println(indent + "loading indicator");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, …) keeps createBitmap from getting a zero size, which it rejects, when the
		// decor view was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots", name);
		// mkdirs creates target/screenshots on first use. Names start with the two-digit screen
		// number, so the files sort in visiting order, e.g. 03-MainActivity.png.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: " + file.getPath());
	}
}
