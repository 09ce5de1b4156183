/*
 * Thin static wrappers over SharedPreferences in private mode. Every call fetches the file again.
 * Writes go through commit, so they reach storage before the method returns.
 */
package com.pelrinor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings in the app's own preferences file, or in a named one.
 */
public class PreferencesUtils {
	/**
	 * All methods except the four-argument putString use this one file.
	 */
	private static final String NAME = "fundo_preferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The value, or null when there is none. */
	public static String getString(Context context, String key) {
		// A missing key gives null.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return get(context).getString(key, defaultValue);
	}

	/**
	 * commit writes synchronously, and its boolean result is dropped.
	 */
	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	/** Writes the value into the preferences file fileName. */
	public static void putString(Context context, String fileName, String key, String value) {
		// Writes to its own file, which is separate from NAME and which the getters here never
		// read.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * defaultValue is returned when the key has never been written.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return get(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	/** Clears the app's own preferences file. */
	public static void delete(Context context) {
		get(context).edit().clear().commit();
	}
}
