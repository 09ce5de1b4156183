/*
 * Loads a Facebook native ad and draws its cover, icon, title, body and call-to-action button
 * itself inside the manager's view group. handle creates the ad for adPlace and starts loading.
 * onAdLoaded calls renderAd to build the views, then registers the cover, icon and button for SDK
 * clicks and reports the impression. renderAd fetches the cover and icon over the network with
 * NoHttp, passing this class as the listener, so onSucceed and onFailed tell them apart by request
 * code. All ad views stay hidden until the cover bitmap arrives, and SDK errors pass through
 * disposeError, which logs and reports them.
 */
package com.yd.facebook;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yd.base.ad.AdLogReporter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.util.AdViewUtil;
import com.yd.config.exception.YdError;
import com.yd.config.net.CallRequest;
import com.yd.config.net.HttpListener;
import com.yd.config.utils.DisplayUtil;
import com.yd.config.utils.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

/** Facebook原生广告，自行渲染广告素材 */
public class FacebookNativeAdapter extends SpreadAdapter implements
		HttpListener<Bitmap> {

	/**
	 * Request codes sent with each image request and returned as what in onSucceed; 11 marks the
	 * cover, 12 the icon.
	 */
	private final static int COVER_REQUEST_CODE = 11;
	private final static int ICON_REQUEST_CODE = 12;
	private NativeAd nativeAd;//广告对象
	private ImageView coverImageView;// 封面图片对象
	private ImageView iconImageView;// icon图片对象
	private TextView titleView;// 标题对象
	private TextView bodyView;// 正文对象
	private Button ctaButton;// 下载按钮对象

	public static void load(AdViewAdRegistry registry) {
		try {
			Class<?> nativeAdClass = Class.forName("com.facebook.ads.NativeAd");
			if (nativeAdClass != null) {
				// Registers under "Facebook_7", built from getPlatformId, only when the Facebook
				// NativeAd class resolves.
				registry.registerClass("Facebook_" + getPlatformId(),FacebookNativeAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroy() {
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}

	/** 每个适配器都有的函数，不同适配器创建广告对象方式不一样，需要重写
	 * 1、获取配置参数，2、创建广告对象，3、渲染显示广告 */
	@Override
	public void handle() {
		if (!isConfigDataReady()) {
			return;
		}
		//创建广告对象
		nativeAd = new NativeAd(activity, adPlace.adPlaceId);
		//设置广告回调
		nativeAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				disposeError(new YdError(error.getErrorCode(), error.getErrorMessage()));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// 渲染广告到容器中
				renderAd(nativeAd.getAdCoverImage().getUrl(), nativeAd
						.getAdIcon().getUrl(), nativeAd.getAdTitle(),
						nativeAd.getAdBody(), nativeAd.getAdCallToAction());
				// 添加点击监听到封面、图标和按钮中
				List<View> list = new ArrayList<View>();
				list.add(coverImageView);
				list.add(iconImageView);
				list.add(ctaButton);
				// The SDK tracks clicks on these three views inside viewGroup and then calls
				// onAdClicked below.
				nativeAd.registerViewForInteraction(viewGroup, list);
				// 统计展示
				AdLogReporter.getInstance().reportImpression(activity, key,
						uuid, ration);

				onYdAdSuccess();
			}

			@Override
			public void onAdClicked(Ad ad) {
				// 统计点击
				AdLogReporter.getInstance().reportClick(activity, key, uuid,
						ration);
				onYdAdClick();
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		//加载广告
		nativeAd.loadAd();
		// 上报请求日志
		AdLogReporter.getInstance().reportLog(activity, key, uuid, ration);
	}

	/** 自己渲染一些广告原始素材 */
	private void renderAd(String coverImageUrl, String iconUrl, String title,
			String body, String callToAction) {
		// dip2px turns density-independent values into pixels; the 10 and 20 dp values become the
		// body padding and the button side margins.
		final int margin10 = DisplayUtil.dip2px(activity, 10);
		final int margin20 = DisplayUtil.dip2px(activity, 20);

		LinearLayout adUnit = new LinearLayout(activity);
		adUnit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		adUnit.setOrientation(LinearLayout.VERTICAL);
		adUnit.setGravity(Gravity.CENTER_HORIZONTAL);

		// Old content is cleared, and adUnit is added, wrapped by the watermark view, while still
		// empty; its children are added at the end of this method.
		viewGroup.removeAllViews();
		viewGroup.addView(AdViewUtil.getInstance().getWaterMarkView(activity,
				adUnit));

		// 封面
		coverImageView = new ImageView(activity);
		// The cover spans the full screen width, and with adjustViewBounds its height follows the
		// image's aspect ratio, capped at the screen width, so a tall image shows at most square.
		final int screenWidth = DisplayUtil.getMobileWidth(activity);
		LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(screenWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		coverImageView.setLayoutParams(mediaParams);
		coverImageView.setAdjustViewBounds(true);
		coverImageView.setMaxWidth(screenWidth);
		coverImageView.setMaxHeight(screenWidth);
		// 请求图片
		Request<Bitmap> coverRequest = NoHttp.createImageRequest(coverImageUrl);
		// Only the network is used, with no cache, for both the cover and the icon requests.
		coverRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		CallRequest.getInstance().add(activity, COVER_REQUEST_CODE,
				coverRequest, this);

		// ICON
		iconImageView = new ImageView(activity);
		int icon_size = DisplayUtil.dip2px(activity, 75);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(icon_size, icon_size);
		iconParams.bottomMargin = DisplayUtil.dip2px(activity, 15);
		iconParams.topMargin = DisplayUtil.dip2px(activity, 45);
		iconImageView.setLayoutParams(iconParams);
		// 请求图片
		Request<Bitmap> iconRequest = NoHttp.createImageRequest(iconUrl);
		iconRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
		CallRequest.getInstance().add(activity, ICON_REQUEST_CODE,
				iconRequest, this);

		// 标题
		titleView = new TextView(activity);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setText(title);
		titleView.setTextColor(Color.parseColor("#000000"));
		titleView.setTextSize(14);

		// 描述
		bodyView = new TextView(activity);
		bodyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
		bodyView.setText(body);
		bodyView.setTextColor(Color.parseColor("#686868"));
		bodyView.setTextSize(11);
		bodyView.setPadding(margin20, margin10, margin20, 0);
		bodyView.setMaxLines(2);
		bodyView.setEllipsize(TextUtils.TruncateAt.END);

		// 按钮
		ctaButton = new Button(activity);
		ctaButton.setText(callToAction);
		ctaButton.setTextColor(Color.WHITE);
		ctaButton.setTextSize(20);
		LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(activity, 180),
				DisplayUtil.dip2px(activity, 45));
		ctaParams.setMargins(margin20,
				DisplayUtil.dip2px(activity, 45), margin20, 0);
		ctaButton.setLayoutParams(ctaParams);
		// Eight values give an x and a y radius for each of the four corners, all 25 dp.
		float radius = DisplayUtil.dip2px(activity, 25);
		float[] outerRadian = new float[8];
		float[] innerRadian = new float[8];
		for (int i = 0; i < 8; i++) {
			outerRadian[i] = radius + 0;
			innerRadian[i] = radius;
		}
		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(
				outerRadian, new RectF(0, 0, 0, 0), innerRadian));
		shapeDrawable.getPaint().setColor(Color.parseColor("#d93f28"));
		// setBackground exists from API 16 (Jelly Bean); older systems use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ctaButton.setBackground(shapeDrawable);
		} else {
			ctaButton.setBackgroundDrawable(shapeDrawable);
		}

		// Hidden before being added, so nothing shows until onSucceed gets the cover; this needs
		// all five views created above.
		hideViews();

		adUnit.addView(coverImageView);
		adUnit.addView(iconImageView);
		adUnit.addView(titleView);
		adUnit.addView(bodyView);
		adUnit.addView(ctaButton);
	}

	@Override
	public void onSucceed(int what, Response<Bitmap> response) {
		// Only the cover's arrival shows the views; the icon may still be empty then, or never be
		// set if its request fails.
		if (what == COVER_REQUEST_CODE) {
			coverImageView.setImageBitmap(response.get());
			showViews();
		} else if (what == ICON_REQUEST_CODE) {
			iconImageView.setImageBitmap(response.get());
		}
	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception,
			int responseCode, long networkMillis) {
		// A failure of either image request reports one ad failure to the listener; nothing goes
		// to AdLogReporter here.
		if (listener == null) {
			return;
		}
		listener.onAdFailed(new YdError("加载图片失败，请检查url"));
	}

	private void showViews() {
		coverImageView.setVisibility(View.VISIBLE);
		iconImageView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		bodyView.setVisibility(View.VISIBLE);
		ctaButton.setVisibility(View.VISIBLE);
	}

	private void hideViews() {
		coverImageView.setVisibility(View.GONE);
		iconImageView.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		bodyView.setVisibility(View.GONE);
		ctaButton.setVisibility(View.GONE);
	}

	/** 请求超时 */
	@Override
	public void requestTimeout() {
		// Reports code 1027423 for a timeout, skipped if the activity or ration is missing.
		if (activity == null || ration == null) {
			return;
		}
		AdLogReporter.getInstance().reportError(activity, key, uuid, ration,
				"1027423", "拉取广告时间超时");
	}

	@Override
	protected void disposeError(YdError error) {
		LogcatUtil.getInstance().error("splash-error-fb"+" === " + 
	 			error.toString());
		// The SDK error code is prefixed with "102" as a string, so code 1001 is reported as
		// "1021001".
		AdLogReporter.getInstance().reportError(activity, key, uuid, ration,
				"102"+error.getCode(), error.getMsg());
		onFailed();
	}

	private static int getPlatformId() {
		return 7;
	}
}
