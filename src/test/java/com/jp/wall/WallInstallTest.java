/*
 * Runs the install flow end to end against the AdServer. Ads are started through
 * JavaScriptCallBack.installApp, then downloaded, reported, tracked while in use and credited; the
 * results are read back from the daos, Robolectric shadows and the wall page the server serves.
 * setUp restarts the server, resets WallTask's static state, runs init and waits for its startup
 * before creating the service, so each test begins registered with an empty task queue. Installs
 * are simulated by adding a package and its launcher activity to the shadow package manager, and
 * time of use by UsageStatsManager events. Background work posts to the main looper, which await
 * drives until a condition holds.
 */
package com.jp.wall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.jp.wall.core.AppContext;
import com.jp.wall.core.download.engine.Downloader;
import com.jp.wall.data.ApkFileDao;
import com.jp.wall.data.CheckinLog;
import com.jp.wall.data.CheckinLogDao;
import com.jp.wall.data.DatabaseHelper;
import com.jp.wall.data.DownloadLogDao;
import com.jp.wall.data.InstallLogDao;
import com.jp.wall.data.TaskRecord;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.request.UrlBuilder;
import com.jp.wall.task.NotificationHelper;
import com.jp.wall.task.TaskLauncher;
import com.jp.wall.task2.WallTask;
import com.jp.wall.util.DownloadDirs;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AdServer;
import standin.StubHost;

/** Installing ads against the ad server's stand-in, tracking them and the reports. */
@RunWith(RobolectricTestRunner.class)
public class WallInstallTest {
	/**
	 * FRUIT is the package of ad 1001 and WEATHER that of ad 1002 on the server.
	 */
	private static final String FRUIT = "com.example.ads.fruit", WEATHER = "com.example.ads.weather";
	/**
	 * Each listener call as its method name followed by Arrays.toString of its arguments.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Application app;
	private AppSDKWallService service;

	@Before
	public void setUp() throws Exception {
		// Stopping first drops whatever server state earlier tests left, and a restarted server no
		// longer knows the device, so init has to register it again.
		StubHost.stop();
		AdServer.start();
		app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().setContext(app);
		// WallTask keeps static state across tests, so it is reset here for init's startup to run
		// instead of being skipped or queued.
		WallTask.setFinished(false);
		WallTask.setQueueHead(null);
		// A dynamic proxy stands in for the listener, recording every method called on it.
		AppSDKWallLoader.getInstance(app).init("p1001", "s3cr3t-p1001", "u1", (AppSDKWallListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { AppSDKWallListener.class },
				(proxy, method, args) -> events.add(method.getName() + Arrays.toString(args))));
		// The service is only created once startup has finished, so nothing it sends runs before
		// registration.
		await(WallTask::isFinished);
		service = Robolectric.buildService(AppSDKWallService.class).create().get();
	}

	@AfterClass
	public static void stopServer() {
		StubHost.stop();
	}

	/**
	 * Runs at most 1000 rounds of 10 ms, then fails the test if the condition still does not hold.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static byte[] fetch(String url) throws Exception {
		return new URL(url).openStream().readAllBytes();
	}

	/** The wall page, which marks each ad that the server has a report of. */
	private static String wallPage() throws Exception {
		// The wall page's URL comes from UrlBuilder, and the page text is decoded as UTF-8.
		return new String(fetch(new UrlBuilder().getUrl()), "UTF-8");
	}

	private Notification notification(String packageName) {
		// Notifications are looked up by the package name's hashCode.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(packageName.hashCode());
	}

	private JavaScriptCallBack wall() {
		// A fresh activity and WebView for each call, so no page state carries over between calls.
		return new JavaScriptCallBack(new WebView(Robolectric.buildActivity(Activity.class).create().get()));
	}

	@Test
	public void installingAdsByIdDownloadsThemAndReportsTheDownloads() throws Exception {
		wall().installApp("1001");
		wall().installApp("1002");
		ApkFileDao dao = new ApkFileDao(app);
		// The wait ends once the weather download has completed and no download report is left
		// waiting to be resent.
		await(() -> dao.queryCompletedByPackageName(WEATHER).size() == 1 && new DownloadLogDao(app).loadFailed().isEmpty());

		List<Uri> installers = new ArrayList<Uri>();
		// Each started activity must be an installer intent for an APK; its data is collected to
		// be matched against the downloaded files below.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			assertEquals("application/vnd.android.package-archive", started.getType());
			installers.add(started.getData());
		}
		for (String id : new String[] { "1001", "1002" }) {
			String pkg = id.equals("1001") ? FRUIT : WEATHER;
			DownloadInfo info = (DownloadInfo) dao.queryCompletedByPackageName(pkg).get(0);
			File apk = new File(DownloadDirs.getDownloadDir(), info.getFileName());
			// The saved file must be byte for byte what the server serves for that ad id.
			assertArrayEquals(fetch("http://ads.example/sv4/apk/" + id + ".apk"), java.nio.file.Files.readAllBytes(apk.toPath()));
			Notification done = notification(pkg);
			assertEquals("下载完成，点击安装", done.extras.getString(Notification.EXTRA_TEXT));
			assertNotNull(done.contentIntent);
			// Each downloaded file accounts for exactly one installer intent; the list being empty
			// afterwards rules out extra installers.
			assertTrue(installers.remove(Uri.fromFile(apk)));
		}
		assertTrue(installers.isEmpty());
		// Splitting on the downloaded mark counts the marks as pieces minus one, and both ads must
		// carry it.
		assertEquals(2, wallPage().split("\\[已下载]").length - 1);
	}

	/**
	 * Makes the package look installed and launchable: it is added to the package manager, and its
	 * main activity is resolved for a launcher intent.
	 */
	private void installed(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = packageName;
		main.activityInfo.name = packageName + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), main);
	}

	@Test
	public void anInstalledAdOpensAndEnoughUseCreditsItsPoints() throws Exception {
		installed(FRUIT);
		wall().installApp("1001");
		await(() -> service.getRecords().size() == 1);
		assertEquals(FRUIT, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertNull(new ApkFileDao(app).queryOneByPackageName(FRUIT));

		TaskRecord record = (TaskRecord) service.getRecords().getFirst();
		long start = System.currentTimeMillis() - 120000;
		// Moves the tracking start back 120 s so that usage events can be placed inside the
		// tracked period.
		record.startTime = new Date(start);
		UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
		shadowOf(usage).addEvent(FRUIT, start + 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		shadowOf(usage).addEvent(FRUIT, start + 40000, UsageEvents.Event.MOVE_TO_BACKGROUND);
		TaskLauncher tick = new TaskLauncher(service, record.apkInfo);
		// Foreground from +1 s to +40 s counts 39 s, below the 60 s the ad requires, so the record
		// stays.
		tick.run(); // 39 s of the ad's 60
		assertEquals(1, service.getRecords().size());
		// A foreground event at +90 s with no background event after it counts until now, about 30
		// s more, which brings the total to about 69 s and past 60.
		shadowOf(usage).addEvent(FRUIT, start + 90000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		tick.run();
		assertTrue(service.getRecords().isEmpty());
		// The check-in row is only cleared once the server has accepted it.
		await(() -> new CheckinLogDao(app).loadFailed().isEmpty());

		AppSDKWallLoader.getInstance(app).checkPoints();
		// The credited points show up in the next checkPoints callback.
		await(() -> events.contains("onSDKCheckPoints[金币, 150]"));
		assertTrue(wallPage().contains("[已完成]"));
	}

	/** The weather ad, downloaded from the wall (120 s of use earn it) and now installed. */
	private DownloadInfo weatherInstalled() {
		DownloadInfo info = new DownloadInfo();
		info.setTaskKey(WEATHER);
		info.setCpaEncodeStr(WEATHER);
		info.setDownAppid("1002");
		info.setDownAppidEncode("1002");
		info.setUsedMinSeconds(120);
		info.setCompleted(true);
		new ApkFileDao(app).insert(info);
		installed(WEATHER);
		return info;
	}

	@Test
	public void aPackageAddedBroadcastReportsTheInstallAndCleansUp() throws Exception {
		DownloadInfo info = weatherInstalled();
		File apk = new File(DownloadDirs.getDownloadDir(), info.getFileName());
		// An apk file and a notification are set up so the test can show that the install
		// broadcast removes both.
		assertTrue(apk.createNewFile());
		NotificationHelper.showIntentNotification(app, info.computeHash(), android.R.drawable.stat_sys_download_done, "t", "t", "t", null, 0);
		// Even though the package manager already lists the package, checkInstalled stays false
		// until the broadcast is handled.
		assertFalse(wall().checkInstalled(WEATHER));

		// One PACKAGE_ADDED broadcast deletes the apk file, reports the install, cancels the
		// notification, starts tracking the ad and marks it installed on the page.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WEATHER)));
		await(() -> !apk.exists());
		assertTrue(new InstallLogDao(app).loadFailed().isEmpty());
		assertNull(notification(WEATHER));
		assertEquals(WEATHER, ((TaskRecord) service.getRecords().getFirst()).apkInfo.getTaskKey());
		assertTrue(wallPage().contains("[已安装]"));
		assertTrue(wall().checkInstalled(WEATHER)); // the page sees the install

		// Removing the package drops its tracked record. The tipmsg broadcast, whose action is
		// prefixed with the host's package name, shows its toast extra.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + WEATHER)));
		app.sendBroadcast(new Intent(app.getPackageName() + ".android.intent.action.tipmsg").putExtra("toast", "提示"));
		await(() -> service.getRecords().isEmpty() && "提示".equals(ShadowToast.getTextOfLatestToast()));
	}

	// a service stopped and created again (stopIfIdle, then its last intent) tracks the ad alone
	@Test
	public void aTrackedAdIsCheckedInOnceAfterTheServiceIsCreatedAgain() throws Exception {
		DownloadInfo info = weatherInstalled();
		// The install broadcast starts tracking in the first service, and the wait covers the
		// install report being sent.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WEATHER)));
		await(() -> service.getRecords().size() == 1 && new InstallLogDao(app).loadFailed().isEmpty());
		service.onDestroy();
		AppSDKWallService again = Robolectric.buildService(AppSDKWallService.class).create().get();

		// Both instances' records are dated 5 minutes back, so each instance's timer would judge
		// the ad's use on its own.
		long start = System.currentTimeMillis() - 300000; // each instance's record, tracked these 5 minutes
		for (AppSDKWallService instance : new AppSDKWallService[] { service, again }) {
			for (Object record : instance.getRecords()) {
				((TaskRecord) record).startTime = new Date(start);
			}
		}
		UsageStatsManager usage = app.getSystemService(UsageStatsManager.class);
		shadowOf(usage).addEvent(WEATHER, start + 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		// Foreground from +1 s to +200 s counts 199 s, above the 120 s the ad requires.
		shadowOf(usage).addEvent(WEATHER, start + 200000, UsageEvents.Event.MOVE_TO_BACKGROUND);
		new TaskLauncher(service, info).run(); // the old instance's timer
		new TaskLauncher(again, info).run();
		CheckinLogDao checkins = new CheckinLogDao(app);
		// Both timers run, but only one check-in row results, so the ad is never reported twice.
		assertEquals(1, checkins.loadFailed().size());
		await(() -> checkins.loadFailed().isEmpty()); // sign.ads credited it
	}

	@Test
	public void aFailedReportIsKeptAndRetriedOnScreenOnOnceReRegistered() throws Exception {
		CheckinLog log = new CheckinLog();
		log.setPackageName(FRUIT);
		log.setDownAppid("1001");
		log.setDownAppidEncode("1001");
		log.setStartDate(new Date());
		log.setEndDate(new Date());
		DownloadLogDao logs = new DownloadLogDao(app);
		// Stored as a download report that has not yet been sent.
		logs.insert(log);

		StubHost.stop();
		// The restarted server no longer knows the device and answers reports with code 20004.
		AdServer.start(); // the server forgets the device: reports get 20004
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Screen-on resends pending reports; the failed attempt keeps the row and raises its
		// failure count to 1.
		await(() -> logs.loadFailed().get(0).getFailedTimes() == 1);

		// The 20004 reply to checkPoints makes the wall register again, while the caller still
		// gets the failure callback.
		AppSDKWallLoader.getInstance(app).checkPoints(); // 20004: registers again
		await(() -> events.stream().anyMatch(e -> e.startsWith("onSDKCheckPointsFailed")));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// After re-registering, the next screen-on sends the kept report and empties the list.
		await(() -> logs.loadFailed().isEmpty());
		assertTrue(wallPage().contains("[已下载]"));
	}

	@Test
	public void aDownloadResumesFromTheSavedLengthOfEachThread() throws Exception {
		String url = "http://ads.example/sv4/apk/1003.apk";
		byte[] whole = fetch(url);
		Downloader downloader = new Downloader(app, url, "resume.dat", 3);
		// The 32768 bytes split over 3 threads into blocks of 10923, which is 32768 / 3 rounded
		// up, so the third thread gets 32768 - 2 * 10923 = 10922.
		assertEquals(32768, downloader.getContentLength());
		int block = 10923, third = 32768 - 2 * block;
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Saved progress: thread 1 has 100 bytes, thread 3 has its whole block, and thread 2 has
		// no row, so it starts from nothing.
		db.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,1,100),(?,3,?)", new Object[] { url, url, third });
		db.close();
		File file = new File(DownloadDirs.getDownloadDir(), "resume.dat");
		byte[] marks = new byte[32768];
		Arrays.fill(marks, (byte) 'x');
		// The file is filled with marker bytes so the test can tell which ranges were written
		// again.
		java.nio.file.Files.write(file.toPath(), marks);

		List<Integer> sizes = new ArrayList<Integer>();
		com.jp.wall.core.download.engine.DownloadCallback callback = new com.jp.wall.core.download.engine.DownloadCallback() {
			public void onDownloadSize(int size) { sizes.add(size); }
			public void onError() { sizes.add(-1); }
		};
		// With the server down, the first report is the saved 100 + 10922 = 11022 bytes, and an
		// error follows.
		StubHost.stop(); // each part fails at once, before any progress report: the saved size is reported first
		downloader.download(false, callback);
		assertEquals(List.of(100 + third, -1), sizes);
		AdServer.start();
		downloader.download(false, callback);
		byte[] got = java.nio.file.Files.readAllBytes(file.toPath());
		// The first 100 bytes were saved as done, so they keep their markers.
		assertArrayEquals(Arrays.copyOfRange(marks, 0, 100), Arrays.copyOfRange(got, 0, 100));
		// Thread 1 continues from byte 100, and thread 2 fills its whole block up to 2 * 10923.
		assertArrayEquals(Arrays.copyOfRange(whole, 100, 2 * block), Arrays.copyOfRange(got, 100, 2 * block));
		// The third block was complete, so nothing rewrites it.
		assertArrayEquals(Arrays.copyOfRange(marks, 2 * block, 32768), Arrays.copyOfRange(got, 2 * block, 32768));
		assertEquals(Integer.valueOf(32768), sizes.get(sizes.size() - 1));
		// A finished download removes every filedownlog row.
		assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getReadableDatabase(), "filedownlog"));
	}
}
