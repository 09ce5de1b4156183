/*
 * Runs a splash ad from com.server.b.e in the spread manager's view group, with this adapter
 * itself as the SDK listener. handle checks the listener and the activity, copies the skip view
 * and its click listener from the manager, and constructs the ad. No separate load call is made,
 * and the object is not kept. load registers the class under "s2s_7".
 */
package com.yd.s2s;

import android.view.View;

import com.server.b.S2sAdListener;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.manager.AdViewSpreadManager;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public class S2sSplashAdapter extends SpreadAdapter implements S2sAdListener{

	public static void load(AdViewAdRegistry registry) {
		try {
			Class<?> splashClass = Class.forName("com.server.b.e");
			if (splashClass != null) {
				registry.registerClass("s2s_"+getPlatformId(),S2sSplashAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/** 每个适配器都有的函数，不同适配器创建广告对象方式不一样，需要重写
	 * 1、获取配置参数，2、创建广告对象，3、渲染显示广告 */
	@Override
	public void handle() {
		if(listener==null){
			LogcatUtil.getInstance().info("回调监听未初始化");
			return;
		}
		
		if(activity==null){
			listener.onAdFailed(new YdError("未能获取到上下文"));
			return;
		}
		
		// 跟广告相关的视图控件
		skipView = ((AdViewSpreadManager)adViewManagerReference.get()).skipView;
		skipClickListener = ((AdViewSpreadManager)adViewManagerReference.get()).skipClickListener;
		//创建广告对象
		new com.server.b.e(activity, key, uuid, ((AdViewSpreadManager)adViewManagerReference.get()).viewGroup,this);
	}
	@Override
	public void onAdClicked() {
		onYdAdClick();
	}
	@Override
	public void onAdLoadFailed() {
		// 显示跳过视图
		if(skipView!=null&&skipClickListener!=null){
			skipView.setVisibility(View.VISIBLE);
			skipView.setOnClickListener(skipClickListener);
		}
		
		if(listener==null)return;
		listener.onAdFailed(new YdError("未从服务端获取到广告信息"));
	}
	@Override
	public void onAdLoaded() {
		//加载成功
		onYdAdSuccess();
	}

	private static int getPlatformId() {
		return 7;
	}

	@Override
	public void destroy() {
		
	}

	@Override
	protected void disposeError(YdError error) {
		
	}
}
