/*
 * Registers itself under the key "s2s_3". Once config data is ready, it builds the view from the
 * key and uuid and loads it. It then reports success and hands the view to the listener, or passes
 * a failure through disposeError.
 */
package com.yd.s2s;

import com.server.b.S2sAdListener;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.NativeAdapter;
import com.yd.config.exception.YdError;

/**
 * The own server's native ad: its rendered view goes to the listener.
 */
public class S2sNativeAdapter extends NativeAdapter {
	private com.server.b.a nativeView;

	public static void load(AdViewAdRegistry registry) {
		registry.registerClass("s2s_3", S2sNativeAdapter.class);
	}

	@Override
	protected void disposeError(YdError error) {
		if (nativeListener != null) {
			nativeListener.onAdFailed(error);
		}
	}

	@Override
	public void handle() {
		// Without config data nothing is built, and no listener hears anything.
		if (!isConfigDataReady()) {
			return;
		}
		nativeView = new com.server.b.a(activity, key, uuid, new S2sAdListener() {
			public void onAdLoaded() {
				onSuccess();
				nativeListener.onAdDisplay(nativeView);
			}

			public void onAdLoadFailed() {
				disposeError(new YdError("未从服务端获取到广告信息"));
			}

			public void onAdClicked() {
				onAdClick();
			}
		});
		nativeView.loadAd();
	}
}
