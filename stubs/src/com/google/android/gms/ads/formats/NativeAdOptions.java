package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): a native ad's options, which the
 * placeholder ad does not need.
 */
public class NativeAdOptions {
	public static final int ORIENTATION_LANDSCAPE = 2;

	public static class Builder {
		public Builder setReturnUrlsForImageAssets(boolean urls) {
			return this;
		}

		public Builder setImageOrientation(int orientation) {
			return this;
		}

		public Builder setRequestMultipleImages(boolean multiple) {
			return this;
		}

		public Builder setAdChoicesPlacement(int placement) {
			return this;
		}

		/**
		 * Options are discarded; Google's builder keeps them.
		 */
		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
