package com.pelrinor.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named preferences file.
 */
public class CommonPreferences {
	private final SharedPreferences preferences;

	public CommonPreferences(Context context, String fileName) {
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public int getValue(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public String getValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void setValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
