/*
 * Keeps values for each day in one ad_local_infos table of a separate SQLite file, one row per
 * todayDate string with two text columns, tx and csj. Each method opens the writable database,
 * runs one statement keyed by todayDate, and closes it. The schema lets two rows share a date, so
 * insertRecord on an existing date adds a second row; the update methods then change every row for
 * that date, and the getters return the value from the last row read.
 */
package com.ls.sjdtbz.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*广告展示记录*/
public class DBRecordHelper {
	private static final String name = "ad_local.db";
	private static SQLiteDatabase db;
	private static DBOpenHelper helper;
	private static final int version = 1;

	public DBRecordHelper(Context context) {
		if (helper == null) {  
			helper = new DBOpenHelper(context);  
	    }  
	}
	
	//录入表数据
	public void insertRecord(String today, String tx, String csj){
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("todayDate", today);
		values.put("tx", tx);
		values.put("csj", csj);
		db.insert("ad_local_infos", null, values);
		db.close();
	}
	
	//判断记录是否存在
	public boolean isExistsToday(String today){
		db = helper.getWritableDatabase();
		String sql = "select * from ad_local_infos where todayDate=?";
		Cursor cursor = db.rawQuery(sql, new String[]{today});
		int count = 0;
		// Any row with this date gives true; none gives false.
		while(cursor.moveToNext()){
			count++;
		}
		cursor.close();
		db.close();
		return count>0?true:false;
	}
	
	//更新记录
	public void updateTx(String today, String tx){
		db = helper.getWritableDatabase();
		// Placeholders bind in order, tx then today; a date with no row changes nothing and
		// inserts nothing.
		String sql = "update ad_local_infos set tx=? where todayDate=?";
		db.execSQL(sql, new Object[]{tx,today});
		db.close();
	}
	
	//更新记录
	public void updateCsj(String today, String csj){
		db = helper.getWritableDatabase();
		String sql = "update ad_local_infos set csj=? where todayDate=?";
		db.execSQL(sql, new Object[]{csj,today});
		db.close();
	}
	
	//获取记录
	public String getTodayTxShow(String today) {
		db = helper.getWritableDatabase();
		// Returned when no row matches the date, so a day not yet inserted reads as "0"; a
		// matching row with a NULL tx yields null instead.
		String tx = "0";
		String sql = "select * from ad_local_infos where todayDate=?";
		Cursor cursor =db.rawQuery(sql, new String[]{today});
		while (cursor.moveToNext()) {
			// Overwritten on each row, so with repeated dates the last row returned decides the
			// result.
			tx = cursor.getString(cursor.getColumnIndex("tx"));
		}
		cursor.close();
		db.close();
		return tx;
	}
	
	//获取记录
	public String getTodayCsjShow(String today) {
		db = helper.getWritableDatabase();
		String csj = "0";
		String sql = "select * from ad_local_infos where todayDate=?";
		Cursor cursor =db.rawQuery(sql, new String[]{today});
		// Same as the tx getter: the last matching row wins, and no match leaves "0".
		while (cursor.moveToNext()) {
			csj = cursor.getString(cursor.getColumnIndex("csj"));
		}
		cursor.close();
		db.close();
		return csj;
	}
	
	public static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table ad_local_infos("
					+ "id Integer primary key,"
					+ "todayDate varchar(36),"
					+ "tx varchar(36),"
					+ "csj varchar(36))";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
