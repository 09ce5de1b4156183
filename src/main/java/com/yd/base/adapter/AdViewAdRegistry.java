/*
 * Maps network keys to adapter classes. The list of adapter class names is tried by reflection on
 * first use, so an adapter that is absent from the build is skipped quietly. Callers look up a key
 * with adapterClassForAdType and get null when no adapter registered it.
 */
package com.yd.base.adapter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter of each network key ("s2s_1", "Google_7", ...). Each adapter class present registers
 * itself through its static load(AdViewAdRegistry).
 */
public class AdViewAdRegistry {
	/**
	 * Each class here must have a public static load(AdViewAdRegistry) that calls registerClass
	 * for its keys.
	 */
	private static final String[] ADAPTERS = { "com.yd.s2s.S2sBannerAdapter", "com.yd.s2s.S2sInterstitialAdapter",
			"com.yd.s2s.S2sNativeAdapter", "com.yd.s2s.S2sFlowAdapter", "com.yd.s2s.S2sSplashAdapter", "com.yd.s2s.S2sIconAdapter",
			"com.yd.google.GgBannerAdapter", "com.yd.google.GgSpreadAdapter", "com.yd.facebook.FacebookBannerAdapter",
			"com.yd.facebook.FacebookNativeAdapter" };
	private static AdViewAdRegistry instance;
	private final Map<String, Class<? extends AdAdapter>> adapters = new HashMap<String, Class<? extends AdAdapter>>();

	/**
	 * Synchronized, so the first caller fills the registry completely before any other caller can
	 * get it.
	 */
	public static synchronized AdViewAdRegistry getInstance() {
		if (instance == null) {
			instance = new AdViewAdRegistry();
			for (String name : ADAPTERS) {
				try {
					Method load = Class.forName(name).getMethod("load", AdViewAdRegistry.class);
					// invoke is given null because load is static.
					load.invoke(null, instance);
				} catch (ReflectiveOperationException e) {
					// that network's adapter is not in this build
				}
			}
		}
		return instance;
	}

	public void registerClass(String key, Class<? extends AdAdapter> adapter) {
		// A second registration with the same key replaces the first.
		adapters.put(key, adapter);
	}

	/** The adapter of that network key, or null. */
	public Class<? extends AdAdapter> adapterClassForAdType(String key) {
		return adapters.get(key);
	}
}
