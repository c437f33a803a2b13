/*
 * Thin wrapper that reads and writes string and boolean values by key in one private
 * SharedPreferences file; every instance opens the same named file, so they all see the same
 * values.
 */
package com.ls.sjdtbz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置与登录信息（SharedPreferences 文件 sjdtbz_settings）
 */
public class SharedPreferencesSettings {

	public static final String PREFS_NAME = "sjdtbz_settings";

	private final SharedPreferences settings;

	public SharedPreferencesSettings(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getPreferenceValue(String key, String defValue) {
		return settings.getString(key, defValue);
	}

	public boolean getPreferenceValue(String key, boolean defValue) {
		return settings.getBoolean(key, defValue);
	}

	public void setPreferenceValue(String key, String value) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// read right afterwards sees the new value.
		settings.edit().putString(key, value).apply();
	}

	public void setPreferenceValue(String key, boolean value) {
		settings.edit().putBoolean(key, value).apply();
	}
}
