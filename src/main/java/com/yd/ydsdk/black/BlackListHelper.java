/*
 * Adds a device to, or removes it from, a server-side blacklist for a given mid through HTTP GET
 * requests. Each method builds a query from mid and the device IMEI, each encoded and then passed
 * through DeviceUtil.encode. The request is queued on the shared CallRequest with what 0 and
 * network-only caching, and the reply is reported to a BlackListOperationListener. Both methods
 * read the reply the same way: an empty body, invalid JSON, a non-zero "code" or a transport
 * failure all lead to onError, and only a code of 0 leads to onSuccess.
 */
package com.yd.ydsdk.black;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yd.config.net.CallRequest;
import com.yd.config.net.HttpListener;
import com.yd.config.utils.DES3Utils;
import com.yd.config.utils.DeviceUtil;
import com.yd.config.utils.DigestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListHelper {
    private static BlackListHelper sInstance;

    /**
     * Creates the instance the first time it is found null, then returns the stored one.
     */
    public static BlackListHelper getInstance() {
        if (sInstance == null) {
            synchronized (BlackListHelper.class) {
                sInstance = new BlackListHelper();
            }
        }
        return sInstance;
    }

    /**
     * 加入黑名单
     */
    public void addToBlackList(Context context, String mid, int time, BlackListOperationListener listener) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://ads.example:8081/yd3/user/black");
        try {
            builder.append("?mid=");
            builder.append(DeviceUtil.encode(DES3Utils.encode(mid)));
            builder.append("&uid=");
            builder.append(DeviceUtil.encode(DES3Utils.encode(DeviceUtil.getImei(context))));
            builder.append("&time=");
            builder.append(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request request = NoHttp.createStringRequest(builder.toString(),
                RequestMethod.GET);
        // ONLY_REQUEST_NETWORK makes NoHttp skip any cached reply, so every call reaches the
        // server.
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallRequest.getInstance().add(context, 0, request, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (TextUtils.isEmpty(response.get())) {
                    listener.onError();
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.get());
                    } catch (JSONException e) {
                    }
                    if (jsonObject == null) {
                        listener.onError();
                    } else {
                        // optInt returns 0 when "code" is absent or not a number, so such a reply
                        // also counts as success.
                        if (jsonObject.optInt("code") == 0){
                            listener.onSuccess();
                        } else{
                            listener.onError();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // A network or HTTP failure reports onError, with no detail passed to the
                // listener.
                listener.onError();
            }

        });
    }

    /**
     * 移除黑名单
     */
    public void rmFromBlackList(Context context, String mid, BlackListOperationListener listener) {
        String digestKey = "YOUR_DIGEST_KEY";
        String midParam = DigestUtil.encrypt(mid, digestKey);
        String uidParam = DigestUtil.encrypt(DeviceUtil.getImei(context), digestKey);

        String query = "?mid=" + DeviceUtil.encode(midParam) + "&uid=" + DeviceUtil.encode(uidParam);
        // Sent as a network-only GET, like the add request.
        Request request = NoHttp.createStringRequest("http://ads.example:8081/yd3/user/black/remove" + query, RequestMethod.GET);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallRequest.getInstance().add(context, 0, request, new HttpListener<String>() {
            @Override
            public void onSucceed( int what,  Response<String> response) {
                if (TextUtils.isEmpty(response.get())) {
                    listener.onError();
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.get());
                    } catch (JSONException e) {
                    }
                    if (jsonObject == null) {
                        listener.onError();
                    } else {
                        // The reply is judged by the same rule as addToBlackList: a code of 0,
                        // including an absent or non-numeric code, means success.
                        if (jsonObject.optInt("code") == 0){
                            listener.onSuccess();
                        } else{
                            listener.onError();
                        }
                    }
                }
            }

            @Override
            public void onFailed( int what,  String url,  Object tag,  Exception exception,  int responseCode,  long networkMillis) {
                // Any transport failure is reported as a plain onError.
                listener.onError();
            }
        });
    }
}
