/*
 * Stores download tasks as rows of the apkfile table, one row per DownloadInfo. createTable and
 * upgradeTable are static hooks that DatabaseHelper runs. Each public query, insert and update
 * method opens a database through the helper, runs one statement or batch, and closes the database
 * in finally; insert does this through insertAll. Rows are read by readApkInfo and written by
 * insertAll's positional VALUES, so both follow the column order set in createTable. Errors while
 * querying or writing are caught and returned to the caller as null or false.
 */
package com.jp.wall.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jp.wall.core.FileLogger;
import com.jp.wall.download.DownloadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * apkfile 表的读写
 */
public class ApkFileDao {

	private static final String logTag = "------>";

	/**
	 * Each public method assigns a freshly opened database here and closes it in its finally
	 * block.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public ApkFileDao(Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Columns map by position in insertAll, not by name: packageName to task key, info to save
	 * path, usingCol to paused, cacheType to priority, needReg to silent; cpaEncodeStr, downAppid,
	 * downAppidEncode and usedMinSeconds to the fields of the same name.
	 * Keep both sides in step.
	 */
	private DownloadInfo readApkInfo(Cursor c) {
		DownloadInfo di = new DownloadInfo();
		di.setDbId(c.getInt(c.getColumnIndex("_id")));
		di.setCpaEncodeStr(c.getString(c.getColumnIndex("cpaEncodeStr")));
		di.setAppName(c.getString(c.getColumnIndex("name")));
		di.setTaskKey(c.getString(c.getColumnIndex("packageName")));
		di.setUrl(c.getString(c.getColumnIndex("downUrl")));
		di.setTotalSize(c.getLong(c.getColumnIndex("totalSize")));
		di.setDownloadedSize(c.getLong(c
				.getColumnIndex("downloadedSize")));
		di.setSavePath(c.getString(c.getColumnIndex("info")));
		di.setDownAppid(c.getString(c.getColumnIndex("downAppid")));
		di.setDownAppidEncode(c.getString(c.getColumnIndex("downAppidEncode")));
		di.setCompletedFlag(c.getInt(c.getColumnIndex("completed")));
		di.setPausedFlag(c.getInt(c.getColumnIndex("usingCol")));
		di.setStartTimeMillis(c.getLong(c.getColumnIndex("lastExecDate")));
		di.setRetryCount(c.getInt(c.getColumnIndex("failedTimes")));
		di.setPriority(Integer.valueOf(c.getInt(c.getColumnIndex("cacheType"))));
		di.setUsedMinSeconds(c.getInt(c.getColumnIndex("usedMinSeconds")));
		di.setSilentFlag(c.getInt(c.getColumnIndex("needReg")));

		return di;
	}

	/**
	 * Column order here is the order that insertAll's VALUES list fills. _id comes first, and
	 * insertAll passes null for it so AUTOINCREMENT assigns the value. IF NOT EXISTS makes a
	 * repeat call leave an existing table as it is.
	 */
	public static void createTable(SQLiteDatabase db) {

		String sql = "CREATE TABLE IF NOT EXISTS apkfile";

		String cols = "(_id INTEGER PRIMARY KEY AUTOINCREMENT";
		cols = cols + ",cpaEncodeStr TEXT";// CPA编号
		cols = cols + ",name TEXT";// 程序名称
		cols = cols + ",packageName TEXT";// 包名
		cols = cols + ",downUrl TEXT";// 下载地址
		cols = cols + ",totalSize INTEGER";// 文件大小
		cols = cols + ",downloadedSize INTEGER";
		cols = cols + ",info TEXT";
		cols = cols + ",downAppid TEXT";
		cols = cols + ",downAppidEncode TEXT";// 下载ID的编码
		cols = cols + ",completed INTEGER";// 是否下载完成
		cols = cols + ",usingCol INTEGER";
		cols = cols + ",lastExecDate INTEGER";// 最后一次执行的时间
		cols = cols + ",failedTimes INTEGER";// 失败次数
		cols = cols + ",cacheType INTEGER";// 缓存类型
		cols = cols + ",usedMinSeconds INTEGER";
		cols = cols + ",needReg INTEGER";// 是否需要注册
		cols = cols + ")";

		sql += cols;

		FileLogger.logError(logTag,
				"[WTS_Table_ApkFile] onTableCreate(): " + sql);

		db.execSQL(sql);
	}

	/**
	 * Only drops the table, whatever the versions are. DatabaseHelper.onUpgrade recreates it
	 * afterwards through onCreate, so stored tasks are discarded rather than migrated.
	 */
	public static void upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
		String sql = "DROP TABLE IF EXISTS apkfile";
		db.execSQL(sql);

		FileLogger.logError(logTag,
				"[WTS_Table_ApkFile] onTableUpdate() :" + sql);
	}

	public DownloadInfo queryById(int id) {

		DownloadInfo di = null;
		database = dbHelper.getReadableDatabase();

		try {
			// The id is an int, so plain concatenation gives valid SQL: id 7 gives WHERE _id=7.
			String sql = "SELECT * FROM apkfile" + " WHERE _id="
					+ Integer.toString(id);

			Cursor c = database.rawQuery(sql, null);

			// _id is the primary key, so at most one row matches; if none matches, di stays null.
			if (c.moveToNext()) {

				di = readApkInfo(c);

			}
			c.close();
		} catch (Exception e) {
			FileLogger.logInfo(logTag, "[WTS_Table_ApkFile] queryOne() :" + e);
		} finally {
			database.close();
		}

		return di;
	}

	/**
	 * Returns every completed row for the package: an empty list when none match, and null when
	 * the query throws.
	 */
	public List queryCompletedByPackageName(String packageName) {
		database = dbHelper.getReadableDatabase();
		try {
			List<DownloadInfo> lst = new ArrayList<DownloadInfo>();

			String sql = "SELECT * FROM apkfile"
					+ " WHERE completed=1 and packageName=?";

			// String.valueOf turns a null package name into the text "null", which matches only
			// rows that hold that text.
			Cursor c = database.rawQuery(sql,
					new String[] { String.valueOf(packageName) });

			while (c.moveToNext()) {
				DownloadInfo di = readApkInfo(c);
				lst.add(di);
			}
			c.close();

			return lst;
		} catch (Exception e) {
			FileLogger.logInfo(logTag,
					"[WTS_Table_ApkFile] queryCompletedByPackageName() :" + e);
		} finally {
			database.close();
		}
		return null;
	}

	/**
	 * Returns the outcome of insertAll: false when the insert failed and rolled back.
	 */
	public boolean insert(DownloadInfo di) {
		List<DownloadInfo> lst = new ArrayList<DownloadInfo>();
		lst.add(di);
		return insertAll(lst);
	}

	/**
	 * Inserts all items in one transaction. Either every row is stored and true is returned, or
	 * any failure rolls the whole batch back and false is returned. An empty list commits nothing
	 * and returns true. Items must be DownloadInfo; any other type fails the cast and rolls the
	 * batch back. The new _id is not written back into the items.
	 */
	public boolean insertAll(List lst) {
		database = dbHelper.getWritableDatabase();
		boolean result = true;
		database.beginTransaction();
		try {
			Iterator iterator = lst.iterator();
			while (iterator.hasNext()) {
				DownloadInfo di = (DownloadInfo) iterator.next();
				// Booleans are bound as 1 or 0, which the completed=1 and completed=0 queries rely
				// on. A null start time is stored as 0.
				database.execSQL(
						"INSERT INTO apkfile VALUES(null, ?, ?,?,?,?,?,? ,? ,? ,?,?,?,?,?,?,?)",
						new Object[] { di.getCpaEncodeStr(), di.getAppName(),
								di.getTaskKey(), di.getUrl(),
								di.getTotalSize(), di.getDownloadedSize(),
								di.getSavePath(), di.getDownAppid(),
								di.getDownAppidEncode(), di.isCompleted(),
								di.isPaused(),
								di.getStartTime() == null ? 0L : di
										.getStartTime().getTime(),
								di.getRetryCount(), di.getPriority(),
								di.getUsedMinSeconds(), di.isSilent() });
			}

			// Reached only after every row has gone in; endTransaction then commits, and without
			// this call it rolls back.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			database.endTransaction();
			database.close();
		}
		return result;
	}

	/**
	 * Takes the first matching row, whatever its completed flag. There is no ORDER BY, so when
	 * several rows share the package, SQLite decides which comes first.
	 */
	public DownloadInfo queryOneByPackageName(String packageName) {
		DownloadInfo di = null;
		database = dbHelper.getReadableDatabase();

		try {
			String sql = "SELECT * FROM apkfile" + " WHERE packageName=?";

			Cursor c = database.rawQuery(sql,
					new String[] { String.valueOf(packageName) });

			while (c.moveToNext()) {
				di = readApkInfo(c);

				break;

			}
			c.close();

		} catch (Exception e) {
			FileLogger.logInfo(logTag,
					"[WTS_Table_ApkFile] queryOneByPackageName() :" + e);
		} finally {
			database.close();
		}

		return di;
	}

	/**
	 * 更新文件下载大小
	 */
	public boolean updateDownloadSizeField(DownloadInfo di) {
		// The row is found by getDbId, which readApkInfo sets from _id. So di should come from one
		// of the queries here, not from a fresh insert.
		String[] where = new String[1];
		where[0] = Integer.toString(di.getDbId());

		ContentValues cv = new ContentValues();

		cv.put("downloadedSize", Long.valueOf(di.getDownloadedSize()));

		boolean result = true;

		database = dbHelper.getWritableDatabase();

		try {
			// The affected row count is not checked, so an id with no row still returns true.
			database.update("apkfile", cv, "_id = ?", where);

		} catch (Exception e) {
			result = false;

			FileLogger.logInfo(logTag,
					"[WTS_Table_ApkFile] updateDownloadSizeField() :" + e);
		} finally {
			database.close();
		}

		return result;
	}

	/**
	 * The loop runs to the end, so when several uncompleted rows share the package, the last one
	 * the cursor yields is returned. Returns null if there is none or on error.
	 */
	public DownloadInfo queryUncompletedByPackageName(String packageName) {
		database = dbHelper.getReadableDatabase();

		try {
			String sql = "SELECT * FROM apkfile"
					+ " WHERE completed=0 and packageName=?";

			Cursor c = database.rawQuery(sql,
					new String[] { String.valueOf(packageName) });

			DownloadInfo di = null;
			while (c.moveToNext()) {
				di = readApkInfo(c);
			}
			c.close();

			return di;
		} catch (Exception e) {
			FileLogger.logInfo(logTag,
					"[WTS_Table_ApkFile] queryCompletedByPackageName() :" + e);
		} finally {
			database.close();
		}
		return null;
	}

	public boolean updateCompletedField(DownloadInfo di) {
		boolean result = true;

		String[] where = { Integer.toString(di.getDbId()) };

		ContentValues cv = new ContentValues();
		// Stored as 1 or 0, the values that the completed filters in the queries test.
		cv.put("completed", Boolean.valueOf(di.isCompleted()));

		database = dbHelper.getWritableDatabase();

		try {
			database.update("apkfile", cv, "_id = ?", where);
			FileLogger.logError(logTag,
					"[WTS_Table_ApkFile] updateCompletedField() success");
		} catch (Exception e) {
			result = false;

			FileLogger.logInfo(logTag,
					"[WTS_Table_ApkFile] updateCompletedField() :" + e);
		} finally {
			database.close();
		}
		return result;
	}

	public boolean updateLastDateField(DownloadInfo di) {
		String[] where = new String[1];
		where[0] = Integer.toString(di.getDbId());

		ContentValues cv = new ContentValues();

		// A null start time is written as 0, the same rule insertAll uses.
		cv.put("lastExecDate", Long.valueOf(di.getStartTime() != null ? di
				.getStartTime().getTime() : 0L));

		boolean result = true;

		database = dbHelper.getWritableDatabase();

		try {
			database.update("apkfile", cv, "_id = ?", where);

		} catch (Exception e) {
			result = false;

			FileLogger.logInfo(logTag,
					"[WTS_Table_ApkFile] updateLastDateField() :" + e);
		} finally {
			database.close();
		}

		return result;
	}

	public boolean updateFailedField(DownloadInfo di) {
		boolean result = true;

		String[] where = { Integer.toString(di.getDbId()) };

		ContentValues cv = new ContentValues();
		cv.put("failedTimes", Integer.valueOf(di.getRetryCount()));

		database = dbHelper.getWritableDatabase();

		try {
			database.update("apkfile", cv, "_id = ?", where);

		} catch (Exception e) {
			result = false;

			FileLogger.logInfo(logTag,
					"[WTS_Table_ApkFile] updateFailedField() :" + e);
		} finally {
			database.close();
		}

		return result;
	}

}
