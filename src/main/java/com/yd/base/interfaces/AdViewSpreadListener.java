/*
 * Callback for a splash ad: it hears the display, clicks and the close, besides failure.
 */
package com.yd.base.interfaces;

/**
 * A splash's listener: shown, clicked, closed, or failed.
 */
public interface AdViewSpreadListener extends AdViewListener {
	void onAdDisplay();

	void onAdClick();

	void onAdClose();
}
