/*
 * A banner's callbacks: received when it arrives and clicked on each click, with failure and any
 * other events coming from AdViewListener.
 */
package com.yd.base.interfaces;

/**
 * A banner's listener: shown, clicked, or failed.
 */
public interface AdViewBannerListener extends AdViewListener {
	void onReceived();

	void onAdClick();
}
