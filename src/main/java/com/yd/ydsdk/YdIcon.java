/*
 * Checks connectivity, then hands an icon ad request of a given width and height to the shared
 * AdViewIconManager. The Builder gathers the context, key, size and listener, and build() forwards
 * them to the constructor. requestIcon() sends the request, and destroy() tears down the manager's
 * shared instance.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.manager.AdViewIconManager;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DeviceUtil;

import java.lang.ref.WeakReference;

public class YdIcon {

    private WeakReference<Context> mContextRef;
    private String mKey;
    /**
     * mWidth and mHeight are forwarded to the manager unchecked; each is 0 when its Builder setter
     * was not called.
     */
    private int mWidth;
    private int mHeight;
    private AdViewIconListener mAdViewIconListener;

    public YdIcon(WeakReference<Context> contextRef, String key, int width, int height, AdViewIconListener adViewIconListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mWidth = width;
        this.mHeight = height;
        this.mAdViewIconListener = adViewIconListener;
    }

    /**
     * 展示联产品广告开始请求
     */
    public void requestIcon() {
        try {
            // With no network ("0"), onAdFailed receives a YdError with code 0 and no request is
            // made.
            if ("0".equals(DeviceUtil.getNetworkType(mContextRef.get()))) {//无网络
                mAdViewIconListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            // If this throws, or the network check does, the exception is dropped and no listener
            // method runs.
            AdViewIconManager.getInstance().requestAd(mContextRef, mKey, mWidth, mHeight, mAdViewIconListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        AdViewIconManager.getInstance().destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private int width;
        private int height;
        private AdViewIconListener iconListener;

        public Builder(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setIconListener(AdViewIconListener iconListener) {
            this.iconListener = iconListener;
            return this;
        }

        public YdIcon build() {
            return new YdIcon(contextRef, key, width, height, iconListener);
        }
    }
}
