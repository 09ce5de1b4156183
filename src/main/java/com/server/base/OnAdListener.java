/*
 * AdLoader and its renderer report through this: the rendered ad view, each click, or the reason
 * the load failed.
 */
package com.server.base;

import android.view.View;

import com.yd.config.exception.YdError;

/**
 * Hears an own-server ad load: its rendered view, a click, or the failure.
 */
public interface OnAdListener {
	void onADView(View ad);

	void onAdClick();

	void onAdFailed(YdError error);
}
