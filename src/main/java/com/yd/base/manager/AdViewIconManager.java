/*
 * Singleton manager for icon requests. It keeps the requested width and height in public fields,
 * which each request overwrites, then runs AdViewManager's flow with the suffix _icon. platformId
 * 8 gives the fallback key s2s_8.
 */
package com.yd.base.manager;

import android.content.Context;

import com.yd.base.interfaces.AdViewIconListener;

import java.lang.ref.WeakReference;

/**
 * Icon ad requests of the given size: the icon's view goes to the listener.
 */
public class AdViewIconManager extends AdViewManager {
	private static final AdViewIconManager instance = new AdViewIconManager();
	public int width;
	public int height;

	public static AdViewIconManager getInstance() {
		return instance;
	}

	public void requestAd(WeakReference<Context> context, String key, int width, int height, AdViewIconListener listener) {
		this.width = width;
		this.height = height;
		start(context, key, listener, "_icon");
	}

	@Override
	protected int platformId() {
		return 8;
	}
}
