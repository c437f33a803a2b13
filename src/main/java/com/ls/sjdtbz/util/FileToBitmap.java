/*
 * Decodes an image file into a Bitmap, shrinking it by a power-of-two sample size when a target
 * size is given.
 */
package com.ls.sjdtbz.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileToBitmap {

	/**
	 * 按目标宽高缩小采样解码图片文件（采样率取 2 的幂，解码结果不小于目标宽高）；文件不存在时为 null
	 */
	public static Bitmap getBitmapFromFile(File dst, int width, int height) {
		if (dst == null || !dst.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A zero or negative width or height skips sampling and decodes the file at full size.
		if (width > 0 && height > 0) {
			// This first pass reads only the image dimensions and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dst.getPath(), opts);
			int sample = 1;
			// Doubles while the next halving still meets both targets: a 4000x3000 file for
			// 1000x700 goes 1→2→4 (2000x1500, then 1000x750) and stops before 8.
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(dst.getPath(), opts);
	}
}
