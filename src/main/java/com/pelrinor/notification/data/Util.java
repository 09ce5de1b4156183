/*
 * Static helpers for lock state, message ids, app lookups and time conversion. getAppInfo returns
 * null for a package that is not installed, and both getAppName and getMessageIcon accept that
 * null.
 */
package com.pelrinor.notification.data;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers of the notification forwarding.
 */
public class Util {
	/**
	 * Shared by all threads; it starts at 0, so the first id is 1.
	 */
	private static final AtomicInteger messageId = new AtomicInteger();

	public static boolean isScreenLocked(Context context) {
		// isKeyguardLocked is true while the lock screen is showing.
		return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/** A new id for each message. */
	public static int genMessageId() {
		return messageId.incrementAndGet();
	}

	/** The installed app of that package, or null. */
	public static ApplicationInfo getAppInfo(Context context, CharSequence packageName) {
		try {
			// Flag 0 asks for no extra metadata.
			return context.getPackageManager().getApplicationInfo(String.valueOf(packageName), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The app's label, or "" for none. */
	public static String getAppName(Context context, ApplicationInfo info) {
		return info == null ? "" : String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}

	/** The app's icon as a bitmap (the default app icon for none). */
	public static Bitmap getMessageIcon(Context context, ApplicationInfo info) {
		PackageManager manager = context.getPackageManager();
		Drawable icon = info == null ? manager.getDefaultActivityIcon() : manager.getApplicationIcon(info);
		// An icon without an intrinsic size reports -1; the floor of 1 keeps createBitmap from
		// receiving a size of zero or less.
		int width = Math.max(1, icon.getIntrinsicWidth());
		int height = Math.max(1, icon.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The bounds make the drawable fill the whole bitmap when it is drawn.
		icon.setBounds(0, 0, width, height);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The time in whole seconds since 1970. */
	public static int getUtcTime(long millis) {
		// Integer division truncates, so 1999 ms gives 1; the int cast wraps once the seconds pass
		// Integer.MAX_VALUE.
		return (int) (millis / 1000);
	}
}
