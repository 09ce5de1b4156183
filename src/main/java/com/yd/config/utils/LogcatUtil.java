/*
 * Singleton wrapper that writes info and error lines to Logcat under one fixed tag, YdSDK.
 */
package com.yd.config.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogcatUtil {
	private static final String TAG = "YdSDK";
	private static final LogcatUtil instance = new LogcatUtil();

	public static LogcatUtil getInstance() {
		return instance;
	}

	public void info(String message) {
		Log.i(TAG, message);
	}

	public void error(String message) {
		Log.e(TAG, message);
	}
}
