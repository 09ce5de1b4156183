/*
 * Requests one own-server ad and hands it to a renderer. requestAd stores the call's context, size
 * and listener in fields, builds a JSON body of device and app data, and POSTs it. The response
 * goes through handleResponse: an empty body, text that is not JSON, a ret other than "0" or a
 * failed parse ends in notifyFailed. Otherwise showAd records the ad, starts AdViewRenderer and
 * picks a render method by creative_type. The ids of shown ads go back to the server through
 * AdIdCache with later requests.
 */
package com.server.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.server.AdIdCache;
import com.server.base.OnAdListener;
import com.server.pojo.AdInfoPoJo;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yd.config.exception.YdError;
import com.yd.config.net.CallRequest;
import com.yd.config.net.HttpListener;
import com.yd.config.utils.DeviceUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告加载器
 * 1、构造请求参数
 * 2、发送请求
 * 3、请求成功 渲染视图
 * 4、请求失败 停止
 */
public class AdLoader {
    /**
     * Shared by every caller that goes through getInstance.
     */
    private static AdLoader instance;
    private Context context;
    private OnAdListener listener;
    private int requestId;
    private int width;
    private int height;
    /**
     * The last ad parsed successfully. It is replaced by each successful response.
     */
    public AdInfoPoJo adInfo;

    public static AdLoader getInstance() {
        if (instance == null) {
            synchronized (AdLoader.class) {
                instance = new AdLoader();
            }
        }
        return instance;
    }

    public AdLoader() {
    }

    /**
     * keep must run before buildRequestJson, which reads this.context, width and height.
     */
    public void requestAd(Context context, int requestId, String mediaid, String uid, int width, int height, OnAdListener listener) {
        keep(context, requestId, width, height, listener);

        JSONObject jbody = buildRequestJson(mediaid, uid);

        // The body is JSON, and ONLY_REQUEST_NETWORK means no cached response is used.
        final Request call = NoHttp.createStringRequest("http://adserver.example:8081/yd3/mview", RequestMethod.POST);
        call.setDefineRequestBodyForJson(jbody);
        call.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        // requestId is also the request's "what" value in CallRequest.
        CallRequest.getInstance().add(context, requestId, call, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                keep(context, requestId, width, height, listener);
                // response.get() may be empty, which handleResponse treats as a failure.
                String result = response.get();
                handleResponse(result);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                keep(context, requestId, width, height, listener);
                // A null exception gives the message "null".
                notifyFailed(new YdError(String.valueOf(exception)));
            }
        });
    }

    /**
     * 本次请求的上下文、类型、尺寸与监听；应答到达时再设一次，使其按自己的请求处理
     */
    private void keep(Context context, int requestId, int width, int height, OnAdListener listener) {
        // These fields are what handleResponse, notifyFailed, showAd and buildRequestJson read;
        // they hold the values of the latest keep call.
        this.context = context;
        this.listener = listener;
        this.requestId = requestId;
        this.width = width;
        this.height = height;
    }

    /**
     * Each failed check ends with notifyFailed and returns, so the listener hears exactly one
     * outcome per response that is handled.
     */
    private void handleResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            //数据为空
            notifyFailed(new YdError("return null-string response"));
            return;
        }
        JSONObject jresult = null;
        try {
            // Bad JSON leaves jresult null, and the check below reports it.
            jresult = new JSONObject(result);
        } catch (JSONException e) {
        }
        if (jresult == null) {
            notifyFailed(new YdError("response is not json"));
            return;
        }
        // optString returns "" when "ret" is missing, so the message becomes "ret ". A ret of "3"
        // gives "ret 3".
        String errorCode = jresult.optString("ret");

        if (TextUtils.isEmpty(errorCode) || !errorCode.equals("0")) {
            notifyFailed(new YdError("ret " + errorCode));
            return;
        }

        // A null result covers a missing adInfo object and a bad number, both caught in
        // parseAdInfo.
        adInfo = parseAdInfo(jresult);
        if (adInfo == null) {
            //解析json数据中的adInfo字段错误
            notifyFailed(new YdError("adInfo parse error"));
            return;
        }

        //请求成功
        showAd();
    }

    private void notifyFailed(YdError ydError) {
        if (listener != null)
            listener.onAdFailed(ydError);
    }

    private void showAd() {
        // The adid added here is read back by getAdIds and sent as last_ad_ids in the next request
        // body.
        AdIdCache.getInstance().addAdId(adInfo.adid);
        // This hits before_impress_notice_urls before anything is rendered.
        AdTracker.getInstance().recordAd(context, adInfo);
        // init must come first, because the render methods take no arguments and use what init
        // stored.
        AdViewRenderer.getInstance().init(context, adInfo, requestId, width, height, listener);
        // A non-empty htmlStr takes the HTML path whatever creative_type says. The fields come
        // from optString, so they are never null and equals is safe.
        if (TextUtils.isEmpty(adInfo.htmlStr)) {
            //不是html类型
            if (adInfo.creative_type.equals("1")) {
                //图片广告
                AdViewRenderer.getInstance().renderImage();
            } else if (adInfo.creative_type.equals("2")) {
                //图文广告
                if (adInfo.adtype.equals("1"))
                    AdViewRenderer.getInstance().renderImageText();
            } else if (adInfo.creative_type.equals("3")) {
                //视频广告
            }
        } else {
            //html类型
            AdViewRenderer.getInstance().renderHtml();
        }
    }

    /**
     * putOpt leaves out any key whose value is null, so device values that cannot be read are
     * simply missing from the body.
     */
    private JSONObject buildRequestJson(String mediaid, String uid) {
        Context ctx = context.getApplicationContext();
        String pkgName = DeviceUtil.getMyPackageName(context.getApplicationContext());
        // An empty package or app name is sent as "", never dropped.
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "";
        }
        String appName = DeviceUtil.getAppName(context.getApplicationContext());
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }
        String verName = DeviceUtil.getVersionName(context.getApplicationContext());
        // These are the ids gathered by earlier showAd calls.
        String adids = AdIdCache.getInstance().getAdIds();

        JSONObject jbody = new JSONObject();
        try {
            jbody.putOpt("version", "2.0");
            jbody.putOpt("appver", verName);
            jbody.putOpt("c_type", "2");
            jbody.putOpt("mid", mediaid);
            jbody.putOpt("uid", uid);
            jbody.putOpt("os", "ANDROID");
            jbody.putOpt("mac", DeviceUtil.getMacAddress(ctx));
            jbody.putOpt("osv", DeviceUtil.getDeviceSystemVersion());
            jbody.putOpt("osl", Build.VERSION.SDK);
            jbody.putOpt("language", Locale.getDefault().getLanguage());
            jbody.putOpt("networktype", DeviceUtil.getNetworkTypeNumber(ctx));
            jbody.putOpt("make", DeviceUtil.getDeviceMANUFACTURER());
            jbody.putOpt("brand", DeviceUtil.getDeviceBrand());
            jbody.putOpt("model", DeviceUtil.getDeviceModel());
            // A tablet is sent as 2, anything else as 1.
            jbody.putOpt("devicetype", DeviceUtil.isTablet(ctx) ? 2 : 1);
            jbody.putOpt("imei", DeviceUtil.getImei(ctx));
            jbody.putOpt("imsi", DeviceUtil.getIMSI(ctx));
            jbody.putOpt("androidid", DeviceUtil.getAndroidID(ctx));
            jbody.putOpt("idfa", "");
            // put is used here, so these keys are always written and are not skipped like putOpt
            // ones.
            jbody.put("adCount", 1);
            jbody.put("last_ad_ids", adids);
            jbody.put("dpi", ctx.getResources().getDisplayMetrics().densityDpi);
            // The screen size in pixels; the ad's own requested size goes in "image" below.
            jbody.putOpt("width", DeviceUtil.getScreenPx(ctx)[0]);
            jbody.putOpt("height", DeviceUtil.getScreenPx(ctx)[1]);
            jbody.putOpt("orientation", DeviceUtil.getOrientation(ctx));
            jbody.putOpt("appid", pkgName);
            jbody.putOpt("appname", appName);
            // The request time in epoch milliseconds.
            jbody.putOpt("ts", System.currentTimeMillis());

            JSONObject jimage = new JSONObject();
            // These are the caller's width and height as given. A banner passes layout constants,
            // so it sends width -1 and height -2.
            jimage.putOpt("width", width);
            jimage.putOpt("height", height);
            jbody.putOpt("image", jimage);
        } catch (JSONException e) {
            // A JSON error leaves the body partly filled, and it is still sent.
            e.printStackTrace();
        }
        return jbody;
    }

    /**
     * Any exception, such as a missing "adInfo" object or "imgWidth" of "12px", returns null and
     * is reported as "adInfo parse error".
     */
    private AdInfoPoJo parseAdInfo(JSONObject jresult) {
        try {
            AdInfoPoJo adInfoPojo = new AdInfoPoJo();
            JSONObject jinfo = jresult.optJSONObject("adInfo");
            String value;
            JSONArray jarry;

            // Each missing or empty array leaves the matching list empty, never null.
            jarry = jinfo.optJSONArray("impress_notice_urls");
            if (jarry != null && jarry.length() > 0) {
                for (int i = 0; i < jarry.length(); i++)
                    adInfoPojo.impress_notice_urls.add(jarry.optString(i));
            }
            jarry = jinfo.optJSONArray("click_notice_urls");
            if (jarry != null && jarry.length() > 0) {
                for (int i = 0; i < jarry.length(); i++)
                    adInfoPojo.click_notice_urls.add(jarry.optString(i));
            }
            jarry = jinfo.optJSONArray("before_impress_notice_urls");
            if (jarry != null && jarry.length() > 0) {
                for (int i = 0; i < jarry.length(); i++)
                    adInfoPojo.before_impress_notice_urls.add(jarry.optString(i));
            }
            jarry = jinfo.optJSONArray("download_notice_urls");
            if (jarry != null && jarry.length() > 0) {
                for (int i = 0; i < jarry.length(); i++)
                    adInfoPojo.download_notice_urls.add(jarry.optString(i));
            }

            jarry = jinfo.optJSONArray("download_start_notice_urls");
            if (jarry != null && jarry.length() > 0) {
                for (int i = 0; i < jarry.length(); i++)
                    adInfoPojo.download_start_notice_urls.add(jarry.optString(i));
            }

            jarry = jinfo.optJSONArray("install_notice_urls");
            if (jarry != null && jarry.length() > 0) {
                for (int i = 0; i < jarry.length(); i++)
                    adInfoPojo.install_notice_urls.add(jarry.optString(i));
            }

            adInfoPojo.adtype = jinfo.optString("ad_type");

            // A missing value leaves width at 0, and a value that is not a number throws into the
            // catch below.
            value = jinfo.optString("imgWidth");
            if (!TextUtils.isEmpty(value))
                adInfoPojo.width = Integer.parseInt(value);
            value = jinfo.optString("imgHeight");
            if (!TextUtils.isEmpty(value))
                adInfoPojo.height = Integer.parseInt(value);

            // The remaining fields come from optString, so a missing key gives "", not null.
            adInfoPojo.adid = jinfo.optString("adid");
            adInfoPojo.creative_type = jinfo.optString("creative_type");
            adInfoPojo.ac_type = jinfo.optString("ac_type");
            adInfoPojo.click_position = jinfo.optString("click_position");
            adInfoPojo.app_package = jinfo.optString("app_package");
            adInfoPojo.app_size = jinfo.optString("app_size");
            adInfoPojo.htmlStr = jinfo.optString("htmlStr");
            adInfoPojo.description = jinfo.optString("description");
            adInfoPojo.img_url = jinfo.optString("img_url");
            adInfoPojo.click_url = jinfo.optString("click_url");
            adInfoPojo.title = jinfo.optString("title");
            adInfoPojo.logo_icon = jinfo.optString("logo_icon");
            return adInfoPojo;
        } catch (Exception e) {
            return null;
        }
    }
}
