package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): a banner that loads a placeholder ad,
 * a plain coloured strip; tapping it is a click that leaves the app.
 */
public class AdView extends FrameLayout {
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The size is ignored: the placeholder is always 150 px tall, whereas the real banner takes
	 * its size from this.
	 */
	public void setAdSize(AdSize size) {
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
				removeAllViews();
				addView(placeholder(getContext(), "Google Ad", listener), new LayoutParams(LayoutParams.MATCH_PARENT, 150));
				listener.onAdLoaded();
			}
		}, listener);
	}

	public void destroy() {
		removeAllViews();
	}

	/** A placeholder ad: its label on a solid colour; a tap clicks it and leaves the app. */
	static TextView placeholder(Context context, String label, final AdListener listener) {
		TextView ad = new TextView(context);
		ad.setText(label);
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFF1A73E8);
		ad.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onAdClicked();
				listener.onAdLeftApplication();
			}
		});
		return ad;
	}
}
