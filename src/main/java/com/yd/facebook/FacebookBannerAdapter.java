/*
 * Wraps a Facebook AdView as a 50-dp-high banner for the host's banner manager. load registers the
 * class under the key "Facebook_1" only when the Facebook AdView class can be resolved.
 * initAdapter must run before handle: it stores the context and pulls key, uuid and the banner
 * listener from the manager, which handle and the SDK callbacks then read. handle builds the view
 * for the first ad place of the ration. On each load it puts that view into the manager's
 * container, but reports the impression and success only once per init.
 */
package com.yd.facebook;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.yd.base.ad.AdLogReporter;
import com.yd.base.adapter.AdAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.manager.AdViewBannerManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public class FacebookBannerAdapter extends AdAdapter{

	private AdView adView = null;//广告对象
	/**
	 * Reset to false in initAdapter; it makes onAdLoaded report the impression and call onSuccess
	 * only on its first call.
	 */
	private boolean successReported;//是否已上报过加载成功
	private Context context;//上下文对象
	private AdViewBannerListener bannerListener;//回调接口对象
	
	public static void load(AdViewAdRegistry registry) {
		try {
			Class<?> adViewClass = Class.forName("com.facebook.ads.AdView");
			if (adViewClass != null) {
				registry.registerClass("Facebook_" + getPlatformId(),FacebookBannerAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	public void initAdapter(Context context, AdViewManager manager, Ration ration) {
		this.context = context;
		// 上报数据准备
		this.key=((AdViewBannerManager)adViewManagerReference.get()).key;
		this.uuid=((AdViewBannerManager)adViewManagerReference.get()).uuid;

		bannerListener = (AdViewBannerListener) manager.getAdInterface(
				key, "_banner");
		successReported = false;
	}

	/** 每个适配器都有的函数，不同适配器创建广告对象方式不一样，需要重写
	 * 1、获取配置参数，2、创建广告对象，3、渲染显示广告 */
	@Override
	public void handle() {
		AdViewManager adManager = adViewManagerReference.get();
		// Without a manager, or without a context set by initAdapter, nothing is created or
		// loaded.
		if (adManager == null||context==null) return;
		final ViewGroup container = ((AdViewBannerManager)adViewManagerReference.get()).viewGroup;

		//创建广告对象
		adView = new AdView(context, ration.adplaces.get(0).adPlaceId, AdSize.BANNER_HEIGHT_50);

		//监听广告回调
		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				LogcatUtil.getInstance().error("banner-error-fb"+" === " + 
			 			new YdError(error.getErrorCode(), error.getErrorMessage()).toString());

				onFailed();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// With no listener the loaded view is not placed and nothing is reported.
				if (bannerListener == null) return;
				bannerListener.onReceived();
				if (container != null) {
					// Clearing first keeps only this banner in the container, also when a later
					// load runs this again.
					container.removeAllViews();
					container.addView(adView);
				}
				if (!successReported) {
					successReported = true;
					// 统计展示
					AdLogReporter.getInstance().reportImpression(context,
							key, uuid, ration);
					onSuccess();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				if (bannerListener == null) return;
				bannerListener.onAdClick();
				// 统计点击
				AdLogReporter.getInstance().reportClick(context, key, uuid,
						ration);
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		//加载广告
		adView.loadAd();
	}

	@Override
	public void destroy() {
		if (adView != null) {
			adView.destroy();
		}
	}

	private static int getPlatformId() {
		return 1;
	}
}
