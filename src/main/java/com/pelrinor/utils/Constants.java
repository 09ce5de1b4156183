package com.pelrinor.utils;

import android.os.Environment;

/**
 * Server addresses and app-wide constants.
 */
public class Constants {
	/** The app server; its API paths follow as "index.php?s=Api/...". */
	public static final String STRDOMAIN = "http://app.example:8001/";

	/** The app's picture folder on external storage. */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fundo/";
}
