/*
 * Stores video and image entries in its own SQLite file, apart from DBHelper's file, so the same
 * ids can sit in both without affecting each other. A static SQLiteOpenHelper made by the first
 * constructor is reused; every method opens the writable database, runs one statement against the
 * new_collect video or image table, and closes it. Lookups and deletes go by the videoId or
 * imageId text column, never by the integer primary key, and repeated inserts of one id leave
 * repeated rows.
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
public class DBNewCollectHelper {
	/**
	 * Distinct from DBHelper's file name, which is what keeps the two stores apart on disk.
	 */
	private static final String name = "bizhi_collect_new_local.db";
	/**
	 * One static handle for all instances, replaced at the start of every method and closed at its
	 * end.
	 */
	private static SQLiteDatabase db;
	/**
	 * Created once per process; a second constructor call keeps the first Context's helper.
	 */
	private static DBOpenHelper helper;
	private static final int version = 1;

	public DBNewCollectHelper(Context context) {
		// Only this null check guards creation, as the field is static.
		if (helper == null) {  
			helper = new DBOpenHelper(context);  
	    }  
	}
	
	//录入视频数据
	public void insertVideo(String id, String tag, String video, String viewvideo, String img,String nickname){
		// Six fields go into one new row; the primary key is left for SQLite to assign.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("videoId", id);
		values.put("tag", tag);
		values.put("video", video);
		values.put("viewvideo", viewvideo);
		values.put("img", img);
		values.put("nickname", nickname);
		db.insert("new_collect_video_local_infos", null, values);
		db.close();
	}
	
	//判断记录是否存在
	public boolean isExistsVideo(String id){
		db = helper.getWritableDatabase();
		String sql = "select * from new_collect_video_local_infos where videoId=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		int count = 0;
		// Walks all rows whose videoId matches; one or more gives true, none gives false.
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
		// Full-table read with no filter or sort, returning an empty list for an empty table.
		String sql = "select * from new_collect_video_local_infos ";
		Cursor cursor =db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			VideowpBean video = new VideowpBean();
			// Each row becomes a new VideowpBean, with the stored videoId set as its id.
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
		// Every row with this videoId is removed, so duplicates go together.
		db.delete("new_collect_video_local_infos", "videoId=?", new String[] { id });
		db.close();
	}
	
	//录入图片数据
	public void insertImage(String id, String image){
		// Stores imageId and image only; the integer key is again left to SQLite.
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("imageId", id);
		values.put("image", image);
		db.insert("new_collect_image_local_infos", null, values);
		db.close();
	}
	
	//判断记录是否存在
	public boolean isExistsImage(String id){
		db = helper.getWritableDatabase();
		String sql = "select * from new_collect_image_local_infos where imageId=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		int count = 0;
		// Counts matching rows for imageId; any match gives true.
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
		String sql = "select * from new_collect_image_local_infos ";
		Cursor cursor =db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			PicassoImageBean image = new PicassoImageBean();
			// Maps imageId to the bean's id and the image column to its img field.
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
		// Removes all rows for this imageId; no match leaves the table unchanged.
		db.delete("new_collect_image_local_infos", "imageId=?", new String[] { id });
		db.close();
	}
	
	public static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Called only when the file is first created; both tables get an auto-assigned integer
			// id beside the stored fields.
			String videoTableSql = "create table new_collect_video_local_infos("
					+ "id Integer primary key,"
					+ "videoId varchar(36),"
					+ "tag varchar(100),"
					+ "video varchar(256),"
					+ "viewvideo varchar(256),"
					+ "img varchar(256),"
					+ "nickname varchar(100))";
			db.execSQL(videoTableSql);
			
			String imageTableSql = "create table new_collect_image_local_infos("
					+ "id Integer primary key,"
					+ "imageId varchar(36),"
					+ "image varchar(256))";
			db.execSQL(imageTableSql);
		}

		/**
		 * No upgrade steps, so the version 1 tables stay as they were created.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
