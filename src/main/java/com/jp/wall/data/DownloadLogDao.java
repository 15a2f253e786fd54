/*
 * Persists CheckinLog records in the downloadlog SQLite table, opening and closing a handle within
 * each call. loadFailed returns only rows whose failedTimes is below
 * BaseEntity.getMaxFailedTimes(), mapped by fromCursor. update and delete locate rows by id.
 */
package com.jp.wall.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadLogDao {
	private Context mContext;
	private DatabaseHelper dbHelper;
	
	public DownloadLogDao(Context context){
		this.mContext=context;
		dbHelper=new DatabaseHelper(context);
	}

	/**
	 * Columns are read by position and there is no install-time column. Index 2 goes to
	 * packageName, and indices 5 and 6 are epoch-millisecond dates.
	 */
	private CheckinLog fromCursor(Cursor cursor){
		CheckinLog log=new CheckinLog();
		
		log.setId(cursor.getInt(0));
		log.setApkInfoId(cursor.getInt(1));
		log.setPackageName(cursor.getString(2));
		log.setDownAppid(cursor.getString(3));
		log.setDownAppidEncode(cursor.getString(4));
		log.setStartDate(new Date(cursor.getLong(5)));
		log.setEndDate(new Date(cursor.getLong(6)));
		log.setFailedTimes(cursor.getInt(7));
		
		return log;
	}
	
	// Entries whose failure count is still below the retry limit
	public List<CheckinLog> loadFailed(){
		List<CheckinLog> logList=null;
		
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=db.rawQuery("select * from downloadlog where failedTimes<?",
				new String[] { String.valueOf(BaseEntity.getMaxFailedTimes()) });
		// The list exists before the loop, so callers get an empty list rather than null when no
		// row qualifies.
		logList=new ArrayList<CheckinLog>();
		while(cursor.moveToNext()){
			CheckinLog log=fromCursor(cursor);
			logList.add(log);
		}
		cursor.close();
		db.close();
		return logList;
	}
	
	/**
	 * Both getStartDate and getEndDate must be non-null, because there is no fallback for a
	 * missing end date here.
	 */
	public void insert(CheckinLog log){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("insert into downloadlog(apkInfoID, cpaEncodeStr,downAppid,downAppidEncode,dateStart,dateEnd,failedTimes) "
					+ "values(?,?,?,?,?,?,?)",
					new Object[] { Integer.valueOf(log.getApkInfoId()),
						log.getPackageName(), log.getDownAppid(), log.getDownAppidEncode(),
						Long.valueOf(log.getStartDate().getTime()),
						Long.valueOf(log.getEndDate().getTime()),Integer.valueOf(log.getFailedTimes())});
			// Without this mark, endTransaction rolls back, so a failing insert leaves the table
			// unchanged and the exception propagates.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	
	public void update(CheckinLog log){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String[] idStatement = { Integer.toString(log.getId()) };
			ContentValues values = new ContentValues();
			values.put("apkInfoID", Integer.valueOf(log.getApkInfoId()));
			values.put("cpaEncodeStr", log.getPackageName());
			values.put("downAppid", log.getDownAppid());
			values.put("downAppidEncode", log.getDownAppidEncode());
			values.put("DateStart", Long.valueOf(log.getStartDate().getTime()));
			values.put("dateEnd", Long.valueOf(log.getEndDate().getTime()));
			values.put("failedTimes", Integer.valueOf(log.getFailedTimes()));
			db.update("downloadlog", values, "id = ?", idStatement);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * Runs outside a transaction and removes the rows whose id matches the record's id.
	 */
	public void delete(CheckinLog log){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from downloadlog where id=?",
				new Object[] { Integer.valueOf(log.getId()) });
		db.close();
	}
}
