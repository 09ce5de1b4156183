/*
 * Validates its inputs and connectivity before passing a native ad request to the shared
 * AdViewNativeManager. The Builder supplies the context, key and listener. requestNative() rejects
 * a context that is not an Activity and rejects a missing key or listener. Those rejections only
 * show a short Toast, so the listener is told nothing. destroy() acts on the manager's shared
 * instance.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.manager.AdViewNativeManager;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DeviceUtil;

import java.lang.ref.WeakReference;

public class YdNative {

    private WeakReference<Context> mContextRef;
    private String mKey;
    private AdViewNativeListener mAdViewNativeListener;

    public YdNative(WeakReference<Context> contextRef, String key, AdViewNativeListener adViewNativeListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mAdViewNativeListener = adViewNativeListener;
    }

    /**
     * 原生广告开始请求
     */
    public void requestNative() {
        // A collected context also fails here, because get() returns null and null is never an
        // instance of Activity.
        if (!(mContextRef.get() instanceof Activity)) {
            Toast.makeText(mContextRef.get(), "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty or null key, or a null listener, stops the request; the listener must be
        // present because it receives the later failure callbacks.
        if (TextUtils.isEmpty(mKey) || mAdViewNativeListener == null) {
            Toast.makeText(mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Without a network ("0") the listener gets a YdError with code 0 and the manager is
            // skipped.
            if ("0".equals(DeviceUtil.getNetworkType(mContextRef.get()))) {//无网络
                mAdViewNativeListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            // Exceptions from the check or this call are caught and ignored.
            AdViewNativeManager.getInstance().requestAd(mContextRef, mKey, mAdViewNativeListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        AdViewNativeManager.getInstance().destroy();
    }

    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private AdViewNativeListener nativeListener;

        public Builder(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setNativeListener(AdViewNativeListener nativeListener) {
            this.nativeListener = nativeListener;
            return this;
        }

        public YdNative build() {
            return new YdNative(contextRef, key, nativeListener);
        }
    }
}
