package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads (an ad service, see README): the screen of an interstitial, a
 * placeholder ad; it tells the ad's listener when it closes.
 */
public class AdActivity extends Activity {
	static AdListener showing;
	private AdListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = showing == null ? new AdListener() {
		} : showing;
		setContentView(AdView.placeholder(this, "Google Ad", listener));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listener.onAdClosed();
	}
}
