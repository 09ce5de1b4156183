/*
 * Interstitial adapter base. initAdapter pulls the key, uuid and "_interstitial" listener from an
 * AdViewInterstitialManager, and isConfigDataReady requires the listener and activity before
 * taking the first ad place. Success is counted at display: onAdDisplay notifies the listener,
 * then onSuccess resets the manager's rollover.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.manager.AdViewInterstitialManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public abstract class InterstitialAdapter extends AdAdapter {

	protected ViewGroup viewGroup;
	protected AdViewInterstitialListener interstitialListener;
	protected AdPlace adPlace;

	protected void initAdapter(Context context, AdViewManager manager, Ration ration) {
		super.initAdapter(context, manager, ration);
		// Throws ClassCastException unless the context is an Activity.
		this.activity = (Activity) context;
		this.ration = ration;
		this.key = ((AdViewInterstitialManager) adViewManagerReference.get()).key;
		this.uuid = ((AdViewInterstitialManager) adViewManagerReference.get()).uuid;
		interstitialListener = (AdViewInterstitialListener) manager.getAdInterface(key, "_interstitial");
	}

	/**
	 * A missing listener is only logged because there is nothing to notify, while a missing
	 * activity is reported through onAdFailed.
	 */
	protected boolean isConfigDataReady() {
		if (interstitialListener == null) {
			LogcatUtil.getInstance().info("回调监听未初始化");
			return false;
		}

		if (this.activity == null) {
			interstitialListener.onAdFailed(new YdError("未能获取到上下文"));
			return false;
		}
		this.adPlace = this.ration.adplaces.get(0);
		return true;
	}

	protected abstract void disposeError(YdError error);

	protected void onAdDisplay() {
		if (interstitialListener == null) {
			return;
		}
		interstitialListener.onAdDisplay();
		onSuccess();
	}

	/**
	 * Click notifications go straight to the listener and leave the rollover state alone.
	 */
	protected void onAdClick() {
		if (interstitialListener == null) {
			return;
		}
		interstitialListener.onAdClick();
	}
}
