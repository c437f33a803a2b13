/*
 * Formats the current time and converts strings and millisecond stamps to dates with
 * SimpleDateFormat under a Chinese locale; every call builds a new formatter, so no formatter
 * instance is shared between calls or threads.
 */
package com.ls.sjdtbz.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrTime() {
		return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getCurrDate() {
		return new SimpleDateFormat(DATE, Locale.CHINA).format(new Date());
	}

	/** 解析 yyyy-MM-dd HH:mm:ss，格式不符时为 null */
	public static Date getDateFromStr(String str) {
		try {
			// parse(String) reads only a matching prefix and is lenient by default, so text after
			// the seconds is ignored and out-of-range fields roll over.
			return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 毫秒时间戳转日期文本
	 * @param format 为空时用 yyyy-MM-dd HH:mm:ss
	 * @return 时间戳为空或不是数字时为 ""
	 */
	public static String timeStamp2Date2(String stamp, String format) {
		if (TextUtils.isEmpty(stamp)) {
			return "";
		}
		if (TextUtils.isEmpty(format)) {
			format = DATE_TIME;
		}
		try {
			// Example: stamp "0" with a null format gives 1970-01-01 08:00:00 on a device in a
			// UTC+8 zone; the stamp must be in milliseconds, not seconds.
			return new SimpleDateFormat(format, Locale.CHINA).format(new Date(Long.parseLong(stamp)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return "";
		}
	}
}
