package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): a request. It answers on the main
 * thread: an ad unit id of the form "ca-app-pub-N/N" is filled with a placeholder ad, any other is
 * an invalid request (error code 1).
 */
public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	/** Posts the answer for that ad unit: fill when it is valid, else failed with the listener. */
	static void answer(String adUnitId, final Runnable fill, final AdListener listener) {
		// Only the id's form is checked here; Google's servers decide fill and may answer with no
		// fill.
		final boolean valid = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (valid) {
					fill.run();
				} else if (listener != null) {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public static class Builder {
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
