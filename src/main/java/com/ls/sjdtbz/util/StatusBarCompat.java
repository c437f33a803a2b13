/*
 * Changes an Activity window's status bar: a solid colour, dark icons, or content drawn beneath
 * the bar. System UI flags are OR-ed onto the existing ones, so calls combine rather than replace
 * each other.
 */
package com.ls.sjdtbz.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、沉浸式与浅色状态栏（深色图标）
 */
public class StatusBarCompat {

	public static void setStatusBarColor(Activity activity, int statusColor) {
		Window window = activity.getWindow();
		// The translucent flag would lay its own tint over the bar, so it is cleared; the
		// system-bar-backgrounds flag is required for setStatusBarColor to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(statusColor);
	}

	/** 状态栏图标改为深色（Android 6.0 起） */
	public static void changeToLightStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = activity.getWindow().getDecorView();
			// OR-ing keeps any layout or fullscreen flags already set.
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * 内容延伸到状态栏下
	 * @param hideStatusBarBackground true 时状态栏完全透明，否则为半透明
	 */
	public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		if (hideStatusBarBackground) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// The content root's first child is the layout given to setContentView; turning off its
		// fitsSystemWindows and reapplying insets lets it draw up under the status bar instead of
		// being padded down, and nothing happens if no layout is set yet.
		ViewGroup content = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
		View child = content.getChildAt(0);
		if (child != null) {
			child.setFitsSystemWindows(false);
			child.requestApplyInsets();
		}
	}
}
