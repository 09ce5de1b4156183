/*
 * Holds the request flow that every ad type's manager shares. start tears down the last request,
 * stores the listener under key plus suffix, and asks AdRequester for the configuration. The
 * configuration's networks fill a queue that requestAd drains one at a time through
 * AdAdapter.handleAd, and doS2sMode adds the s2s network once when the queue runs dry. The
 * subclasses are singletons, so each ad type has one live request at a time, and a new start
 * destroys the old request's adapter.
 */
package com.yd.base.manager;

import android.content.Context;

import com.yd.base.ad.AdRequester;
import com.yd.base.adapter.AdAdapter;
import com.yd.base.interfaces.AdViewListener;
import com.yd.base.interfaces.ApiListener;
import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.AdRation;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.SPUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Runs an ad request: fetches the media's configuration, then tries its networks in order, rolling
 * over to the next when one fails, and to the own server's network ("s2s") when none is left.
 */
public abstract class AdViewManager {
	public String key;
	public String uuid;
	protected WeakReference<Context> contextRef;
	/**
	 * Keys are key plus suffix, such as example_banner; every start clears the map, so it holds
	 * only the current request's listener.
	 */
	private final Map<String, Object> listeners = new HashMap<String, Object>();
	private final LinkedList<Ration> rollovers = new LinkedList<Ration>();
	private AdAdapter adapter;
	/**
	 * Set once s2s has been tried; the next call to doS2sMode then reports the failure.
	 */
	private boolean s2sTried;

	/** Starts a request of the ad type with that suffix ("_banner", "_spread", ...). */
	protected void start(WeakReference<Context> context, String key, final AdViewListener listener, final String suffix) {
		// Destroys the previous request's adapter and drops its queue and listener before any new
		// state is set.
		destroy();
		this.contextRef = context;
		this.key = key;
		this.uuid = UUID.randomUUID().toString();
		listeners.put(key + suffix, listener);
		s2sTried = false;
		// SPUtil needs a context before any read or write, so init comes before the request.
		SPUtil.getInstance().init(context.get());
		AdRequester.getInstance().requestAd(context.get(), key, listener, new ApiListener() {
			public void onSuccess(AdRation ration) {
				rollovers.clear();
				rollovers.addAll(ration.rations);
				Ration first = getRollover();
				// An empty network list goes straight to s2s.
				if (first == null) {
					doS2sMode(suffix);
				} else {
					requestAd(first, suffix);
				}
			}

			public void onFailed() {
				// A failed configuration reaches the listener at once, and s2s is not tried.
				listener.onAdFailed(new YdError("获取广告配置失败"));
			}
		});
	}

	public Object getAdInterface(String key, String suffix) {
		return listeners.get(key + suffix);
	}

	/** The next network to try, or null. */
	public Ration getRollover() {
		return rollovers.poll();
	}

	public void resetRollover() {
		rollovers.clear();
	}

	/** Shows the ad of that network; an unknown network passes to the next. */
	public void requestAd(Ration ration, String suffix) {
		Context context = contextRef.get();
		// If the context has been collected, the request ends here without calling the listener.
		if (context == null) {
			return;
		}
		destroyAdapter();
		// A null adapter means no adapter matches this ration, so the next ration is tried.
		// Example: with rations [A, B] and neither known, the order is A, B, then s2s_<id>; if s2s
		// has no adapter either, the empty queue calls doS2sMode again, which now reports failure.
		adapter = AdAdapter.handleAd(context, this, ration);
		if (adapter != null) {
			adapter.handle();
			return;
		}
		Ration next = getRollover();
		if (next != null) {
			requestAd(next, suffix);
		} else {
			doS2sMode(suffix);
		}
	}

	/** The own server's network, once; after it, the request has failed. */
	public void doS2sMode(String suffix) {
		Object listener = getAdInterface(key, suffix);
		if (s2sTried) {
			((AdViewListener) listener).onAdFailed(new YdError("暂无广告"));
			return;
		}
		s2sTried = true;
		Ration s2s = new Ration();
		// The banner's platformId 1 gives s2s_1, and the feed's 4 gives s2s_4.
		s2s.typeKey = "s2s_" + platformId();
		s2s.adplaces.add(new AdPlace());
		requestAd(s2s, suffix);
	}

	/** The own server's id of this ad type. */
	protected abstract int platformId();

	private void destroyAdapter() {
		if (adapter != null) {
			adapter.destroy();
			adapter = null;
		}
	}

	public void destroy() {
		destroyAdapter();
		rollovers.clear();
		listeners.clear();
	}
}
