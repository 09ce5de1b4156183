/*
 * Checks connectivity, then hands a banner ad request to the shared AdViewBannerManager. The
 * Builder collects the context, key, container and listener, and build() passes them unchanged to
 * the constructor. requestBanner() is the only path that reaches the manager, and destroy() calls
 * destroy on the manager's shared instance rather than clearing this object's fields.
 */
package com.yd.ydsdk;

import android.content.Context;
import android.view.ViewGroup;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.manager.AdViewBannerManager;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DeviceUtil;

import java.lang.ref.WeakReference;

public class YdBanner {

    /**
     * Held weakly so this object does not keep the context alive; get() returns null once it is
     * collected.
     */
    private WeakReference<Context> mContextRef;
    private String mKey;
    private ViewGroup mContainer;
    private AdViewBannerListener mAdViewBannerListener;

    public YdBanner(WeakReference<Context> contextRef, String key, ViewGroup container, AdViewBannerListener adViewBannerListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mContainer = container;
        this.mAdViewBannerListener = adViewBannerListener;
    }

    /**
     * 广告横幅view开始请求
     */
    public void requestBanner() {
        try {
            // A network type of "0" means no connection: the listener gets a YdError with code 0
            // and the manager is never called.
            if ("0".equals(DeviceUtil.getNetworkType(mContextRef.get()))) {//无网络
                mAdViewBannerListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            // An exception from the check or this call is caught and dropped, so the listener gets
            // no callback for it.
            AdViewBannerManager.getInstance().requestAd(mContextRef, mKey, mContainer, mAdViewBannerListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        AdViewBannerManager.getInstance().destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private ViewGroup container;
        private AdViewBannerListener bannerListener;

        public Builder(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setBannerListener(AdViewBannerListener bannerListener) {
            this.bannerListener = bannerListener;
            return this;
        }

        public YdBanner build() {
            return new YdBanner(contextRef, key, container, bannerListener);
        }
    }
}
