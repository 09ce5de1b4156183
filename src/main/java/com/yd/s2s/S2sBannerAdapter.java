/*
 * Shows a banner from com.server.b.a inside the manager's view group, with a small close icon at
 * its right side. handle returns unless the config data is ready, then creates the banner with key
 * and uuid and starts its load. The listener passed in reports the impression, builds the layout
 * and calls onAdReceived on load. It also turns a load failure into a YdError for disposeError and
 * forwards clicks to onAdClick. load registers the adapter under "s2s_1" when com.server.b.a
 * resolves.
 */
package com.yd.s2s;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.server.b.S2sAdListener;
import com.yd.base.ad.AdLogReporter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.BannerAdapter;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DisplayUtil;
import com.yd.config.utils.ImageUtil;

public class S2sBannerAdapter extends BannerAdapter{
	
	private com.server.b.a bannerView=null;
	
	public static void load(AdViewAdRegistry registry) {
		try {
			Class<?> adViewClass = Class.forName("com.server.b.a");
			if (adViewClass != null) {
				registry.registerClass("s2s_"+getPlatformId(),S2sBannerAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}
	
	@Override
	protected void disposeError(YdError error) {
		if(bannerListener==null)return;
		bannerListener.onAdFailed(error);
	}

	@Override
	public void handle() {
		if(!isConfigDataReady())return;
		bannerView=new com.server.b.a(activity, key, uuid, new S2sAdListener() {
			
			@Override
			public void onAdClicked() {
				onAdClick();
			}
			
			@Override
			public void onAdLoadFailed() {
				disposeError(new YdError("未从服务端获取到广告信息"));
			}
			
			@Override
			public void onAdLoaded() {
				// The impression is reported as soon as the SDK reports the load, before the
				// layout is built.
				AdLogReporter.getInstance().reportImpression(activity, key, uuid, ration);
				
				RelativeLayout rl=new RelativeLayout(activity);
				rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				
				// 关闭按钮
				ImageView imageView = new ImageView(activity);
				imageView.setImageBitmap(ImageUtil.getAssetsBitmap(activity,"icn_banner_close.png"));
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
						DisplayUtil.dip2px(activity, 15), DisplayUtil.dip2px(activity, 15));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// The 15 dp icon sits vertically centered at the right edge, 10 dp in from it, and
				// is added after the banner so it is drawn above it.
				params.setMargins(0, 0, DisplayUtil.dip2px(activity, 10), 0);
				imageView.setLayoutParams(params);
				imageView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Closing hides the whole host view group rather than removing the banner.
		            	viewGroup.setVisibility(View.GONE);
		            }
		        });
				
				rl.removeAllViews();
				rl.addView(bannerView);
				rl.addView(imageView);
				
				viewGroup.removeAllViews();
				viewGroup.addView(rl);
				
				onAdReceived();
			}
		});
		bannerView.loadAd();
	}

	@Override
	public void destroy() {
		
	}

	private static int getPlatformId() {
		return 1;
	}

}
