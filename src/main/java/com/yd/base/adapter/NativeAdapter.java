/*
 * Native adapter base. initAdapter reads the key, uuid and "_native" listener from an
 * AdViewNativeManager, and isConfigDataReady checks the listener and activity before taking the
 * first ad place. Unlike the banner and interstitial bases, nothing in this class calls onSuccess.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.manager.AdViewManager;
import com.yd.base.manager.AdViewNativeManager;
import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public abstract class NativeAdapter extends AdAdapter {

	protected AdViewNativeListener nativeListener;
	protected AdPlace adPlace;

	protected void initAdapter(Context context, AdViewManager manager, Ration ration) {
		super.initAdapter(context, manager, ration);
		// Throws ClassCastException unless the context is an Activity.
		this.activity = (Activity) context;
		this.ration = ration;
		this.key = ((AdViewNativeManager) adViewManagerReference.get()).key;
		this.uuid = ((AdViewNativeManager) adViewManagerReference.get()).uuid;
		nativeListener = (AdViewNativeListener) manager.getAdInterface(key, "_native");
	}

	/**
	 * Returns false with no callback when no listener is set, and reports a missing activity
	 * through onAdFailed.
	 */
	protected boolean isConfigDataReady() {
		if (nativeListener == null) {
			LogcatUtil.getInstance().info("回调监听未初始化");
			return false;
		}

		if (this.activity == null) {
			nativeListener.onAdFailed(new YdError("未能获取到上下文"));
			return false;
		}
		this.adPlace = this.ration.adplaces.get(0);
		return true;
	}

	protected abstract void disposeError(YdError error);

	protected void onAdClick() {
		if (nativeListener == null) {
			return;
		}
		nativeListener.onAdClick();
	}
}
