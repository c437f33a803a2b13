/*
 * Turns a Uri into a file-system path when one can be found, using the path of plain file Uris
 * directly and resolving content Uris through a ContentResolver query.
 */
package com.ls.sjdtbz.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

	/**
	 * Uri 对应的文件路径：file 或无 scheme 时取其路径，content 时查询媒体库的 _data 列；取不到时为 null
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme, such as one parsed from "/sdcard/a.mp4", is treated as a plain
		// path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String data = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// Closed whether or not a row or the column was found.
				cursor.close();
			}
		}
		return data;
	}
}
