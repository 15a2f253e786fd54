/*
 * Checks the download and tracking rules of the wall under Robolectric with no ad server. The
 * rules covered are DownloadManager's queue limit, order and resume, ApkFileDao's completed and
 * uncompleted queries, the service's daily TaskRecords, TaskMonitor's check-in, the progress
 * notification and IntentLauncher's link handling. setUp points AppContext at the Robolectric
 * application and opens an ApkFileDao over it, so each test can read back the rows that the code
 * under test wrote. The URLs from info() lead nowhere, so every download attempt ends in
 * onTaskFailed. Tests that wait on this use WallInstallTest.await, which fails if the condition is
 * never reached.
 */
package com.jp.wall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.jp.wall.ads.AdEntry;
import com.jp.wall.ads.AdRecordStore;
import com.jp.wall.core.AppContext;
import com.jp.wall.data.ApkFileDao;
import com.jp.wall.data.CheckinLogDao;
import com.jp.wall.data.InstallLog;
import com.jp.wall.data.TaskRecord;
import com.jp.wall.download.DownloadInfo;
import com.jp.wall.download.DownloadTaskListener;
import com.jp.wall.download.DownloadManager;
import com.jp.wall.download.DownloadTask;
import com.jp.wall.download2.DownloadNotifier;
import com.jp.wall.launch.IntentLauncher;
import com.jp.wall.task.TaskMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under downloads and tracking, with no ad server. */
@RunWith(RobolectricTestRunner.class)
public class WallDownloadRulesTest {
	private Application app;
	private ApkFileDao dao;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// DownloadManager and the service are built without a context argument, so AppContext has
		// to hold the application before any test runs.
		AppContext.getInstance().setContext(app);
		dao = new ApkFileDao(app);
	}

	/**
	 * The task key also serves as the package name in dao lookups, and the other fields derive
	 * from it: key "c" gives the name "app c" and the cpa string "cpa-c". The retries argument is
	 * the retry count that orders the queue.
	 */
	static DownloadInfo info(String key, int retries) {
		DownloadInfo info = new DownloadInfo();
		info.setTaskKey(key);
		info.setAppName("app " + key);
		info.setCpaEncodeStr("cpa-" + key);
		info.setUrl("http://nowhere.example/" + key + ".apk");
		info.setRetryCount(retries);
		return info;
	}

	@Test
	public void theQueueTakesNoDuplicateAndAtMost81() {
		// The queue accepts 81 tasks: "a.pkg" plus p1 to p80. The next one, p81, is refused and
		// gets no dao row.
		DownloadManager manager = new DownloadManager();
		assertTrue(manager.addTask(info("a.pkg", 0)));
		// The duplicate check ignores case, so "A.PKG" counts as the same task as "a.pkg".
		assertFalse(manager.addTask(info("A.PKG", 0)));
		// An accepted task is written to the dao as soon as it is added.
		assertNotNull(dao.queryOneByPackageName("a.pkg"));
		for (int i = 1; i <= 80; i++) {
			assertTrue(manager.addTask(info("p" + i, 0)));
		}
		assertFalse(manager.addTask(info("p81", 0)));
		assertNull(dao.queryOneByPackageName("p81"));
	}

	@Test
	public void theLowestRetryCountGoesFirstAndAFailureIsCounted() throws Exception {
		final List<String> failed = Collections.synchronizedList(new ArrayList<String>());
		DownloadManager manager = new DownloadManager();
		manager.setListener(new DownloadTaskListener() {
			public void onTaskFinished(DownloadTask task) { failed.add("finished"); }
			public void onTaskProgress(DownloadTask task, int progress) { }
			public void onTaskFailed(DownloadTask task) { failed.add(task.getInfo().getTaskKey()); }
		});
		// Retry counts a=2, b=1, c=0, d=1 run as c, b, d, a: the lowest count goes first, and b
		// and d, which tie, keep the order they were added in.
		manager.addTask(info("a", 2));
		manager.addTask(info("b", 1));
		manager.addTask(info("c", 0));
		manager.addTask(info("d", 1));
		// One scheduleNext call is enough for all four tasks to run in turn, since each failure
		// leads on to the next.
		manager.scheduleNext();
		WallInstallTest.await(() -> failed.size() == 4);
		assertEquals(List.of("c", "b", "d", "a"), failed);
		// Each failure raises the stored retry count by one, so c goes from 0 to 1 and a from 2 to
		// 3.
		assertEquals(1, dao.queryOneByPackageName("c").getRetryCount());
		assertEquals(3, dao.queryOneByPackageName("a").getRetryCount());
	}

	@Test
	public void aTaskResumesFromItsSavedSize() {
		DownloadInfo saved = info("r.pkg", 0);
		saved.setDownloadedSize(500);
		dao.insert(saved);
		// dbId of the saved uncompleted row, which the new task has to adopt.
		int id = dao.queryOneByPackageName("r.pkg").getDbId();
		DownloadInfo again = info("r.pkg", 0);
		// addTask finds the saved row for the same key and copies its id and its 500 downloaded
		// bytes into the new info, so the download continues from byte 500 instead of starting
		// over.
		assertTrue(new DownloadManager().addTask(again));
		assertEquals(id, again.getDbId());
		assertEquals(500, again.getDownloadedSize());
		assertFalse(again.isCompleted());
	}

	@Test
	public void apkFileQueriesSplitCompletedFromUncompleted() {
		DownloadInfo first = info("q.pkg", 0);
		first.setDownAppidEncode("enc");
		first.setUsedMinSeconds(0);
		dao.insert(first);
		// A second row for the same package, still uncompleted, with retry count 1 and 20 bytes
		// downloaded.
		DownloadInfo second = info("q.pkg", 1);
		second.setDownloadedSize(20);
		dao.insert(second);

		// queryOneByPackageName returns the first inserted row, and reads its stored
		// usedMinSeconds of 0 back as 180.
		DownloadInfo one = dao.queryOneByPackageName("q.pkg");
		assertEquals(0, one.getRetryCount());
		assertEquals("cpa-q.pkg", one.getCpaEncodeStr());
		assertEquals("enc", one.getDownAppidEncode());
		assertEquals(180, one.getUsedMinSeconds());
		// While both rows are uncompleted, the uncompleted query returns the second row, the one
		// with retry count 1.
		assertEquals(1, dao.queryUncompletedByPackageName("q.pkg").getRetryCount());
		assertTrue(dao.queryCompletedByPackageName("q.pkg").isEmpty());

		one.setCompleted(true);
		one.setDownloadedSize(99);
		// Both update calls are needed: one writes only the completed flag, the other only the
		// size.
		dao.updateCompletedField(one);
		dao.updateDownloadSizeField(one);
		List done = dao.queryCompletedByPackageName("q.pkg");
		assertEquals(1, done.size());
		assertEquals(99, ((DownloadInfo) done.get(0)).getDownloadedSize());
		// Marking the first row completed leaves the uncompleted query still returning the second
		// row, and an unknown package gets null.
		assertEquals(second.getRetryCount(), dao.queryUncompletedByPackageName("q.pkg").getRetryCount());
		assertNull(dao.queryUncompletedByPackageName("other"));
		assertEquals("q.pkg", dao.queryById(one.getDbId()).getTaskKey());
	}

	@Test
	public void touchRecordDropsRecordsOfAnotherDay() {
		AppSDKWallService service = Robolectric.buildService(AppSDKWallService.class).create().get();
		TaskRecord old = new TaskRecord();
		old.apkInfo = info("a.pkg", 0);
		// Going back 24 hours always lands on an earlier calendar day, so this record counts as
		// stale.
		old.lastRunDate = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
		service.getRecords().add(old);

		// A record from another day is replaced by a new one rather than reused.
		TaskRecord a = service.touchRecord(info("a.pkg", 0));
		assertNotSame(old, a);
		TaskRecord b = service.touchRecord(info("b.pkg", 0));
		// A second call for the same key on the same day returns the same record, so records keep
		// one entry per package, in first-touch order.
		assertSame(a, service.touchRecord(info("a.pkg", 0)));
		assertEquals(List.of(a, b), service.getRecords());
		List<String> stored = new ArrayList<String>();
		// Each new record is also written to AdRecordStore, in the same order.
		for (Object e : new AdRecordStore().getAll()) stored.add(((AdEntry) e).getPackageName());
		assertEquals(List.of("a.pkg", "b.pkg"), stored);
	}

	@Test
	public void theMonitorCountsTimeOnTopOnlyThenChecksIn() {
		AppSDKWallService service = Robolectric.buildService(AppSDKWallService.class).create().get();
		DownloadInfo info = info("m.pkg", 0);
		// The ad needs 8 seconds of use before it is checked in.
		info.setUsedMinSeconds(8);
		service.touchRecord(info);
		TaskMonitor monitor = new TaskMonitor(service, info);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("other.pkg", "A");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(top));
		// While another package is on top, the run counts nothing toward m.pkg.
		monitor.run();
		top.topActivity = new ComponentName("m.pkg", "A");
		// The first run with m.pkg on top still leaves the record in place.
		monitor.run();
		assertEquals(1, service.getRecords().size());
		// The second such run ends tracking: the record is dropped, and a check-in row carrying
		// the 8 seconds is written and returned by loadFailed until it is sent.
		monitor.run();
		assertTrue(service.getRecords().isEmpty());
		InstallLog row = (InstallLog) new CheckinLogDao(app).loadFailed().get(0);
		assertEquals("m.pkg", row.getPackageName());
		assertEquals(8, row.getInstallTimeValue());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The check-in is handed off by a broadcast whose action is the host's package name
		// followed by the submitCheckin suffix.
		assertEquals(app.getPackageName() + ".android.intent.action.submitCheckin", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void progressShowsThePercentOfLargeFilesToo() {
		DownloadInfo info = info("big.pkg", 0);
		info.setTotalSize(60000000);
		// 30000000 of 60000000 bytes must show 50%. 30000000 * 100 is 3000000000, which is above
		// int's maximum of 2147483647, so the percent only comes out right if it is computed
		// without int overflow.
		new DownloadNotifier().onTaskProgress(new DownloadTask(null, info), 30000000);
		// The progress notification's id is the info's computeHash().
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(info.computeHash());
		assertEquals("正在下载 50%", shown.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void anApkLinkIsDownloadedAndOtherLinksOpenOnlyOutsideThePage() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).get();
		String apk = "http://nowhere.example/x.apk?v=1";
		// A link whose path ends in .apk, even with a query string, returns true and queues a
		// download keyed by the full URL.
		assertTrue(new IntentLauncher(apk, page).launch());
		assertEquals(apk, dao.queryOneByPackageName(apk).getUrl());
		// Any other link opened from a page returns false, which leaves it to the page.
		assertFalse(new IntentLauncher("http://nowhere.example/page", page).launch());

		// With no page, the launcher starts the target activity itself and passes the link as the
		// intent's data along with the extras.
		IntentLauncher outside = new IntentLauncher("http://nowhere.example/page", null);
		outside.setTargetClass(AppSDKWallActivity.class);
		outside.putExtra(AppSDKWallActivity.START_TYPE_KEY, 2);
		assertTrue(outside.launch());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(AppSDKWallActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra(AppSDKWallActivity.START_TYPE_KEY, 0));
		assertEquals("http://nowhere.example/page", opened.getDataString());
		// The queued apk download fails because its host leads nowhere, raising the retry count to
		// 1.
		WallInstallTest.await(() -> dao.queryOneByPackageName(apk).getRetryCount() == 1);
	}
}
