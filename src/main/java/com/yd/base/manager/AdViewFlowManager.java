/*
 * Singleton manager for feed requests. It keeps the wanted number of ads in adCount, then runs
 * AdViewManager's flow with the suffix _flow. platformId 4 gives the fallback key s2s_4, which
 * S2sFlowAdapter registers.
 */
package com.yd.base.manager;

import android.content.Context;

import com.yd.base.interfaces.AdViewFlowListener;

import java.lang.ref.WeakReference;

/**
 * Feed ad requests: adCount ads' views go to the listener.
 */
public class AdViewFlowManager extends AdViewManager {
	private static final AdViewFlowManager instance = new AdViewFlowManager();
	public int adCount;

	public static AdViewFlowManager getInstance() {
		return instance;
	}

	public void requestAd(WeakReference<Context> context, String key, int adCount, AdViewFlowListener listener) {
		this.adCount = adCount;
		start(context, key, listener, "_flow");
	}

	@Override
	protected int platformId() {
		return 4;
	}
}
