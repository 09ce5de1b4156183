/*
 * Flow adapter base. initAdapter reads the key, uuid and "_flow" listener from an
 * AdViewFlowManager. isConfigDataReady checks the listener and activity, then copies the first ad
 * place and the manager's adCount.
 */
package com.yd.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.yd.base.interfaces.AdViewFlowListener;
import com.yd.base.manager.AdViewFlowManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public abstract class FlowAdapter extends AdAdapter {

	/**
	 * Copied from the manager in isConfigDataReady, so it is set only once the listener and
	 * activity checks have passed.
	 */
	protected int adCount;
	protected AdViewFlowListener flowListener;
	protected AdPlace adPlace;

	protected void initAdapter(Context context, AdViewManager manager, Ration ration) {
		super.initAdapter(context, manager, ration);
		// Throws ClassCastException unless the context is an Activity.
		this.activity = (Activity) context;
		this.ration = ration;
		this.key = ((AdViewFlowManager) adViewManagerReference.get()).key;
		this.uuid = ((AdViewFlowManager) adViewManagerReference.get()).uuid;
		flowListener = (AdViewFlowListener) manager.getAdInterface(key, "_flow");
	}

	protected boolean isConfigDataReady() {
		if (flowListener == null) {
			LogcatUtil.getInstance().info("回调监听未初始化");
			return false;
		}

		if (this.activity == null) {
			flowListener.onAdFailed(new YdError("未能获取到上下文"));
			return false;
		}
		this.adPlace = this.ration.adplaces.get(0);
		adCount = ((AdViewFlowManager) adViewManagerReference.get()).adCount;
		return true;
	}

	protected abstract void disposeError(YdError error);
}
