/*
 * Callback for an icon ad: it receives the ad's view to place, then hears its clicks.
 */
package com.yd.base.interfaces;

import android.view.View;

/**
 * An icon ad's listener: its view to place, clicked, or failed.
 */
public interface AdViewIconListener extends AdViewListener {
	void onAdDisplay(View icon);

	void onAdClick();
}
