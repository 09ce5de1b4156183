/*
 * Singleton manager for interstitial requests: it only forwards to AdViewManager's flow with the
 * suffix _interstitial, and platformId 2 makes its fallback network key s2s_2.
 */
package com.yd.base.manager;

import android.content.Context;

import com.yd.base.interfaces.AdViewInterstitialListener;

import java.lang.ref.WeakReference;

/**
 * Interstitial requests: the ad shows in a dialog.
 */
public class AdViewInterstitialManager extends AdViewManager {
	private static final AdViewInterstitialManager instance = new AdViewInterstitialManager();

	public static AdViewInterstitialManager getInstance() {
		return instance;
	}

	public void requestAd(WeakReference<Context> context, String key, AdViewInterstitialListener listener) {
		start(context, key, listener, "_interstitial");
	}

	@Override
	protected int platformId() {
		return 2;
	}
}
