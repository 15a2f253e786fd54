/*
 * Opens WTS_Tools.db at schema version 1. On first creation it builds apkfile through ApkFileDao
 * and four log tables inline. On a version change it drops all five tables and rebuilds them
 * empty.
 */
package com.jp.wall.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Raising this version number triggers onUpgrade, which discards every stored row.
		super(context, "WTS_Tools.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ApkFileDao.createTable(db);
		// filedownlog keeps one downloaded length per path and thread id.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog "
				+ "(id integer primary key autoincrement, downpath varchar(128), threadid INTEGER, downlength INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS checkinlog "
				+ "(id integer primary key autoincrement, apkInfoID INTEGER, cpaEncodeStr varchar(256), downAppid varchar(256), downAppidEncode varchar(512), packageName varchar(128), appStartDate INTEGER, appEndDate INTEGER, failedTimes INTEGER, useSecond INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS installlog "
				+ "(id integer primary key autoincrement, apkInfoID INTEGER, cpaEncodeStr varchar(256), downAppid varchar(256), downAppidEncode varchar(512), dateStart INTEGER, dateEnd INTEGER, failedTimes INTEGER)");

		db.execSQL("CREATE TABLE IF NOT EXISTS downloadlog "
				+ "(id integer primary key autoincrement, apkInfoID INTEGER, cpaEncodeStr varchar(256), downAppid varchar(256), downAppidEncode varchar(512), dateStart INTEGER, dateEnd INTEGER , failedTimes INTEGER)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ApkFileDao.upgradeTable(db, oldVersion, newVersion);
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("DROP TABLE IF EXISTS checkinlog");
		db.execSQL("DROP TABLE IF EXISTS installlog");
		db.execSQL("DROP TABLE IF EXISTS downloadlog");
		// onCreate must follow the drops so the tables exist again; ApkFileDao.upgradeTable only
		// drops apkfile.
		onCreate(db);

	}

}
