/*
 * Base for ad-network adapters. handleAd looks up the adapter class registered for a ration's
 * typeKey and builds it through its public no-argument constructor. It then calls setParameters
 * before initAdapter, so subclasses can read the manager reference while initialising. The caller
 * then runs handle(), and the adapter reports back in one of two ways: onSuccess marks the ad
 * returned and resets the manager's rollover, while onFailed asks the manager for the next ration
 * to try. destroy and requestTimeout only clear isNeedShowAds.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.manager.AdViewBannerManager;
import com.yd.base.manager.AdViewIconManager;
import com.yd.base.manager.AdViewInterstitialManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.manager.AdViewSpreadManager;
import com.yd.base.pojo.Ration;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AdAdapter {
    /**
     * Set to true by onSuccess; nothing in this class sets it back to false.
     */
    public boolean isAdReturn;
    protected Ration ration;
    protected String key;
    protected String uuid;
    /**
     * Held softly, so get() can return null once the manager is only softly reachable and memory
     * runs low.
     */
    protected SoftReference<AdViewManager> adViewManagerReference;
    protected boolean isNeedShowAds = true;
    protected Activity activity;

    /**
     * Empty hook that subclasses override, calling super first.
     */
    protected void initAdapter(Context context, AdViewManager manager, Ration ration) {

    }

    protected void setParameters(AdViewManager manager, Ration ration) {
        adViewManagerReference = new SoftReference<>(manager);
        this.ration = ration;
    }

    private static AdAdapter getAdapter(Context context, AdViewManager manager, Ration ration) {
        AdAdapter adapter = null;
        Class<? extends AdAdapter> networkClass;
        // Returns null when no adapter class is registered for this type key, and handleAd then
        // returns null too.
        networkClass = AdViewAdRegistry.getInstance().adapterClassForAdType(ration.typeKey);
        if (networkClass != null) {
            adapter = getNetworkAdapter(context, networkClass, manager, ration);
        }
        return adapter;
    }

    private static AdAdapter getNetworkAdapter(Context context, Class<? extends AdAdapter> adapterClass, AdViewManager manager, Ration ration) {
        AdAdapter adapter = null;
        try {
            Constructor<? extends AdAdapter> constructor = adapterClass.getConstructor();
            adapter = constructor.newInstance();
            adapter.setParameters(manager, ration);
            adapter.initAdapter(context, manager, ration);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return adapter;
    }

    public static AdAdapter handleAd(Context context, AdViewManager manager, Ration ration) {
        return getAdapter(context, manager, ration);
    }

    public void onFailed() {
        AdViewManager manager = adViewManagerReference.get();
        // If another ration is queued, the manager retries with it, using the suffix that matches
        // its own type. If none is left, it falls back to doS2sMode with the same suffix. Managers
        // of any other type get neither call.
        Ration rollover = manager.getRollover();
        if (rollover != null) {
            if (manager instanceof AdViewSpreadManager) {
                manager.requestAd(rollover, "_spread");
            } else if (manager instanceof AdViewBannerManager) {
                manager.requestAd(rollover, "_banner");
            } else if (manager instanceof AdViewIconManager) {
                manager.requestAd(rollover, "_icon");
            } else if (manager instanceof AdViewInterstitialManager) {
                manager.requestAd(rollover, "_interstitial");
            }
        } else {
            if (manager instanceof AdViewSpreadManager) {
                manager.doS2sMode("_spread");
            } else if (manager instanceof AdViewBannerManager) {
                manager.doS2sMode("_banner");
            } else if (manager instanceof AdViewIconManager) {
                manager.doS2sMode("_icon");
            } else if (manager instanceof AdViewInterstitialManager) {
                manager.doS2sMode("_interstitial");
            }
        }

    }

    protected void onSuccess() {
        this.isAdReturn = true;
        adViewManagerReference.get().resetRollover();
    }

    public abstract void handle();

    public void destroy() {
        this.isNeedShowAds = false;
    }

    public void requestTimeout() {
        this.isNeedShowAds = false;
    }
}
