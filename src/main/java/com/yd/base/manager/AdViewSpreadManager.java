/*
 * Singleton manager for splash requests. request builds the holder and the hidden skip button
 * inside the caller's RelativeLayout. It then runs AdViewManager's flow with the suffix _spread
 * through a wrapping listener, which reveals the button on display and forwards all four events.
 * platformId 7 gives the fallback key s2s_7.
 */
package com.yd.base.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DisplayUtil;

import java.lang.ref.WeakReference;

/**
 * Splash requests: the ad fills the caller's container, with a skip button in its top right corner
 * that the splash adapter counts down. The ad goes into a holder of its own under the button, so an
 * adapter that clears its container keeps the button, and the button shows with the ad on every
 * network's path.
 */
public class AdViewSpreadManager extends AdViewManager {
	private static final AdViewSpreadManager instance = new AdViewSpreadManager();
	/**
	 * Holds the holder that request builds, not the caller's container.
	 */
	public ViewGroup viewGroup;
	public TextView skipView;
	public View.OnClickListener skipClickListener;

	public static AdViewSpreadManager getInstance() {
		return instance;
	}

	public void request(WeakReference<Context> context, String key, RelativeLayout container, final View.OnClickListener skip,
			final AdViewSpreadListener listener) {
		// The holder copies the container's visibility, so a hidden container keeps the ad hidden.
		viewGroup = new RelativeLayout(context.get());
		viewGroup.setVisibility(container.getVisibility());
		// The holder is added before the button, so the RelativeLayout draws the button on top of
		// the ad.
		container.addView(viewGroup, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		skipClickListener = skip;
		final TextView skipView = new TextView(context.get());
		this.skipView = skipView;
		skipView.setTextColor(Color.WHITE);
		// Half-transparent black, with alpha 0x80.
		skipView.setBackgroundColor(0x80000000);
		int pad = DisplayUtil.dip2px(context.get(), 6);
		// At density 2, pad is 12 px, which gives 24 px of padding left and right and 12 px top
		// and bottom.
		skipView.setPadding(pad * 2, pad, pad * 2, pad);
		skipView.setText("5s | Skip");
		skipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The button stays hidden until the wrapped listener's onAdDisplay runs.
		skipView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		corner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		corner.setMargins(0, pad * 2, pad * 2, 0);
		container.addView(skipView, corner);
		start(context, key, new AdViewSpreadListener() {
			public void onAdDisplay() {
				// Without a skip listener, the button never shows.
				if (skip != null) {
					skipView.setVisibility(View.VISIBLE);
					skipView.setOnClickListener(skip);
				}
				listener.onAdDisplay();
			}

			public void onAdClick() {
				listener.onAdClick();
			}

			public void onAdClose() {
				listener.onAdClose();
			}

			public void onAdFailed(YdError error) {
				listener.onAdFailed(error);
			}
		}, "_spread");
	}

	@Override
	protected int platformId() {
		return 7;
	}
}
