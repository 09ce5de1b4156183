/*
 * Loads an interstitial from com.server.b.c and shows it in an S2sInterstitialDialog over the host
 * activity. initAdapter must run before handle; it keeps the activity and takes key, uuid and the
 * interstitial listener from the manager. handle checks the listener, then the activity, before
 * creating the ad and starting the load. The callbacks forward clicks and failures to the
 * listener. load registers the class under "s2s_2".
 */
package com.yd.s2s;

import android.app.Activity;
import android.content.Context;

import com.server.b.S2sAdListener;
import com.yd.base.adapter.AdAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.manager.AdViewInterstitialManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public class S2sInterstitialAdapter extends AdAdapter{
	
	private Activity hostActivity;
	private com.server.b.c interstitialAd;//广告对象
	private AdViewInterstitialListener interstitialListener;//回调接口对象

	public static void load(AdViewAdRegistry registry) {
		try {
			Class<?> interstitialClass = Class.forName("com.server.b.c");
			if (interstitialClass != null) {
				registry.registerClass("s2s_"+getPlatformId(),S2sInterstitialAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/** 初始化适配器的一些参数 */
	@Override
	public void initAdapter(Context context, AdViewManager manager, Ration ration) {
		super.initAdapter(context, manager, ration);
		this.hostActivity=(Activity) context;
		this.ration=ration;
		// 上报数据准备
		this.key=((AdViewInterstitialManager)adViewManagerReference.get()).key;
		this.uuid=((AdViewInterstitialManager)adViewManagerReference.get()).uuid;
		interstitialListener=(AdViewInterstitialListener)manager.getAdInterface(key, "_interstitial");
	}

	/** 每个适配器都有的函数，不同适配器创建广告对象方式不一样，需要重写
	 * 1、获取配置参数，2、创建广告对象，3、渲染显示广告 */
	@Override
	public void handle() {
		// With no listener no result can be passed on, so only a log line is written and no ad is
		// loaded.
		if(interstitialListener==null){
			LogcatUtil.getInstance().info("回调监听未初始化");
			return;
		}
		
		if(hostActivity==null){
			interstitialListener.onAdFailed(new YdError("未能获取到上下文"));
			return;
		}
		
		//创建广告对象
		interstitialAd=new com.server.b.c(hostActivity, key, uuid, new S2sAdListener() {
			
			@Override
			public void onAdClicked() {
				if(interstitialListener==null)return;
				interstitialListener.onAdClick();
			}
			
			@Override
			public void onAdLoadFailed() {
				if(interstitialListener==null)return;
				interstitialListener.onAdFailed(new YdError("未从服务端获取到广告信息"));
			}
			
			@Override
			public void onAdLoaded() {
				// If isNeedShowAds is false when the load ends, the ad is dropped: no success, no
				// display callback and no dialog.
				if(!isNeedShowAds)return;
				
				onSuccess();
				if(interstitialListener==null)return;
				interstitialListener.onAdDisplay();
				// The listener hears onAdDisplay before the dialog is shown.
				new S2sInterstitialDialog(hostActivity,interstitialAd).show();
			}
		});
		interstitialAd.loadAd();
	}

	private static int getPlatformId() {
		return 2;
	}
	
	@Override
	public void destroy() {
		
	}
}
