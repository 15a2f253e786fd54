/*
 * Persists InstallLog records in the checkinlog SQLite table and reads back the ones still under
 * the retry limit. Every public method opens its own handle from the DatabaseHelper and closes it
 * before returning. findByPackageName filters the loadFailed result in memory, and update and
 * delete address rows by the record's id.
 */
package com.jp.wall.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckinLogDao {

	private Context mContext;
	private DatabaseHelper dbHelper;
	
	public CheckinLogDao(Context context){
		this.mContext=context;
		dbHelper=new DatabaseHelper(context);
	}

	/**
	 * Reads columns by position, so it assumes select * returns id, apkInfoID, cpaEncodeStr,
	 * downAppid, downAppidEncode, packageName, start date, end date, failedTimes and install time
	 * in that order. Both dates are stored as epoch milliseconds.
	 */
	private InstallLog fromCursor(Cursor cursor){
		InstallLog installLog=new InstallLog();
		
		installLog.setId(cursor.getInt(0));
		installLog.setApkInfoId(cursor.getInt(1));
		installLog.setCpaEncodeStr(cursor.getString(2));
		installLog.setDownAppid(cursor.getString(3));
		installLog.setDownAppidEncode(cursor.getString(4));
		installLog.setPackageName(cursor.getString(5));
		installLog.setDateStartValue(new Date(cursor.getLong(6)));
		installLog.setDateEnd(new Date(cursor.getLong(7)));
		installLog.setFailedTimes(cursor.getInt(8));
		installLog.setInstallTime(cursor.getLong(9));
		
		return installLog;
	}
	
	/**
	 * Searches only rows below the retry limit, matches case-insensitively and returns the first
	 * hit in table order. It returns null when nothing matches, and a null pkgName throws
	 * NullPointerException once the list is non-empty.
	 */
	public InstallLog findByPackageName(String pkgName) {
		List<InstallLog> list=this.loadFailed();
		if(list!=null&&list.size()>0){
			for(InstallLog entity:list){
				if(pkgName.equalsIgnoreCase(entity.getPackageName())){
					return entity;
				}
			}
		}
		return null;
	}
	
	// Entries whose failure count is still below the retry limit
	public List loadFailed(){
		List<InstallLog> logList=null;
		
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// With a limit of 3, rows with failedTimes 0, 1 or 2 are returned and a row at 3 is
		// skipped. The list is created even when no row matches, so the result is empty, never
		// null.
		Cursor cursor=db.rawQuery("select * from checkinlog where failedTimes<?",
				new String[] { String.valueOf(BaseEntity.getMaxFailedTimes()) });
		
		logList=new ArrayList<InstallLog>();
		while(cursor.moveToNext()){
			InstallLog installLog=fromCursor(cursor);
			logList.add(installLog);
		}
		cursor.close();
		db.close();
		
		return logList;
	}
	
	
	public void insert(InstallLog log) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		
		// When no end date is set, the start date is stored as the end date too, so an insert
		// never writes 0 there. getDateStart must be non-null.
		long dateEnd = 0L;
		if (log.getDateEnd() != null) {
			dateEnd = log.getDateEnd().getTime();
		} else {
			dateEnd = log.getDateStart().getTime();
		}
		
		try {
			db.execSQL("insert into checkinlog(apkInfoID,cpaEncodeStr,downAppid,downAppidEncode,packageName "
					+ ",appStartDate,appEndDate,failedTimes,useSecond) "
					+ "values(?,?,?,?,?,?,?,?,?)",
					new Object[] { Integer.valueOf(log.getApkInfoId()),
							log.getCpaEncodeStr(), log.getDownAppid(), log.getDownAppidEncode(),
							log.getPackageName(), // package
							Long.valueOf(log.getDateStart().getTime()),
							Long.valueOf(dateEnd), Integer.valueOf(log.getFailedTimes()), Long.valueOf(log.getInstallTimeValue()) });
			
			// If this mark is not reached, endTransaction rolls the insert back, so an exception
			// from execSQL stores nothing and reaches the caller.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	public void update(InstallLog log) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		
		try {
			String[] idStatement = { Integer.toString(log.getId()) };
			ContentValues values = new ContentValues();
			values.put("apkInfoID", Integer.valueOf(log.getApkInfoId()));
			values.put("cpaEncodeStr", log.getCpaEncodeStr());
			values.put("downAppid", log.getDownAppid());
			values.put("downAppidEncode", log.getDownAppidEncode());
			values.put("packageName", log.getPackageName()); // packageName
			values.put("appStartDate", Long.valueOf(log.getDateStart().getTime()));
			// Unlike insert, a missing end date is written as 0 here, which fromCursor later reads
			// back as the epoch date.
			values.put("appEndDate", log.getDateEnd() != null ? log.getDateEnd().getTime() : 0);
			values.put("failedTimes", Integer.valueOf(log.getFailedTimes()));
			values.put("useSecond", Long.valueOf(log.getInstallTimeValue()));

			// Matches on id only; an id with no row updates nothing and raises no error.
			db.update("checkinlog", values, "id = ?", idStatement);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	// 删除
	public void delete(InstallLog log) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from checkinlog where id=?", new Object[] { Integer.valueOf(log.getId()) });
		db.close();
	}

}
