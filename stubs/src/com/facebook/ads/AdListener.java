package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service, see README): an ad's listener.
 */
public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);
}
