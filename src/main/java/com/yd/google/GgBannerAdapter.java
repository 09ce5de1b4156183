/*
 * Registers a Google banner adapter when the SDK's AdView class is on the classpath. For each
 * request it builds a smart-banner AdView for the first ad place of the ration and loads it.
 * initAdapter must run before handle, because it stores the context, key, uuid and banner listener
 * that the ad callbacks later read. Every load replaces the whole content of the manager's view
 * group, but only the first load after initAdapter reports an impression and calls onSuccess. A
 * load failure is logged and passed to onFailed, and destroy releases the AdView.
 */
package com.yd.google;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.yd.base.ad.AdLogReporter;
import com.yd.base.adapter.AdAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.manager.AdViewBannerManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

/**
 * 谷歌banner
 */
public class GgBannerAdapter extends AdAdapter {
    /**
     * Set by initAdapter; while it is null, handle builds no AdView.
     */
    private Context context;
    private AdView adView = null;//google AdView
    private AdViewBannerListener bannerListener;
    /**
     * Reset to false by initAdapter; guards the one-time success path in onAdLoaded.
     */
    private boolean succeeded;

    /**
     * Class.forName throws when the SDK is absent, so the exception is swallowed and the adapter
     * stays unregistered. When the SDK is present, the adapter is registered under "Google_1".
     */
    public static void load(AdViewAdRegistry adViewAdRegistry) {
        try {
            Class<?> clazz = Class.forName("com.google.android.gms.ads.AdView");
            if (clazz != null) {
                adViewAdRegistry.registerClass("Google_" + bannerNetworkType(), GgBannerAdapter.class);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void initAdapter(Context context, AdViewManager manager, Ration ration) {
        this.context = context;
        // Key and uuid come from the manager held in the base-class reference. The listener is
        // looked up through the manager argument, under that key plus "_banner".
        key = ((AdViewBannerManager) adViewManagerReference.get()).key;
        uuid = ((AdViewBannerManager) adViewManagerReference.get()).uuid;
        bannerListener = (AdViewBannerListener) manager.getAdInterface(key, "_banner");
        succeeded = false;
    }

    @Override
    public void handle() {
        if (adViewManagerReference.get() != null) {
            if (context != null) {
                final ViewGroup viewGroup = ((AdViewBannerManager) adViewManagerReference.get()).viewGroup;
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                // Only the first ad place of the ration is used.
                adView.setAdUnitId(ration.adplaces.get(0).adPlaceId);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        LogcatUtil.getInstance().error("banner-error-gg == " + new YdError(errorCode, "google banner error").toString());
                        onFailed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        // Leaving the app is treated as the click. With no listener, neither the
                        // click callback nor the click report happens.
                        if (bannerListener == null) return;
                        bannerListener.onAdClick();
                        //点击上报
                        AdLogReporter.getInstance().reportClick(context, key, uuid, ration);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (bannerListener != null) {
                            bannerListener.onReceived();
                        }
                        // Each load, including any repeated load on the same AdView, clears the
                        // container and re-adds the banner.
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                            viewGroup.addView(adView);
                        }
                        // Later loads still update the container, but they report no further
                        // impression and skip onSuccess until initAdapter resets the flag.
                        if (!succeeded) {
                            succeeded = true;
                            //展示上报
                            AdLogReporter.getInstance().reportImpression(context, key, uuid, ration);
                            onSuccess();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                });
            }
            AdRequest.Builder builder = new AdRequest.Builder()
                    .addTestDevice("399526F07139536CBD5189AE5A5BF282");
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Suffix of the registry key built in load.
     */
    private static int bannerNetworkType() {
        return 1;
    }
}
