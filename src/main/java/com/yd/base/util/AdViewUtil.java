/*
 * Singleton with two view helpers: a language-country tag for the phone, and a frame that lays an
 * AD mark over an ad's view.
 */
package com.yd.base.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Helpers of the ad views.
 */
public class AdViewUtil {
	private static final AdViewUtil instance = new AdViewUtil();

	public static AdViewUtil getInstance() {
		return instance;
	}

	/** The phone's language and country, such as "zh-CN". */
	public String getSysLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// English in the United States gives en-US; a locale with no country gives en- with a
		// trailing dash.
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/** The content with an "Ad" mark in its lower right corner. */
	public View getWaterMarkView(Context context, View content) {
		FrameLayout frame = new FrameLayout(context);
		// addView throws if content already has a parent, so content must come detached. It goes
		// in first so that the mark, added later, draws over it.
		frame.addView(content);
		TextView mark = new TextView(context);
		mark.setText("AD");
		mark.setTextColor(Color.WHITE);
		mark.setBackgroundColor(0x80000000);
		mark.setTextSize(10);
		// END puts the mark at the bottom right in left-to-right layouts and at the bottom left in
		// right-to-left ones.
		frame.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.END));
		return frame;
	}
}
