/*
 * A banner: request id 1, full width and natural height.
 */
package com.server.b;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The own server's banner.
 */
public class a extends S2sAdView {

	public a(Activity activity, String key, String uuid, S2sAdListener listener) {
		super(activity, key, uuid, listener);
	}

	public void loadAd() {
		// These layout constants are sent as the size, -1 for width and -2 for height.
		load(1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
