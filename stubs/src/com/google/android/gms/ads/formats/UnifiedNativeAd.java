package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): a native ad's texts and its icon, a
 * solid colour; a click goes to the loader's listener.
 */
public class UnifiedNativeAd {
	private final String headline;
	private final String body;
	private final String callToAction;
	final AdListener listener;

	public UnifiedNativeAd(String headline, String body, String callToAction, AdListener listener) {
		this.headline = headline;
		this.body = body;
		this.callToAction = callToAction;
		this.listener = listener;
	}

	public String getHeadline() {
		return headline;
	}

	public String getBody() {
		return body;
	}

	public String getCallToAction() {
		return callToAction;
	}

	/**
	 * There is always an icon here; real ads may have none and then give null.
	 */
	public Image getIcon() {
		return new Image();
	}

	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}

	public static class Image {
		public Drawable getDrawable() {
			return new ColorDrawable(0xFF1A73E8);
		}
	}
}
