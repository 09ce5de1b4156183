/*
 * A WebView for HTML ads that turns touches into clicks instead of page interaction.
 */
package com.server.base;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A web view of an HTML ad: a tap anywhere is the ad's click.
 */
public class SignUrlWebView extends WebView {

	public SignUrlWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift counts, so one tap fires performClick once.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Every touch is consumed, and super is never called, so the page gets no scrolls or taps
		// of its own.
		return true;
	}
}
