package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): loads a placeholder native ad.
 */
public class AdLoader {
	private final String adUnitId;
	private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
	private final AdListener listener;
	private boolean loading;

	private AdLoader(Builder builder) {
		adUnitId = builder.adUnitId;
		loadedListener = builder.loadedListener;
		listener = builder.listener == null ? new AdListener() {
		} : builder.listener;
	}

	public boolean isLoading() {
		return loading;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		AdRequest.answer(adUnitId, new Runnable() {
			public void run() {
				loading = false;
				// Each load gives the same fixed texts whatever the request or options; the real
				// loader gets its ads from the network.
				loadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Google native ad", "A placeholder ad", "Open", listener));
			}
		}, new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				loading = false;
				listener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public static class Builder {
		private final String adUnitId;
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
		private AdListener listener;

		public Builder(Context context, String adUnitId) {
			this.adUnitId = adUnitId;
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
			this.loadedListener = loadedListener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
