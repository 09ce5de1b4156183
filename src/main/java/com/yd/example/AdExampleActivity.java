/*
 * Builds its page in code: a row of six buttons, a status line, and a container that fills the
 * rest. Each button calls request with its index. The activity itself is the listener for every ad
 * type, so shared methods such as onAdClick and onAdDisplay() serve all of them and write the
 * event into status, while ad views land in container.
 */
package com.yd.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.interfaces.AdViewFlowListener;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.base.manager.AdViewInterstitialManager;
import com.yd.config.exception.YdError;
import com.yd.ydsdk.YdBanner;
import com.yd.ydsdk.YdFlow;
import com.yd.ydsdk.YdIcon;
import com.yd.ydsdk.YdNative;
import com.yd.ydsdk.YdSpread;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The ad SDK's example (see README): each button requests its kind of ad into the container below,
 * and the line above it tells what the listener heard. Wait for an answer before the next request.
 */
public class AdExampleActivity extends Activity implements AdViewBannerListener, AdViewSpreadListener, AdViewIconListener,
		AdViewInterstitialListener, AdViewNativeListener, AdViewFlowListener {
	/** The media id that the example asks the ad server for. */
	public static final String KEY = "example";
	/**
	 * The index matches request's branches: 0 is banner, 1 splash, 2 icon, 3 interstitial, 4
	 * native, 5 feed.
	 */
	private static final String[] KINDS = { "横幅", "开屏", "图标", "插屏", "原生", "信息流" };
	public TextView status;
	public RelativeLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(this);
		for (int i = 0; i < KINDS.length; i++) {
			Button button = new Button(this);
			button.setText(KINDS[i]);
			// A final copy of i lets each click listener keep its own index.
			final int kind = i;
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					request(kind);
				}
			});
			// Zero width with weight 1 gives the six buttons equal shares of the row.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		page.addView(buttons);
		status = new TextView(this);
		page.addView(status);
		container = new RelativeLayout(this);
		// Zero height with weight 1 lets the container take all the height left under the buttons
		// and the status line.
		page.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(page);
	}

	/** Requests the ad of KINDS[kind]. */
	public void request(int kind) {
		// The previous ad is removed first, so a new ad replaces the old one.
		container.removeAllViews();
		status.setText(KINDS[kind] + "…");
		if (kind == 0) {
			new YdBanner.Builder(this).setKey(KEY).setContainer(container).setBannerListener(this).build().requestBanner();
		} else if (kind == 1) {
			// Skip closes the splash through onAdClose, which also empties the container.
			new YdSpread.Builder(this).setKey(KEY).setContainer(container).setSpreadListener(this).setSkipOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onAdClose();
				}
			}).build().requestSpread();
		} else if (kind == 2) {
			new YdIcon.Builder(this).setKey(KEY).setWidth(200).setHeight(200).setIconListener(this).build().requestIcon();
		} else if (kind == 3) {
			// The interstitial goes straight to its manager, with the activity held weakly.
			AdViewInterstitialManager.getInstance().requestAd(new WeakReference<android.content.Context>(this), KEY, this);
		} else if (kind == 4) {
			new YdNative.Builder(this).setKey(KEY).setNativeListener(this).build().requestNative();
		} else {
			// Two feed ads are requested.
			new YdFlow.Builder(this).setKey(KEY).setAdCount(2).setFlowListener(this).build().requestFlowList();
		}
	}

	private void show(View ad) {
		// addView throws for a view that already has a parent, so the ad is detached first.
		if (ad.getParent() instanceof ViewGroup) {
			((ViewGroup) ad.getParent()).removeView(ad);
		}
		container.addView(ad);
	}

	public void onAdFailed(YdError error) {
		status.setText("onAdFailed: " + error.getMsg());
	}

	public void onReceived() {
		status.setText("onReceived");
	}

	public void onAdClick() {
		status.setText("onAdClick");
	}

	public void onAdDisplay() {
		status.setText("onAdDisplay");
	}

	public void onAdClose() {
		status.setText("onAdClose");
		container.removeAllViews();
	}

	/**
	 * Serves both icon and native ads, whose listeners declare the same method.
	 */
	public void onAdDisplay(View ad) {
		status.setText("onAdDisplay");
		show(ad);
	}

	public void onAdDisplay(List<View> ads) {
		// An empty list shows onAdDisplay: 0 and places an empty feed.
		status.setText("onAdDisplay: " + ads.size());
		LinearLayout feed = new LinearLayout(this);
		feed.setOrientation(LinearLayout.VERTICAL);
		feed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (View ad : ads) {
			// Zero height with weight 1 splits the height evenly, so two ads get half each.
			feed.addView(ad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		show(feed);
	}
}
