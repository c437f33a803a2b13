/*
 * Keeps video and image records in a local SQLite file, one table for each kind, through a single
 * SQLiteOpenHelper that the first constructor call creates and every later instance shares. Each
 * public method opens the writable database, runs one insert, query or delete, and closes it
 * before returning, so no connection is held between calls. Rows are matched by the text columns
 * videoId and imageId, and the schema does not make them unique, so inserting the same id twice
 * stores two rows.
 */
package com.ls.sjdtbz.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.entity.VideowpBean;

import java.util.ArrayList;
import java.util.List;

/*视频、图片*/
public class DBHelper {
	/**
	 * File name given to SQLiteOpenHelper; changing it makes the helper open or create a different
	 * file, leaving rows in the old one unread.
	 */
	private static final String name = "bizhi_local.db";
	/**
	 * Static, so every instance writes the handle it last opened into this one field; each method
	 * reassigns it first and closes it last.
	 */
	private static SQLiteDatabase db;
	/**
	 * Shared by all instances; only the first constructor's Context is used, because later calls
	 * find it already set.
	 */
	private static DBOpenHelper helper;
	/**
	 * Schema version for SQLiteOpenHelper; onUpgrade is empty, so raising it runs no migration.
	 */
	private static final int version = 1;

	public DBHelper(Context context) {
		if (helper == null) {  
			helper = new DBOpenHelper(context);  
	    }  
	}
	
	//录入视频数据
	public void insertVideo(String id, String tag, String video, String viewvideo, String img,String nickname){
		// The integer id column is left out of values, so SQLite assigns it as the row's primary
		// key.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("videoId", id);
		values.put("tag", tag);
		values.put("video", video);
		values.put("viewvideo", viewvideo);
		values.put("img", img);
		values.put("nickname", nickname);
		db.insert("video_local_infos", null, values);
		db.close();
	}
	
	//判断记录是否存在
	public boolean isExistsVideo(String id){
		db = helper.getWritableDatabase();
		String sql = "select * from video_local_infos where videoId=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		int count = 0;
		// Counts every matching row; since videoId can repeat, count may exceed 1, and any count
		// above 0 gives true, while an unknown id gives 0 and false.
		while(cursor.moveToNext()){
			count++;
		}
		cursor.close();
		db.close();
		return count>0?true:false;
	}
	
	//获取记录
	public List<VideowpBean> getVideos(){
		db = helper.getWritableDatabase();
		List<VideowpBean> list = new ArrayList<VideowpBean>();
		// No WHERE or ORDER BY, so every row comes back in whatever order SQLite yields, and an
		// empty table gives an empty list rather than null.
		String sql = "select * from video_local_infos ";
		Cursor cursor =db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			VideowpBean video = new VideowpBean();
			// Columns are found by name, not position; the table's own integer id is not copied,
			// and the bean's id receives videoId.
			video.setId(cursor.getString(cursor.getColumnIndex("videoId")));
			video.setVideo(cursor.getString(cursor.getColumnIndex("video")));
			video.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			video.setViewVideo(cursor.getString(cursor.getColumnIndex("viewvideo")));
			video.setImg(cursor.getString(cursor.getColumnIndex("img")));
			video.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			list.add(video);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	//删除记录
	public void deleteVideo(String id){
		db = helper.getWritableDatabase();
		// Deletes every row carrying this videoId, including repeats from earlier inserts; an
		// unknown id deletes nothing.
		db.delete("video_local_infos", "videoId=?", new String[] { id });
		db.close();
	}
	
	//录入图片数据
	public void insertImage(String id, String image){
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("imageId", id);
		values.put("image", image);
		db.insert("image_local_infos", null, values);
		db.close();
	}
	
	//判断记录是否存在
	public boolean isExistsImage(String id){
		db = helper.getWritableDatabase();
		String sql = "select * from image_local_infos where imageId=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		int count = 0;
		while(cursor.moveToNext()){
			count++;
		}
		cursor.close();
		db.close();
		return count>0?true:false;
	}
	
	//获取记录
	public List<PicassoImageBean> getImages(){
		db = helper.getWritableDatabase();
		List<PicassoImageBean> list = new ArrayList<PicassoImageBean>();
		String sql = "select * from image_local_infos ";
		Cursor cursor =db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			PicassoImageBean image = new PicassoImageBean();
			// The bean's id takes imageId and its img field takes the image column.
			image.setId(cursor.getString(cursor.getColumnIndex("imageId")));
			image.setImg(cursor.getString(cursor.getColumnIndex("image")));
			list.add(image);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	//删除记录
	public void deleteImage(String id){
		db = helper.getWritableDatabase();
		db.delete("image_local_infos", "imageId=?", new String[] { id });
		db.close();
	}
	
	public static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet; SQLite does not enforce the
			// varchar lengths, so longer strings are stored whole.
			String videoTableSql = "create table video_local_infos("
					+ "id Integer primary key,"
					+ "videoId varchar(36),"
					+ "tag varchar(100),"
					+ "video varchar(256),"
					+ "viewvideo varchar(256),"
					+ "img varchar(256),"
					+ "nickname varchar(100))";
			db.execSQL(videoTableSql);
			
			String imageTableSql = "create table image_local_infos("
					+ "id Integer primary key,"
					+ "imageId varchar(36),"
					+ "image varchar(256))";
			db.execSQL(imageTableSql);
		}

		/**
		 * Empty, so a version change leaves the existing tables and rows as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
