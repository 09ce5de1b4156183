/*
 * Banner adapter base. initAdapter takes the key, uuid and banner listener from an
 * AdViewBannerManager. isConfigDataReady gates a request on the listener, the activity, the first
 * ad place and the manager's container. onAdReceived forwards success to the listener and then to
 * onSuccess.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.manager.AdViewBannerManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public abstract class BannerAdapter extends AdAdapter {

	protected ViewGroup viewGroup;
	protected AdViewBannerListener bannerListener;
	protected AdPlace adPlace;

	protected void initAdapter(Context context, AdViewManager manager, Ration ration) {
		super.initAdapter(context, manager, ration);
		// The context must be an Activity and the manager an AdViewBannerManager, or these casts
		// throw ClassCastException.
		this.activity = (Activity) context;
		this.ration = ration;
		this.key = ((AdViewBannerManager) adViewManagerReference.get()).key;
		this.uuid = ((AdViewBannerManager) adViewManagerReference.get()).uuid;
		bannerListener = (AdViewBannerListener) manager.getAdInterface(key, "_banner");
	}

	/**
	 * A missing listener is only logged, and a null container returns false with no callback; only
	 * a missing activity is reported through onAdFailed.
	 */
	protected boolean isConfigDataReady() {
		if (bannerListener == null) {
			LogcatUtil.getInstance().info("回调监听未初始化");
			return false;
		}

		if (this.activity == null) {
			bannerListener.onAdFailed(new YdError("未能获取到上下文"));
			return false;
		}
		this.adPlace = this.ration.adplaces.get(0);
		viewGroup = ((AdViewBannerManager) adViewManagerReference.get()).viewGroup;
		if (viewGroup == null) {
			return false;
		}
		return true;
	}

	protected abstract void disposeError(YdError error);

	protected void onAdReceived() {
		if (bannerListener == null) {
			return;
		}
		bannerListener.onReceived();
		onSuccess();
	}

	protected void onAdClick() {
		if (bannerListener == null) {
			return;
		}
		bannerListener.onAdClick();
	}
}
