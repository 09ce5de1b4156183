/*
 * Called by S2sAdView as its OnAdListener callbacks arrive: loaded after the ad view is added,
 * failed on any load failure, clicked on each ad click.
 */
package com.server.b;

/**
 * Hears an own-server ad view: loaded, failed, clicked.
 */
public interface S2sAdListener {
	void onAdLoaded();

	void onAdLoadFailed();

	void onAdClicked();
}
