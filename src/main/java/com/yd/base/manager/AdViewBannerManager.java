/*
 * Singleton manager for banner requests. It keeps the caller's container in viewGroup, then runs
 * AdViewManager's shared flow with the suffix _banner. platformId 1 makes its fallback network key
 * s2s_1.
 */
package com.yd.base.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.yd.base.interfaces.AdViewBannerListener;

import java.lang.ref.WeakReference;

/**
 * Banner requests: the ad goes into the caller's container.
 */
public class AdViewBannerManager extends AdViewManager {
	private static final AdViewBannerManager instance = new AdViewBannerManager();
	public ViewGroup viewGroup;

	public static AdViewBannerManager getInstance() {
		return instance;
	}

	public void requestAd(WeakReference<Context> context, String key, ViewGroup container, AdViewBannerListener listener) {
		viewGroup = container;
		start(context, key, listener, "_banner");
	}

	@Override
	protected int platformId() {
		return 1;
	}
}
