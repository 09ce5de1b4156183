/*
 * Static readers of device and app facts, taken from system services, resources, the package
 * manager and Build. Nothing is cached, so each call reads the current value.
 */
package com.yd.config.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The facts about the phone and app that ad requests carry. Ids the app may not read (IMEI, IMSI,
 * MAC) are sent empty.
 */
public class DeviceUtil {

	/** "0" no network, "1" Wi-Fi, "2" mobile data. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as none.
		if (info == null || !info.isConnected()) {
			return "0";
		}
		// Every connected type but Wi-Fi, Ethernet included, reports 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
	}

	/** The network type as a number, for JSON. */
	public static Object getNetworkTypeNumber(Context context) {
		// "1" becomes Integer 1, boxed as Object.
		return Integer.valueOf(getNetworkType(context));
	}

	/** The value URL-encoded ("" for null). */
	public static String encode(String value) {
		try {
			// Spaces become +; UTF-8 always exists on Java, so the exception path is not expected.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getImei(Context context) {
		return "";
	}

	public static String getIMSI(Context context) {
		return "";
	}

	public static String getMacAddress(Context context) {
		return "";
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMyPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the result is "".
			return "";
		}
	}

	public static String getDeviceSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceMANUFACTURER() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getModel(Context context) {
		return getDeviceModel();
	}

	/** "<width>x<height>" in pixels. */
	public static String getResolution(Context context) {
		int[] px = getScreenPx(context);
		// A phone held upright at 1080 by 1920 pixels gives 1080x1920; when it is turned, the
		// display metrics swap the numbers.
		return px[0] + "x" + px[1];
	}

	public static int[] getScreenPx(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/** 1 portrait, 2 landscape. */
	public static int getOrientation(Context context) {
		// Every orientation but landscape, undefined included, counts as portrait.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
	}

	public static boolean isTablet(Context context) {
		// Both the large and the extra-large screen classes count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int dip2px(Context context, int dip) {
		// The int widens to float for DisplayUtil, which rounds the product.
		return DisplayUtil.dip2px(context, dip);
	}
}
