/*
 * Checks connectivity, then hands a request for a list of feed ads to the shared
 * AdViewFlowManager. The Builder gathers the context, key, requested ad count and listener for the
 * constructor. requestFlowList() sends the request, and destroy() acts on the manager's shared
 * instance.
 */
package com.yd.ydsdk;

import android.content.Context;

import com.yd.base.interfaces.AdViewFlowListener;
import com.yd.base.manager.AdViewFlowManager;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DeviceUtil;

import java.lang.ref.WeakReference;

public class YdFlow {

    private WeakReference<Context> mContextRef;
    private String mKey;
    /**
     * Passed to the manager unchecked; it stays 0 if the Builder's setAdCount is never called.
     */
    private int mAdCount;
    private AdViewFlowListener mAdViewFlowListener;

    public YdFlow(WeakReference<Context> contextRef, String key, int adCount, AdViewFlowListener adViewFlowListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mAdCount = adCount;
        this.mAdViewFlowListener = adViewFlowListener;
    }

    /**
     * 信息流广告开始请求
     */
    public void requestFlowList() {
        try {
            // No connection ("0") ends the request early with a YdError of code 0 sent to the
            // listener.
            if ("0".equals(DeviceUtil.getNetworkType(mContextRef.get()))) {//无网络
                mAdViewFlowListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            // Exceptions here or in the network check are swallowed, leaving the listener without
            // any callback.
            AdViewFlowManager.getInstance().requestAd(mContextRef, mKey, mAdCount, mAdViewFlowListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        AdViewFlowManager.getInstance().destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private int adCount;
        private AdViewFlowListener flowListener;

        public Builder(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setFlowListener(AdViewFlowListener flowListener) {
            this.flowListener = flowListener;
            return this;
        }

        public YdFlow build() {
            return new YdFlow(contextRef, key, adCount, flowListener);
        }
    }
}
