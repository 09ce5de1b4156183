/*
 * Validates its inputs and connectivity before handing a splash ad request to the shared
 * AdViewSpreadManager. The constructor is private, so instances come only from Builder.build().
 * The ad goes into a RelativeLayout container, with an optional click listener for a skip control.
 * requestSpread() needs an Activity context, a key, a container and a spread listener; any that is
 * missing ends the request with a Toast. destroy() drops this object's context and container
 * references and then tears down the manager's shared instance.
 */
package com.yd.ydsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.base.manager.AdViewSpreadManager;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DeviceUtil;

import java.lang.ref.WeakReference;

public class YdSpread {

    private WeakReference<Context> mContextRef;
    private String mKey;
    private RelativeLayout mContainer;
    private AdViewSpreadListener mAdViewSpreadListener;
    /**
     * Not validated, so it may be null when the Builder never set it; it is passed through to the
     * manager as given.
     */
    private View.OnClickListener mSkipOnClickListener;

    private YdSpread(WeakReference<Context> contextRef, String key, RelativeLayout container, View.OnClickListener skipOnClickListener, AdViewSpreadListener adViewSpreadListener) {
        this.mContextRef = contextRef;
        this.mKey = key;
        this.mContainer = container;
        this.mAdViewSpreadListener = adViewSpreadListener;
        this.mSkipOnClickListener = skipOnClickListener;
    }

    /**
     * 开屏广告开始请求
     */
    public void requestSpread() {
        // Also fails for a context already collected, since get() then yields null.
        if (!(mContextRef.get() instanceof Activity)) {
            Toast.makeText(mContextRef.get(), "请传入持有Activity引用的Context", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the skip listener is optional; a missing key, container or spread listener shows a
        // Toast and returns without calling the listener.
        if (TextUtils.isEmpty(mKey) || mContainer == null || mAdViewSpreadListener == null) {
            Toast.makeText(mContextRef.get(), "参数不齐全", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // No network ("0") reports a YdError with code 0 to the spread listener and skips the
            // manager.
            if ("0".equals(DeviceUtil.getNetworkType(mContextRef.get()))) {//无网络
                mAdViewSpreadListener.onAdFailed(new YdError(0, "无网络连接"));
                return;
            }
            // Any exception here or in the network check is caught and dropped.
            AdViewSpreadManager.getInstance().request(mContextRef, mKey, mContainer, mSkipOnClickListener, mAdViewSpreadListener);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        // Call requestSpread only before destroy, because requestSpread dereferences mContextRef
        // outside its try block.
        mContextRef = null;
        mContainer = null;
        AdViewSpreadManager.getInstance().destroy();
    }


    public static class Builder {
        private WeakReference<Context> contextRef;
        private String key;
        private RelativeLayout container;
        private View.OnClickListener skipListener;
        private AdViewSpreadListener spreadListener;

        public Builder(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setContainer(RelativeLayout container) {
            this.container = container;
            return this;
        }

        public Builder setSkipOnClickListener(View.OnClickListener skipListener) {
            this.skipListener = skipListener;
            return this;
        }

        public Builder setSpreadListener(AdViewSpreadListener spreadListener) {
            this.spreadListener = spreadListener;
            return this;
        }

        public YdSpread build() {
            return new YdSpread(contextRef, key, container, skipListener, spreadListener);
        }
    }
}
