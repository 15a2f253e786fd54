package flps.shiwanmao.cn;

import static org.junit.Assert.assertEquals;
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

	// A7: an app that is not installed is downloaded to /app/dmqb_<name>.apk with a progress notification, then installed
	@Test
	public void downloadsTheAppAndAsksToInstallIt() throws Exception {
		AppServer.start();
		Device.signIn();
		Testactivity activity = TestactivityTest.open("download", "2002");
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
		Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "app/dmqb_快乐拼图.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		String file = new String(Files.readAllBytes(apk.toPath()), "UTF-8");
		assertTrue(file.length() >= 4000 && file.startsWith("com.trial.pintu 快乐拼图\n"));

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification progress = shadowOf(manager).getNotification(1);
		assertEquals("文件下载", progress.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快乐拼图  下载完成", progress.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(apk.getPath(), shadowOf(progress.contentIntent).getSavedIntent().getData().getPath());
	}
}
