/*
 * Exercises DownloadAppTask both through Testactivity's download screen and directly. The task
 * fetches a file from the server, writes it under the external storage app folder and updates
 * notification 1 as it goes. It starts an install activity only when the file arrived whole. The
 * tests poll the main looper with Device.waitFor until the install intent or the final
 * notification text appears, then inspect the file, the intent and the notification. Two extra
 * contexts on StubHost serve a chunked file and a truncated one.
 */
package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;
import standin.StubHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppTaskTest {

	@AfterClass
	public static void stopHost() {
		StubHost.stop();
	}

	// an app that is not installed is downloaded to /app/dmqb_<name>.apk with a progress notification, then installed
	@Test
	public void downloadsTheAppAndAsksToInstallIt() throws Exception {
		AppServer.start();
		Device.signIn();
		// Opening the download screen for app 2002 starts the download, and the toast shows at
		// once, before any byte arrives.
		Testactivity activity = TestactivityTest.open("download", "2002");
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
		// The download runs in the background; waitFor idles the main looper until the install
		// intent has been posted, or 5 s have passed.
		Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "app/dmqb_快乐拼图.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		String file = new String(Files.readAllBytes(apk.toPath()), "UTF-8");
		// The served file starts with the package and name line and has at least 4000 characters,
		// so a partial write fails here.
		assertTrue(file.length() >= 4000 && file.startsWith("com.trial.pintu 快乐拼图\n"));

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is the single progress notification. When the download is done, its text
		// is the app name, two spaces and the done suffix, and its content intent opens the same
		// file.
		Notification progress = shadowOf(manager).getNotification(1);
		assertEquals("文件下载", progress.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快乐拼图  下载完成", progress.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(apk.getPath(), shadowOf(progress.contentIntent).getSavedIntent().getData().getPath());
	}

	// a file sent without its length is installed once whole; one that breaks off is reported and not installed
	@Test
	public void onlyAWholeFileIsInstalled() throws Exception {
		StubHost.get().createContext("/nolength.apk", ex -> {
			// Length 0 makes the JDK HTTP server use chunked transfer, so the client gets no
			// Content-Length and has to read to the end of the stream.
			ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
			ex.getResponseBody().write(new byte[3000]);
			ex.getResponseBody().flush();
			// Because of the pause between the halves, a reader that stopped at the first gap
			// would keep only 3000 of the 6000 bytes.
			sleep(1500);
			ex.getResponseBody().write(new byte[3000]);
			ex.close();
		});
		StubHost.get().createContext("/broken.apk", ex -> {
			// Declaring 6000 bytes but writing 3000 makes the stream end early; the test expects
			// that to count as a failed download.
			ex.sendResponseHeaders(200, 6000);
			ex.getResponseBody().write(new byte[3000]);
			ex.close(); // the connection ends 3000 bytes short
		});
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new DownloadAppTask(app, "whole", "com.demo.whole", null).execute("http://www.trialapp.example/nolength.apk");
		Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// 6000 bytes on disk means both chunks were kept, including the one sent after the pause.
		assertEquals(6000, new File(install.getData().getPath()).length());

		new DownloadAppTask(app, "broken", "com.demo.broken", null).execute("http://www.trialapp.example/broken.apk");
		// The test waits for the failure text and not for an activity, since a failed download
		// starts none.
		Device.waitFor(() -> "broken  下载失败".equals(progressText(manager)));
		assertEquals("broken  下载失败", progressText(manager)); // not a progress that never ends
		// The whole file's install intent was taken above, so null here means the broken download
		// started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static String progressText(NotificationManager manager) {
		Notification progress = shadowOf(manager).getNotification(1);
		// A notification that was never posted reads as null, so waitFor can poll before the task
		// has begun.
		return progress == null ? null : progress.extras.getString(Notification.EXTRA_TEXT);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
