/*
 * An interstitial: request id 2, square, its side taken from the screen width.
 */
package com.server.b;

import android.app.Activity;

/**
 * The own server's interstitial, four fifths of the screen's width, square.
 */
public class c extends S2sAdView {

	public c(Activity activity, String key, String uuid, S2sAdListener listener) {
		super(activity, key, uuid, listener);
	}

	public void loadAd() {
		// On a 1080-pixel-wide screen this is 1080 * 4 / 5 = 864, so it asks for 864x864.
		int size = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		load(2, size, size);
	}
}
