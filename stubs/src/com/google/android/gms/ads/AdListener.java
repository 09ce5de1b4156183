package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): an ad's listener, every call empty
 * unless overridden.
 */
public abstract class AdListener {
	/**
	 * There is no onAdOpened here, unlike Google's.
	 */
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdClicked() {
	}
}
