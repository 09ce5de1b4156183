/*
 * A splash that puts itself into the given container and starts loading in its constructor, so the
 * caller only passes the listener.
 */
package com.server.b;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The own server's splash: it loads at once, and fills the container beneath its other views.
 */
public class e extends S2sAdView {

	public e(Activity activity, String key, String uuid, ViewGroup container, S2sAdListener listener) {
		super(activity, key, uuid, listener);
		// Index 0 places it beneath the container's existing children, which stay on top of the
		// ad.
		container.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Request id 7 with both sizes MATCH_PARENT, sent as -1.
		load(7, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
