/*
 * Singleton over one private SharedPreferences file named yd_sdk; every read and write goes
 * through preferences, which stays null until init.
 */
package com.yd.config.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings file; init gives it the app's context before the first request.
 */
public class SPUtil {
	private static final SPUtil instance = new SPUtil();
	private SharedPreferences preferences;

	public static SPUtil getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Calling any getter or putter before init throws NullPointerException.
		preferences = context.getApplicationContext().getSharedPreferences("yd_sdk", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously before it returns.
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, Object value) {
		// String.valueOf stores 5 as "5" and null as "null".
		putString(key, String.valueOf(value));
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}
