/*
 * Callback for an interstitial that the SDK shows itself: it hears the display and the clicks.
 */
package com.yd.base.interfaces;

/**
 * An interstitial's listener: shown, clicked, or failed.
 */
public interface AdViewInterstitialListener extends AdViewListener {
	void onAdDisplay();

	void onAdClick();
}
