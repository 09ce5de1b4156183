package com.pelrinor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class Tools {

	/** The phone's language code, such as "zh" or "en"; never null. */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** The phone's country code, such as "CN"; never null. */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app's version code, or -1 when it cannot be read. */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
