/*
 * Stateless helpers for checking a mobile number and reading this app's version name from the
 * package manager.
 */
package com.ls.sjdtbz.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

public class CommonUtil {

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobile(String phone) {
		// matches() requires the whole string to fit, so 13912345678 passes, 12912345678 fails on
		// its second digit, and null is rejected before any matching.
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/** 版本名，取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
