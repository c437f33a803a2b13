/*
 * Keeps the screen's pixel size in static fields; before init runs both are 0, so getDialogWidth
 * returns 0.
 */
package com.ls.sjdtbz.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸；先调用 init
 */
public class ScreenUtil {

	/** 对话框宽度占屏幕短边的比例 */
	private static final double RATIO = 0.85;

	public static int screenWidth;
	public static int screenHeight;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static int getDialogWidth() {
		// Uses the shorter side so the width fits in either orientation: 1080x2340 gives 918.
		return (int) (Math.min(screenWidth, screenHeight) * RATIO);
	}
}
