package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): the view of a native ad; a tap on its
 * call to action is the ad's click.
 */
public class UnifiedNativeAdView extends FrameLayout {
	private View mediaView;
	private View iconView;
	private View headlineView;
	private View bodyView;
	private View callToActionView;

	public UnifiedNativeAdView(Context context) {
		super(context);
	}

	public void setMediaView(MediaView mediaView) {
		this.mediaView = mediaView;
	}

	public void setIconView(View iconView) {
		this.iconView = iconView;
	}

	public View getIconView() {
		return iconView;
	}

	public void setHeadlineView(View headlineView) {
		this.headlineView = headlineView;
	}

	public View getHeadlineView() {
		return headlineView;
	}

	public void setBodyView(View bodyView) {
		this.bodyView = bodyView;
	}

	public View getBodyView() {
		return bodyView;
	}

	public void setCallToActionView(View callToActionView) {
		this.callToActionView = callToActionView;
	}

	public View getCallToActionView() {
		return callToActionView;
	}

	public void setNativeAd(final UnifiedNativeAd ad) {
		// Only the call-to-action view is wired, and it must be set first; Google's view tracks
		// clicks on all asset views.
		callToActionView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ad.listener.onAdClicked();
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}
}
