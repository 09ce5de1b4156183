/*
 * Keeps at most one toast alive in a static field: each call cancels the previous one before it
 * builds the next. All work on that field runs on the main thread.
 */
package com.pelrinor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new text replaces the one on screen. Safe to call from any thread.
 */
public class ToastManage {
	private static Toast toast;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(final Context context, final String text, final int duration) {
		// Off the main thread, the call reposts itself to the main looper and returns, so toast is
		// only ever touched there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(context, text, duration);
				}
			});
			return;
		}
		if (toast != null) {
			// Cancelling first makes a fast series of calls show only the newest text instead of
			// queueing them.
			toast.cancel();
		}
		// The application context keeps the static toast from holding an activity. Any duration
		// other than LENGTH_LONG, for example 5000, becomes LENGTH_SHORT.
		toast = Toast.makeText(context.getApplicationContext(), text,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
