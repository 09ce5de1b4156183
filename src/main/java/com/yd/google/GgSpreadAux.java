/*
 * Loads a Google interstitial for the splash path, shows it and keeps it on screen for a limited
 * time. Once the ad loads, the caller's listener is told and the ad is shown. An application-wide
 * activity callback then captures the SDK's AdActivity. Four seconds later destroy unregisters
 * that callback and finishes the captured activity. destroy also clears isNeedShowAds, so an ad
 * that loads afterwards is neither shown nor reported, and clicks, detected as leaving the app,
 * are forwarded at most once per instance.
 */
package com.yd.google;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.yd.config.exception.YdError;
import com.yd.config.utils.LogcatUtil;

public class GgSpreadAux {

    private Activity activity;
    private InterstitialAd mInterstitialAd;
    private String placementId;

    private AdActivity mAdActivity;
    /**
     * Cleared only by destroy, which makes any later destroy call do nothing.
     */
    private boolean isNeedShowAds = true;
    private Application.ActivityLifecycleCallbacks mCallbacks;
    private GgAuxListener auxListener;

    public GgSpreadAux(Activity activity, String placementId, GgAuxListener auxListener){
        this.activity = activity;
        this.placementId = placementId;
        this.auxListener = auxListener;
    }

    public void loadInterstitialAd(){
        // An ad that is already loaded is shown at once with no new request. Otherwise a fresh
        // InterstitialAd replaces the old one.
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            if(auxListener == null) return;
            auxListener.onAdShow();
            return;
        }
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(placementId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new GgAdListener());
    }

    private boolean isReportClick;
    public class GgAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            LogcatUtil.getInstance().info("谷歌广告成功");
            if(auxListener == null) return;
            // After destroy() the ad is neither shown nor reported.
            if(!isNeedShowAds) return;
            // The listener hears onAdShow before show is called.
            auxListener.onAdShow();
            mInterstitialAd.show();
            registerAdActivity();
            // Handler() binds to the looper of the calling thread. After 4000 ms, destroy closes
            // the interstitial if it is still open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    destroy();
                }
            }, 4000);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogcatUtil.getInstance().error("splash-error-google == " + new YdError("未获取到广告信息,errorCode:"+errorCode));
            if(auxListener == null) return;
            auxListener.onAdFailed(errorCode);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if(auxListener == null) return;
            auxListener.onAdClose();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            // Set after the first forward, so later exits from the app within this instance are
            // not reported.
            if(isReportClick) return;
            if(auxListener == null) return;
            auxListener.onAdClick();
            isReportClick = true;
        }
    };

    /**
     * 注册AdActivity
     */
    private void registerAdActivity() {
        if(activity == null) return;
        // Keeps the most recently created AdActivity in the application; that is the activity
        // destroy later finishes.
        mCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if(activity instanceof AdActivity) {
                    mAdActivity = (AdActivity) activity;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        };
        // Registered on the Application, so it sees activities started by the SDK and not just
        // this one.
        activity.getApplication().registerActivityLifecycleCallbacks(mCallbacks);
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        // Runs once. When no callback was registered or no AdActivity was captured, the matching
        // step is skipped.
        if (isNeedShowAds) {
            isNeedShowAds = false;
            // 释放Activity监听引用
            if(activity != null && mCallbacks != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(mCallbacks);
            }

            if(mAdActivity != null) {
                mAdActivity.finish();
            }
        }
    }
}
