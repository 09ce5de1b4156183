/*
 * An icon ad: request id 4, with the width and height passed straight through.
 */
package com.server.b;

import android.app.Activity;

/**
 * The own server's icon ad, of the size the caller asks for.
 */
public class b extends S2sAdView {

	public b(Activity activity, String key, String uuid, S2sAdListener listener) {
		super(activity, key, uuid, listener);
	}

	public void loadAd(int width, int height) {
		load(4, width, height);
	}
}
