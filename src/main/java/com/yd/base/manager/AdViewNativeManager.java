/*
 * Singleton manager for native requests: it only forwards to AdViewManager's flow with the suffix
 * _native, and platformId 3 makes its fallback key s2s_3.
 */
package com.yd.base.manager;

import android.content.Context;

import com.yd.base.interfaces.AdViewNativeListener;

import java.lang.ref.WeakReference;

/**
 * Native ad requests: the ad's view goes to the listener, which places it.
 */
public class AdViewNativeManager extends AdViewManager {
	private static final AdViewNativeManager instance = new AdViewNativeManager();

	public static AdViewNativeManager getInstance() {
		return instance;
	}

	public void requestAd(WeakReference<Context> context, String key, AdViewNativeListener listener) {
		start(context, key, listener, "_native");
	}

	@Override
	protected int platformId() {
		return 3;
	}
}
