package com.pelrinor.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

	/** An id of this device, the same on every call. */
	public static String getUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
