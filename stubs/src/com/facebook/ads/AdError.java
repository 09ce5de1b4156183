package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network (an ad service, see README): a failed load. Loads are
 * answered on the main thread: a placement id of the form "N_N" is filled with a placeholder ad,
 * any other fails.
 */
public class AdError {
	private final int errorCode;
	private final String errorMessage;

	public AdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** Posts the answer for the ad's placement: fill when it is valid, else onError. */
	static void answer(final Ad ad, String placementId, final Runnable fill, final AdListener listener) {
		// Only the id's form is checked here; Audience Network's server decides whether an ad is
		// filled.
		final boolean valid = placementId != null && placementId.matches("\\d+_\\d+");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (valid) {
					fill.run();
				} else if (listener != null) {
					listener.onError(ad, new AdError(1000, "Invalid placement id"));
				}
			}
		});
	}
}
