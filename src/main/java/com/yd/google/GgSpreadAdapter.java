/*
 * Splash adapter for Google ads, registered only when the unified native ad class is present.
 * handle first checks the config, then initialises MobileAds once per process with the first appId
 * it sees, and rejects later requests that carry a different appId. By the ration's isNative flag
 * it either hands off to GgSpreadAux for a full-screen interstitial, or loads one unified native
 * ad and draws it into viewGroup with a layout built in code. Impressions, clicks and errors are
 * reported through AdLogReporter. Load failures go through disposeError, which logs, reports and
 * calls onFailed, and destroy releases whichever ad object was created.
 */
package com.yd.google;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.yd.base.ad.AdLogReporter;
import com.yd.base.adapter.AdViewAdRegistry;
import com.yd.base.adapter.SpreadAdapter;
import com.yd.base.util.AdViewUtil;
import com.yd.config.exception.YdError;
import com.yd.config.utils.DisplayUtil;
import com.yd.config.utils.LogcatUtil;

/**
 * 谷歌开屏
 */
public class GgSpreadAdapter extends SpreadAdapter {
    /**
     * Set only on the native path; its load callback reads it to check the loading state.
     */
    private AdLoader adLoader;
    /**
     * Set only on the interstitial path.
     */
    private GgSpreadAux ggSpreadAux;
    /**
     * Native view last placed into viewGroup; destroy releases it.
     */
    private UnifiedNativeAdView nativeAd;
    /** The appId that MobileAds was initialised with in this process. */
    private static String initialisedAppId;

    public static void load(AdViewAdRegistry adViewAdRegistry) {
        try {
            // If the class is absent, the stack trace is printed and the adapter is not registered
            // under "Google_7".
            Class<?> clazz = Class.forName("com.google.android.gms.ads.formats.UnifiedNativeAd");  //判断是否有集成SDK
            if (clazz != null) {
                adViewAdRegistry.registerClass("Google_" + networkType(), GgSpreadAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle() {
        // Nothing is requested or logged while the config data is not ready.
        if (!isConfigDataReady()) {
            return;
        }
        String adunit = adPlace.adPlaceId;
        String appId = adPlace.appId;
        // The key that this process initialised the SDK with: only the first request of a process
        // calls MobileAds.initialize.
        String appIdTemp = initialisedAppId;
        // An empty or null static value means no earlier request in this process has initialised
        // the SDK. The first appId is stored before initialize, so every later request is compared
        // against it.
        if (TextUtils.isEmpty(appIdTemp)) {
            initialisedAppId = appId;
            MobileAds.initialize(activity, appId);
        } else {
            // A different appId fails the request directly through the listener. This skips
            // disposeError's report and the request log at the end of handle.
            if (!appId.equals(appIdTemp)) {
                listener.onAdFailed(new YdError("未初始化appKey"));
                return;
            }
        }
        // isNative 0 selects the interstitial helper; any other value selects the native ad.
        if (ration.isNative == 0) {
            ggSpreadAux = new GgSpreadAux(activity, adunit, new GgAuxListener() {
                @Override
                public void onAdShow() {
                    // The impression is reported even without a listener, but onAdDisplay and
                    // onSuccess need one.
                    AdLogReporter.getInstance().reportImpression(activity, key, uuid, ration);
                    if (listener == null) return;
                    listener.onAdDisplay();
                    onSuccess();
                }

                @Override
                public void onAdFailed(int errorCode) {
                    disposeError(new YdError(errorCode, ""));
                }

                @Override
                public void onAdClick() {
                    AdLogReporter.getInstance().reportClick(activity, key, uuid, ration);
                    onYdAdClick();
                }

                @Override
                public void onAdClose() {
                    if (listener == null) return;
                    // Once isTickCancel is set, by this callback or elsewhere, later close events
                    // are not forwarded, so the listener hears at most one close.
                    if (!isTickCancel) {
                        isTickCancel = true;
                        listener.onAdClose();
                    }
                }
            });
            ggSpreadAux.loadInterstitialAd();
        } else {
            adLoader = new AdLoader.Builder(activity, adunit)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The ad is drawn only when the loader reports no request still in
                            // flight, which is the normal case for the single request sent below.
                            if (!adLoader.isLoading()) {
                                nativeAd = new UnifiedNativeAdView(activity);
                                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                nativeAd.setLayoutParams(lp);
                                // Assets are bound before the view goes into viewGroup. viewGroup
                                // is emptied first, so only this ad is shown.
                                populateUnifiedNativeAdView(unifiedNativeAd, nativeAd);
                                viewGroup.removeAllViews();
                                viewGroup.addView(nativeAd);
                                AdLogReporter.getInstance().reportImpression(activity, key, uuid, ration);
                                onYdAdSuccess();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            disposeError(new YdError(errorCode, ""));
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdLogReporter.getInstance().reportClick(activity, key, uuid, ration);
                            onYdAdClick();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .setReturnUrlsForImageAssets(false)
                            .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                            .setRequestMultipleImages(false)
                            .setAdChoicesPlacement(3)
                            .build())
                    .build();
            // One ad request is sent, and either onUnifiedNativeAdLoaded or onAdFailedToLoad
            // answers it.
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        // Logged right after either request is sent, before any result arrives.
        AdLogReporter.getInstance().reportLog(activity, key, uuid, ration);
    }

    /**
     * Builds the fixed layout, wraps it with the watermark view, and binds its children to the
     * native view's asset slots. The asset setters must run before setNativeAd at the end, which
     * ties the ad to those views.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        LinearLayout linearLayout = getLayout();
        adView.removeAllViews();
        adView.addView(AdViewUtil.getInstance().getWaterMarkView(activity, linearLayout)); //添加水印
        // Indices 0 to 4 match the order in which getLayout adds its children; changing one side
        // without the other breaks these casts.
        MediaView mediaView = (MediaView) linearLayout.getChildAt(0);
        ImageView iconView = (ImageView) linearLayout.getChildAt(1);
        TextView headlineView = (TextView) linearLayout.getChildAt(2);
        TextView bodyView = (TextView) linearLayout.getChildAt(3);
        Button callButton = (Button) linearLayout.getChildAt(4);
        adView.setMediaView(mediaView);
        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callButton);
        String tempTitle;
        // The headline is cut to its first 30 characters: a 45-character headline keeps characters
        // 0 to 29. The view also shows one line, ellipsized in the middle.
        if (nativeAd.getHeadline().length() > 30) {
            tempTitle = nativeAd.getHeadline().substring(0, 30);
        } else {
            tempTitle = nativeAd.getHeadline();
        }
        ((TextView) adView.getHeadlineView()).setText(tempTitle);
        // A missing body hides the view but keeps its space (INVISIBLE). A body longer than 90
        // characters keeps its first 90.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            String tempBody;
            if (nativeAd.getBody().length() > 90) {
                tempBody = nativeAd.getBody().substring(0, 90);
            } else {
                tempBody = nativeAd.getBody();
            }
            ((TextView) adView.getBodyView()).setText(tempBody);
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // A missing icon uses GONE, so unlike the body and the button, the icon takes no room.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a vertical, horizontally centred column: a media view 200dp high, a 75dp icon, a
     * one-line headline, a two-line body and a 180x45dp call-to-action button. Every size is given
     * in dp and converted to pixels for this activity.
     */
    private LinearLayout getLayout() {
        int marginV = DisplayUtil.dip2px(activity, 10);
        int marginH = DisplayUtil.dip2px(activity, 20);
        LinearLayout linearLayout = new LinearLayout(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        MediaView mediaView = new MediaView(activity);
        LinearLayout.LayoutParams mediaViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , DisplayUtil.dip2px(activity, 200));
        mediaView.setLayoutParams(mediaViewParams);

        ImageView iconView = new ImageView(activity);
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 75)
                , DisplayUtil.dip2px(activity, 75));
        iconViewParams.bottomMargin = DisplayUtil.dip2px(activity, 15);
        iconViewParams.topMargin = DisplayUtil.dip2px(activity, 45);
        iconView.setLayoutParams(iconViewParams);

        TextView headlineView = new TextView(activity);
        LinearLayout.LayoutParams headlineViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headlineView.setLayoutParams(headlineViewParams);
        headlineView.setGravity(Gravity.CENTER_HORIZONTAL);
        headlineView.setTextColor(Color.parseColor("#000000"));
        headlineView.setTextSize(14);
        headlineView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        headlineView.setMaxLines(1);

        TextView bodyView = new TextView(activity);
        LinearLayout.LayoutParams bodyViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyView.setLayoutParams(bodyViewParams);
        bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyView.setTextColor(Color.parseColor("#686868"));
        bodyView.setTextSize(11);
        bodyView.setPadding(marginH, marginV, marginH, 0);
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);

        Button callToActionView = new Button(activity);
        callToActionView.setTextColor(Color.WHITE);
        callToActionView.setTextSize(20);
        LinearLayout.LayoutParams callToActionViewParams = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(activity, 180), DisplayUtil.dip2px(activity, 45));
        callToActionViewParams.setMargins(marginH, DisplayUtil.dip2px(activity, 45), marginH, 0);
        callToActionView.setLayoutParams(callToActionViewParams);
        float radius = DisplayUtil.dip2px(activity, 25);
        // 左上角起顺时针设置四个角的半径
        float[] radiuss = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        int space = 0;
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(
                radiuss, new RectF(space, space, space, space), radiuss));
        shapeDrawable.getPaint().setColor(Color.parseColor("#d93f28"));      // 设置背景色
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            callToActionView.setBackground(shapeDrawable);
        } else {
            callToActionView.setBackgroundDrawable(shapeDrawable);
        }
        linearLayout.addView(mediaView, 0);
        linearLayout.addView(iconView, 1);
        linearLayout.addView(headlineView, 2);
        linearLayout.addView(bodyView, 3);
        linearLayout.addView(callToActionView, 4);
        return linearLayout;
    }

    @Override
    public void destroy() {
        // Each field may be null, for example when handle returned early or took the other path.
        if(ggSpreadAux != null){
            ggSpreadAux.destroy();
        }
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
    }

    @Override
    public void requestTimeout() {
        // Without an activity or a ration, no timeout report is sent.
        if (activity == null || ration == null) return;
        AdLogReporter.getInstance().reportError(activity, key, uuid, ration, "1017423", "拉取广告时间超时");
    }

    @Override
    protected void disposeError(YdError error) {
        LogcatUtil.getInstance().error("splash-error-google === " + error.toString());
        // The reported code is "101" followed by the SDK code, so SDK error 3 becomes "1013". The
        // message comes from the YdError.
        AdLogReporter.getInstance().reportError(activity, key, uuid, ration, "101" + error.getCode(), error.getMsg());
        onFailed();
    }

    /**
     * Suffix of the registry key built in load.
     */
    private static int networkType() {
        return 7;
    }
}
