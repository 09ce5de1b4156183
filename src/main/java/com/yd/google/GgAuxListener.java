/*
 * Implemented by the splash adapter and called by GgSpreadAux; failures arrive as a bare int code,
 * not a YdError.
 */
package com.yd.google;

/**
 * What GgSpreadAux tells the splash adapter about its interstitial: shown, failed, clicked, closed.
 */
public interface GgAuxListener {
	void onAdShow();

	void onAdFailed(int errorCode);

	void onAdClick();

	void onAdClose();
}
