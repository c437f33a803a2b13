/*
 * Copies a video file into the shared DCIM collection so it appears in the gallery, choosing the
 * MediaStore route or the direct-file route by API level. Both routes stream the bytes through the
 * copy helper, and I/O errors are only logged, so callers get no failure signal.
 */
package com.ls.sjdtbz.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveUtils {

	/**
	 * 把视频文件复制到相册（DCIM）：Android 10 起经媒体库写入，之前复制到 DCIM 目录并通知媒体扫描
	 */
	public static void saveVideoToAlbum(Context context, String path) {
		File src = new File(path);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DISPLAY_NAME, src.getName());
				// The MIME type is always video/mp4, whatever the source file's extension.
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
				// insert creates the media entry under DCIM and returns its Uri, whose output
				// stream then receives the bytes.
				Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				copy(src, context.getContentResolver().openOutputStream(uri));
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				dir.mkdirs();
				File dest = new File(dir, src.getName());
				copy(src, new FileOutputStream(dest));
				// The scan broadcast asks the media provider to index the new file so the gallery
				// lists it.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 16 KB chunks and closes both streams, including the caller's output stream, even
	 * when a read or write throws.
	 */
	private static void copy(File src, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			byte[] buffer = new byte[16384];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
