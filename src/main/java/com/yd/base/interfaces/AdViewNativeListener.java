/*
 * Callback for a native ad: it receives the ad's view to place, then hears its clicks.
 */
package com.yd.base.interfaces;

import android.view.View;

/**
 * A native ad's listener: its view to place, clicked, or failed.
 */
public interface AdViewNativeListener extends AdViewListener {
	void onAdDisplay(View ad);

	void onAdClick();
}
