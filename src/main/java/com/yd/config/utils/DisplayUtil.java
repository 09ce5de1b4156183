/*
 * Static converters from density-independent units, and readers of the screen's pixel size in its
 * current orientation.
 */
package com.yd.config.utils;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dip) {
		// At density 1.5, 6 dip becomes 9 px; Math.round takes 2.5 up to 3.
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	public static int getMobileWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getMobileHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
