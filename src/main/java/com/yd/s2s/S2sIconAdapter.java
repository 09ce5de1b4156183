/*
 * Loads an icon ad from com.server.b.b at the size the icon manager asks for and hands it to the
 * icon listener. initAdapter must run first: it keeps the activity and copies key, uuid, width,
 * height and the listener out of the manager. handle creates the ad with those values, and its
 * callbacks forward clicks and failures to the listener. load registers the class under "s2s_8".
 */
package com.yd.s2s;

import android.app.Activity;
import android.content.Context;

import com.server.b.S2sAdListener;
import com.yd.base.adapter.AdAdapter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.manager.AdViewIconManager;
import com.yd.base.manager.AdViewManager;
import com.yd.base.pojo.Ration;
import com.yd.config.exception.YdError;

public class S2sIconAdapter extends AdAdapter{
	
	private int adWidth;
	private int adHeight;
	private Activity hostActivity;//上下文对象
	private AdViewIconListener iconListener;//回调接口对象
	private com.server.b.b iconAd = null;//广告对象
	
	public static void load(AdViewAdRegistry registry) {
		try {
			Class<?> iconClass = Class.forName("com.server.b.b");
			if (iconClass != null) {
				registry.registerClass("s2s_"+getPlatformId(),S2sIconAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/** 初始化适配器的一些参数 */
	@Override
	public void initAdapter(Context context, AdViewManager manager, Ration ration) {
		super.initAdapter(context, manager, ration);
		// The context is cast to Activity, so initAdapter needs an Activity context or it throws
		// ClassCastException.
		this.hostActivity=(Activity) context;
		this.ration=ration;
		// 上报数据准备
		this.key=((AdViewIconManager)adViewManagerReference.get()).key;
		this.uuid=((AdViewIconManager)adViewManagerReference.get()).uuid;
		
		adWidth=((AdViewIconManager)adViewManagerReference.get()).width;
		adHeight=((AdViewIconManager)adViewManagerReference.get()).height;
		
		iconListener=(AdViewIconListener)manager.getAdInterface(key, "_icon");
	}

	@Override
	public void handle() {
		AdViewManager adManager = adViewManagerReference.get();
		if (adManager == null || hostActivity==null) return;
		
		// 创建广告对象
		iconAd=new com.server.b.b(hostActivity, key, uuid, new S2sAdListener() {
			
			@Override
			public void onAdClicked() {
				if(iconListener==null)return;
				iconListener.onAdClick();
			}
			
			@Override
			public void onAdLoadFailed() {
				if(iconListener==null)return;
				iconListener.onAdFailed(new YdError("未从服务端获取到广告信息"));
			}
			
			@Override
			public void onAdLoaded() {
				// 加载成功
				onSuccess();
				if(iconListener==null)return;
				iconListener.onAdDisplay(iconAd);
			}
		});
		// 加载广告
		iconAd.loadAd(adWidth, adHeight);
	}

	private static int getPlatformId() {
		return 8;
	}

	@Override
	public void destroy() {
		
	}
}
