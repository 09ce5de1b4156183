/*
 * Vibrates the phone through the system Vibrator, taken from an Activity or any Context. A
 * duration of 0 cancels any running vibration instead of starting one.
 */
package com.pelrinor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * @类功能说明: 手机震动
 */
public class VibratorUtils {
	public static void Vibrate(final Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity
		        .getSystemService(Context.VIBRATOR_SERVICE);
		if (milliseconds == 0) {
			vib.cancel();
		} else {
			vib.vibrate(milliseconds);
		}
	}

	public static void Vibrate(final Activity activity, long[] pattern,
	        boolean isRepeat) {
		Vibrator vib = (Vibrator) activity
		        .getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 loops from the pattern's second element; -1 plays once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	public static void VibrateContext(final Context context,
	        long milliseconds) {
		Vibrator vib = (Vibrator) context
		        .getSystemService(Context.VIBRATOR_SERVICE);
		if (milliseconds == 0) {
			vib.cancel();
		} else {
			vib.vibrate(milliseconds);
		}
	}
}
