/*
 * Ignores the request's contents and passes only the ad unit ID to AdRequest.answer, unlike the
 * real SDK, which uses the request to fetch an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): a full-screen ad, shown in AdActivity.
 */
public class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.answer(adUnitId, new Runnable() {
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		}, new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			AdActivity.showing = listener;
			context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
