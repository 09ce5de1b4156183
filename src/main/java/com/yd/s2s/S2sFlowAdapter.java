/*
 * Fallback feed adapter for the key s2s_4. handle starts one load, and each success starts the
 * next until adCount ads exist. The first failure or the last success ends in deliver, which hands
 * the filled views to flowListener all at once. The ads list is its only state and grows by one
 * per load.
 */
package com.yd.s2s;

import android.view.View;

import com.server.b.S2sAdListener;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.FlowAdapter;
import com.yd.config.exception.YdError;

import java.util.ArrayList;
import java.util.List;

/**
 * The own server's feed ads: adCount ads, loaded one after another, go to the listener together.
 */
public class S2sFlowAdapter extends FlowAdapter {
	private final List<View> ads = new ArrayList<View>();

	public static void load(AdViewAdRegistry registry) {
		registry.registerClass("s2s_4", S2sFlowAdapter.class);
	}

	@Override
	protected void disposeError(YdError error) {
		if (flowListener != null) {
			flowListener.onAdFailed(error);
		}
	}

	@Override
	public void handle() {
		// Nothing loads until the configuration data is ready.
		if (isConfigDataReady()) {
			loadNext();
		}
	}

	private void loadNext() {
		final com.server.b.a ad = new com.server.b.a(activity, key, uuid, new S2sAdListener() {
			public void onAdLoaded() {
				next();
			}

			public void onAdLoadFailed() {
				if (ads.isEmpty()) {
					disposeError(new YdError("未从服务端获取到广告信息"));
				} else {
					deliver();
				}
			}

			public void onAdClicked() {
			}
		});
		// The ad is added before loadAd, so the size counts the load in flight. With adCount 2,
		// the first success sees 1 and loads again, and the second sees 2 and delivers.
		ads.add(ad);
		ad.loadAd();
	}

	private void next() {
		if (ads.size() < adCount) {
			loadNext();
		} else {
			deliver();
		}
	}

	private void deliver() {
		List<View> loaded = new ArrayList<View>();
		for (View ad : ads) {
			// Only entries that have child views count as loaded; the rest are left out of the
			// list.
			if (((com.server.b.a) ad).getChildCount() > 0) {
				loaded.add(ad);
			}
		}
		// onSuccess runs before the listener hears about the ads.
		onSuccess();
		flowListener.onAdDisplay(loaded);
	}
}
