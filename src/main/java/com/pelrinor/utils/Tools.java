/*
 * Small static queries about the device and the app: locale, version, permission state and maker.
 * It also has a dialog that sends the user to the app's system settings page. Every method works
 * on its own.
 */
package com.pelrinor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.pelrinor.fundobracelet.R;

import java.util.Locale;

public class Tools {

	/** The phone's language code, such as "zh" or "en"; never null. */
	public static String getLanguage() {
		// Comes from the default Locale at the moment of the call, so it follows a language change
		// made while the app runs.
		return Locale.getDefault().getLanguage();
	}

	/** The phone's country code, such as "CN"; never null. */
	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * The app's version name, or an empty string when the package manager cannot find this
	 * package.
	 */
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

	/** Whether the app lacks that permission. */
	public static boolean getPermissionDenied(Context context, String permission) {
		// true means denied, so callers test for the missing case directly.
		return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
	}

	/** Tells the user why a permission is needed and offers the app's settings to grant it. */
	public static void showSettingsDialog(final Context context, String message, Activity activity) {
		// Cancel has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setMessage(message).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system details page of this package, where the user can grant
						// the permission.
						context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", context.getPackageName(), null)));
					}
				}).show();
	}

	/** This phone's id. */
	public static String getPhoneOnly(Context context) {
		// Delegates entirely to DeviceUtils.getUniqueId.
		return DeviceUtils.getUniqueId(context);
	}

	/**
	 * The match ignores case, so "Samsung" and "SAMSUNG" both count.
	 */
	public static boolean isSumsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
