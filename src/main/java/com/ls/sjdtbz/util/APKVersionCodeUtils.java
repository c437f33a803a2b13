/*
 * Reads the installed package's versionName through PackageManager and returns "" when the lookup
 * fails.
 */
package com.ls.sjdtbz.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class APKVersionCodeUtils {

	/** 版本名，取不到时为 "" */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
