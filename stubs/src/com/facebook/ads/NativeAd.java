package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for Facebook Audience Network (an ad service, see README): a placeholder native ad,
 * whose cover and icon are images on the network's server (an.example); a tap on a registered
 * view is a click.
 */
public class NativeAd implements Ad {
	private static final String IMAGES = "http://an.example:8001/an/";
	private final String placementId;
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		AdError.answer(this, placementId, new Runnable() {
			public void run() {
				listener.onAdLoaded(NativeAd.this);
			}
		}, listener);
	}

	public Image getAdCoverImage() {
		return new Image(IMAGES + "cover.png");
	}

	public Image getAdIcon() {
		return new Image(IMAGES + "icon.png");
	}

	public String getAdTitle() {
		return "Facebook native ad";
	}

	public String getAdBody() {
		return "A placeholder ad";
	}

	public String getAdCallToAction() {
		return "Open";
	}

	public void registerViewForInteraction(View view, List<View> clickable) {
		for (View each : clickable) {
			each.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onAdClicked(NativeAd.this);
				}
			});
		}
		// The impression is reported at registration here; Audience Network reports it once the
		// registered view is seen on screen.
		listener.onLoggingImpression(this);
	}

	public void destroy() {
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
