/*
 * Passes error-level messages to android.util.Log with the tag unchanged.
 */
package com.ls.sjdtbz.util.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
