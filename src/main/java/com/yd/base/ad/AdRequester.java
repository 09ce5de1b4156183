/*
 * Fetches the media configuration for an ad slot and routes the outcome to listeners. requestAd
 * builds a device-describing query, sends it through CallRequest with request code 101 and, on
 * success, hands the body to handleConfigResponse. There the JSON field "data" is DES3-decoded,
 * parsed and turned into an AdRation by dispatchAdRation. The listeners live in shared fields that
 * later calls overwrite, so the success callback reassigns them from the values captured for its
 * own request before handling. checkFrequencyLimit keeps per-ad-kind request counters as JSON in
 * SPUtil storage.
 */
package com.yd.base.ad;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yd.base.interfaces.AdViewBannerListener;
import com.yd.base.interfaces.AdViewIconListener;
import com.yd.base.interfaces.AdViewInterstitialListener;
import com.yd.base.interfaces.AdViewListener;
import com.yd.base.interfaces.AdViewNativeListener;
import com.yd.base.interfaces.AdViewSpreadListener;
import com.yd.base.interfaces.ApiListener;
import com.yd.base.pojo.AdRation;
import com.yd.base.pojo.FRequest;
import com.yd.base.util.AnalyzeJsonUtil;
import com.yd.config.exception.YdError;
import com.yd.config.net.CallRequest;
import com.yd.config.net.HttpListener;
import com.yd.config.utils.DES3Utils;
import com.yd.config.utils.DateUtil;
import com.yd.config.utils.DeviceUtil;
import com.yd.config.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 */
public class AdRequester {

    private static AdRequester instance;
    /**
     * Hold the values of the most recent requestAd call; handleConfigResponse and dispatchAdRation
     * read these fields, not parameters.
     */
    private Context context;
    private AdViewListener adListener;
    private ApiListener apiListener;

    /**
     * Sent as the request's what code and checked in handleConfigResponse, where the null and
     * empty checks apply only when what matches it.
     */
    private final static int CONFIG_REQUEST_CODE = 101;


    public static AdRequester getInstance() {
        if (instance == null) {
            synchronized (AdRequester.class) {
                instance = new AdRequester();
            }
        }
        return instance;
    }

    /**
     * 请求广告
     *
     * @param context         上下文
     * @param mediaConfigId   媒体配置id
     * @param adViewListener  广告回调
     * @param apiListener     接口回调
     */
    public void requestAd(Context context, String mediaConfigId, final AdViewListener adViewListener, final ApiListener apiListener) {
        this.context = context;
        this.adListener = adViewListener;
        this.apiListener = apiListener;
        // buildConfigUrl returns a query starting with "?", which is appended straight to the
        // endpoint path.
        Request configRequest =
                NoHttp.createStringRequest("http://ads.example:8081/yd3/mediaconfig/v/2" + buildConfigUrl(context, mediaConfigId), RequestMethod.GET);
        configRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallRequest.getInstance().add(context, CONFIG_REQUEST_CODE, configRequest, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                // 应答交给本次请求的监听
                adListener = adViewListener;
                // The qualifier is needed because the parameter apiListener hides the field of the
                // same name.
                AdRequester.this.apiListener = apiListener;
                handleConfigResponse(what, response);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // Uses the listener captured for this request, not the shared field.
                apiListener.onFailed();
            }
        });
    }

    private void handleConfigResponse(int what, Response<String> response) {
        if (what == CONFIG_REQUEST_CODE && response == null) {
            apiListener.onFailed();
            return;
        }
        // If what differed from the config code, a null response would reach this line unchecked.
        String returnJson = response.get();
        if (what == CONFIG_REQUEST_CODE && TextUtils.isEmpty(returnJson)) {
            apiListener.onFailed();
            return;
        }
        JSONObject jsonObject = null;
        try {
            // A body that is not JSON is only logged here; jsonObject stays null and the else
            // branch reports the failure.
            jsonObject = new JSONObject(returnJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            // The payload is the encrypted text in "data"; optString gives an empty string when
            // the field is absent, and that is still passed to decode.
            returnJson = jsonObject.optString("data");
            JSONObject dataJsonObject = null;
            try {
                returnJson = DES3Utils.decode(returnJson);
                dataJsonObject = new JSONObject(returnJson);
                dispatchAdRation(dataJsonObject);
            } catch (Exception ex) {
                ex.printStackTrace();
                // 数据解密或解析失败
                if (dataJsonObject == null) {
                    apiListener.onFailed();
                }
            }
        } else {
            apiListener.onFailed();
        }
    }

    /**
     * 分配广告
     */
    private void dispatchAdRation(JSONObject dataJsonObject) {
        // A ret of -1 goes to the ad listener with the blocked-region error instead of
        // apiListener, and neither onSuccess nor onFailed is called; a null ration reports a
        // failure.
        AdRation ration = AnalyzeJsonUtil.getInstance().getAdRation(dataJsonObject);
        if (ration != null) {
            if (ration.ret == -1) {
                adListener.onAdFailed(new YdError("当前区域已被屏蔽"));
                return;
            }
            apiListener.onSuccess(ration);
        } else {
            apiListener.onFailed();
        }
    }

    /**
     * 限制广告请求的次数
     *
     * @return 0 未超限，1 超过日限制，2 超过小时限制，3 超过分钟限制
     */
    private int checkFrequencyLimit(int dayLimit, int hourLimit, int minLimit) {
        String type;
        if (adListener instanceof AdViewSpreadListener) {
            type = "splash_request";
        } else if (adListener instanceof AdViewBannerListener) {
            type = "banner_request";
        } else if (adListener instanceof AdViewIconListener) {
            type = "icon_request";
        } else if (adListener instanceof AdViewNativeListener) {
            type = "native_request";
        } else if (adListener instanceof AdViewInterstitialListener) {
            type = "interstitial_request";
        } else {
            return 0;
        }
        int result = 0;
        JSONObject jsonObject;
        try {
            String dataJson;
            dataJson = SPUtil.getInstance().getString(type);
            String current = DateUtil.getCurrentTimeBySecond();
            FRequest request;
            if (TextUtils.isEmpty(dataJson)) {
                request = new FRequest(current.substring(0, 10), current.substring(11, 13), current.substring(14, 16), 1, 1, 1);
                jsonObject = new JSONObject();
                jsonObject.put("day", request.day);
                jsonObject.put("hour", request.hour);
                jsonObject.put("minute", request.minute);
                jsonObject.put("dayCount", request.dayCount);
                jsonObject.put("hourCount", request.hourCount);
                jsonObject.put("minCount", request.minCount);
                SPUtil.getInstance().putString(type, jsonObject.toString());
            } else {
                jsonObject = new JSONObject(dataJson);
                FRequest request1 = AnalyzeJsonUtil.getInstance().getFRequest(jsonObject);
                if (request1 != null) {
                    request = new FRequest(current.substring(0, 10), current.substring(11, 13), current.substring(14, 16),
                            request1.dayCount + 1, request1.hourCount + 1, request1.minCount + 1);
                    if (request.day.equals(request1.day)) {
                        if (request.dayCount <= dayLimit) {
                            if (request.hour.equals(request1.hour)) {
                                if (request.hourCount <= hourLimit) {
                                    if (request.minute.equals(request1.minute)) {
                                        if (request.minCount <= minLimit) {
                                            request.minCount++;
                                            request.hourCount++;
                                            request.dayCount++;
                                        } else {
                                            result = 3;
                                        }
                                    } else {
                                        request.minCount = 1;
                                        request.hourCount++;
                                        request.dayCount++;
                                    }
                                } else {
                                    result = 2;
                                }
                            } else {
                                request.minCount = 1;
                                request.hourCount = 1;
                                request.dayCount++;
                            }
                        } else {
                            result = 1;
                        }
                    } else {
                        request.minCount = 1;
                        request.hourCount = 1;
                        request.dayCount = 1;
                    }
                } else {
                    // A stored record that getFRequest cannot read is replaced by a fresh one with
                    // counts 1,1,1.
                    request = new FRequest(current.substring(0, 10), current.substring(11, 13), current.substring(14, 16), 1, 1, 1);
                }
                jsonObject = new JSONObject();
                jsonObject.put("day", request.day);
                jsonObject.put("hour", request.hour);
                jsonObject.put("minute", request.minute);
                jsonObject.put("dayCount", request.dayCount);
                jsonObject.put("hourCount", request.hourCount);
                jsonObject.put("minCount", request.minCount);
                SPUtil.getInstance().putString(type, jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构建广告配置请求参数
     */
    private String buildConfigUrl(Context context, String mediaConfigId) {
        // Uses the application context so no Activity context is passed to DeviceUtil.
        context = context.getApplicationContext();
        String pkg = DeviceUtil.getMyPackageName(context);
        String imei = DeviceUtil.getImei(context);
        String ts = String.valueOf(System.currentTimeMillis());
        String osv = DeviceUtil.getDeviceSystemVersion();
        // Expects width and height joined by "x"; for example "1080x1920" gives w=1080 and h=1920,
        // and a string without "x" would throw here.
        String[] resolution = DeviceUtil.getResolution(context).split("x");
        String w = resolution[0];
        String h = resolution[1];
        String model = DeviceUtil.getModel(context);
        String nt = DeviceUtil.getNetworkType(context);
        String mac = DeviceUtil.getMacAddress(context);
        mediaConfigId = DeviceUtil.encode(mediaConfigId);
        pkg = DeviceUtil.encode(pkg);
        osv = DeviceUtil.encode(osv);
        model = DeviceUtil.encode(model);
        mac = DeviceUtil.encode(mac);
        // aid is always empty and ver is fixed at 2; imei, ts, nt, w and h are appended as given,
        // while the other values were encoded above.
        String urlParams = "?mediaId=" + mediaConfigId + "&aid=&ver=2&pkg=" + pkg
                + "&imei=" + imei + "&ts=" + ts + "&os=ANDROID&osv=" + osv
                + "&w=" + w + "&h=" + h + "&model=" + model + "&nt=" + nt + "&mac=" + mac;
        return urlParams;
    }
}
