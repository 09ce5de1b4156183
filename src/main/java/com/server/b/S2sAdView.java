/*
 * A FrameLayout that passes itself to AdLoader as the OnAdListener and forwards each callback to
 * its S2sAdListener. Subclasses only choose the request id and size, then call load. A loaded ad's
 * view replaces whatever the frame held.
 */
package com.server.b;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.server.ad.AdLoader;
import com.server.base.OnAdListener;
import com.yd.config.exception.YdError;

/**
 * An own-server ad view: it loads the ad of its media id from the ad server into itself, and tells
 * its S2sAdListener. The request id is the ad type (1 banner, 2 interstitial, 4 sized icon,
 * 7 splash), which sizes the ad.
 */
class S2sAdView extends FrameLayout implements OnAdListener {
	private final String key;
	private final String uuid;
	private final S2sAdListener listener;

	S2sAdView(Activity activity, String key, String uuid, S2sAdListener listener) {
		super(activity);
		this.key = key;
		this.uuid = uuid;
		this.listener = listener;
	}

	void load(int requestId, int width, int height) {
		// key is sent as the media id and uuid as the user id.
		AdLoader.getInstance().requestAd(getContext(), requestId, key, uuid, width, height, this);
	}

	public void onADView(View ad) {
		// Removing first makes a second load replace the old ad instead of stacking on it.
		removeAllViews();
		addView(ad);
		listener.onAdLoaded();
	}

	public void onAdFailed(YdError error) {
		// The YdError is not passed on; the listener only learns that the load failed.
		listener.onAdLoadFailed();
	}

	public void onAdClick() {
		listener.onAdClicked();
	}
}
