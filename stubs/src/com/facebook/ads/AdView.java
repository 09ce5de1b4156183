package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Facebook Audience Network (an ad service, see README): a banner that loads a
 * placeholder ad, a plain coloured strip; tapping it is a click.
 */
public class AdView extends FrameLayout implements Ad {
	private final String placementId;
	private final AdSize size;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		this.placementId = placementId;
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		AdError.answer(this, placementId, new Runnable() {
			public void run() {
				TextView ad = new TextView(getContext());
				ad.setText("Facebook Ad");
				ad.setGravity(Gravity.CENTER);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(0xFF1877F2);
				ad.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						listener.onAdClicked(AdView.this);
					}
				});
				removeAllViews();
				addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (size.height * getResources().getDisplayMetrics().density)));
				listener.onAdLoaded(AdView.this);
				// The impression is logged right after the load here; the real SDK waits until the
				// banner is on screen.
				listener.onLoggingImpression(AdView.this);
			}
		}, listener);
	}

	public void destroy() {
		removeAllViews();
	}
}
