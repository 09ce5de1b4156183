package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): a native ad's media, a solid colour.
 */
public class MediaView extends FrameLayout {
	public MediaView(Context context) {
		super(context);
		setBackgroundColor(0xFF8AB4F8);
	}
}
