/*
 * Turns ad events (impression, click, error and a general log) into GET URLs and sends them in the
 * background through CallRequest. Each public report method first stores its context and ration in
 * shared fields, and reportError also stores the error fields. It then calls sendEvent, which
 * takes the ration's first ad place and builds the URL from these fields while still holding the
 * instance lock. It hands only the finished URL and context to the scheduler. Because the builders
 * read fields rather than parameters, the fields must be set before sendEvent runs.
 */
package com.yd.base.ad;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.Ration;
import com.yd.config.net.CallRequest;
import com.yd.config.utils.DeviceUtil;
import com.yd.config.utils.DigestUtil;
import com.yd.config.utils.DisplayUtil;
import com.yd.config.utils.ScheduledExecutorUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 广告日志上报
 */
public class AdLogReporter {

    /**
     * Single shared reporter, created on the first getInstance call.
     */
    private static AdLogReporter instance;
    /**
     * First entry of ration.adplaces, set by sendEvent and read by both URL builders, so those
     * builders may only run after sendEvent has set it.
     */
    private AdPlace adPlace;
    /**
     * Context of the latest report call, used by the builders for IMEI, network type and screen
     * size.
     */
    private Context context;
    private Ration ration;
    /**
     * Set only by reportError and read only for event type 3; the values stay in place after later
     * calls of other types.
     */
    private String errorCode;
    private String errorMessage;

    /**
     * Creates the reporter on the first call and returns that same object on every later call.
     */
    public static AdLogReporter getInstance() {
        if (instance == null) {
            synchronized (AdLogReporter.class) {
                instance = new AdLogReporter();
            }
        }
        return instance;
    }

    /**
     * 上报展示日志
     *
     * @param context 上下文
     */
    public synchronized void reportImpression(Context context, String mediaConfigId, String place, Ration ration) {
        // Event type 1 selects the impression endpoint in sendEvent.
        this.context = context;
        this.ration = ration;
        sendEvent(1, mediaConfigId, place);
    }

    /**
     * 上报点击日志
     *
     * @param context 上下文
     */
    public synchronized void reportClick(Context context, String mediaConfigId, String place, Ration ration) {
        // Event type 2 selects the click endpoint.
        this.context = context;
        this.ration = ration;
        sendEvent(2, mediaConfigId, place);
    }

    /**
     * 上报错误日志
     *
     * @param context 上下文
     */
    public synchronized void reportError(Context context, String mediaConfigId, String place, Ration ration, String errorCode, String errorMessage) {
        // Event type 3 appends code and message after the tracking parameters; only the message
        // goes through DeviceUtil.encode.
        this.context = context;
        this.ration = ration;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        sendEvent(3, mediaConfigId, place);
    }

    /**
     * Event type 0 falls into sendEvent's final branch, as any type other than 1, 2 or 3 would,
     * and uses the full buildLogUrl query instead of the tracking parameters.
     */
    public synchronized void reportLog(Context context, String mediaConfigId, String place, Ration ration) {
        this.context = context;
        this.ration = ration;
        sendEvent(0, mediaConfigId, place);
    }

    private synchronized void sendEvent(final int eventType, final String mediaConfigId, final String place) {
        // With no ration or no ad places, nothing is sent and the caller gets no signal; only the
        // first ad place is ever reported.
        if (ration == null || ration.adplaces == null || ration.adplaces.size() == 0) {
            return;
        }
        adPlace = ration.adplaces.get(0);
        if (adPlace == null) {
            return;
        }
        // 上报地址在此按本次上报的信息构建，之后的上报不会改动它
        final Context reportContext = context;
        final String url;
        // Types 1 to 3 share buildTrackingParams, whose result starts with "?" so it can follow
        // the endpoint path directly.
        if (1 == eventType) {
            url = "http://ads.example:8082/log/newMimpr" + buildTrackingParams(mediaConfigId, place);
        } else if (2 == eventType) {
            url = "http://ads.example:8082/log/newMclick" + buildTrackingParams(mediaConfigId, place);
        } else if (3 == eventType) {
            url = "http://ads.example:8082/log/newErrorLog" + buildTrackingParams(mediaConfigId, place)
                    + "&" + "code=" + errorCode + "&" + "message=" + DeviceUtil.encode(errorMessage);
        } else {
            url = buildLogUrl(mediaConfigId, place);
        }
        // Only URL building happens on the caller's thread; creating and queuing the request runs
        // on the shared scheduler, capturing the final url and reportContext.
        ScheduledExecutorUtil
                .getInstance().getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                Request request =
                        NoHttp.createStringRequest(url, RequestMethod.GET);
                // Bypasses the cache so every report reaches the server even if an identical URL
                // was sent before.
                request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
                // The event type doubles as the request's what code; passing no listener means the
                // response is ignored.
                CallRequest.getInstance().add(reportContext, eventType, request, null);
            }
        });
    }

    /**
     * 构建基本信息
     *
     * @param place: 广告位置
     */
    private String buildTrackingParams(String mediaConfigId, String place) {
        // Reads adPlace and context from the fields, so it must run after sendEvent has set
        // adPlace.
        StringBuffer urlParams = new StringBuffer();
        urlParams.append("?");
        urlParams.append("advId=").append(adPlace.advertiserId);
        // sid mixes place id, IMEI and the current millisecond time, keyed with the literal
        // string, so it differs on every call; the result goes through DeviceUtil.encode before it
        // is appended.
        String pkgMd5 = DigestUtil.encrypt(adPlace.adPlaceId + "_" + DeviceUtil.getImei(context) + "_" + System.currentTimeMillis(), "YOUR_16_BYTE_KEY");
        urlParams.append("&")
                .append("sid=").append(DeviceUtil.encode(pkgMd5));
        urlParams.append("&")
                .append("advtp=").append(adPlace.type);
        urlParams.append("&")
                .append("pid=").append(DeviceUtil.encode(place));
        urlParams.append("&")
                .append("mid=").append(DeviceUtil.encode(mediaConfigId));
        urlParams.append("&")
                .append("os=").append("ANDROID");
        urlParams.append("&")
                .append("osv=").append(DeviceUtil.encode(DeviceUtil.getDeviceSystemVersion()));
        urlParams.append("&")
                .append("ip=").append(DeviceUtil.encode(getLocalIpAddress()));
        urlParams.append("&")
                .append("make=").append(DeviceUtil.encode(DeviceUtil.getDeviceMANUFACTURER()));
        urlParams.append("&")
                .append("model=").append(DeviceUtil.encode(DeviceUtil.getDeviceModel()));
        urlParams.append("&")
                .append("isDd=").append("0");
        urlParams.append("&")
                .append("ctype=").append(DeviceUtil.encode(DeviceUtil.getNetworkType(context)));
        // The trailing "&" here is the separator before adKind, which repeats the same
        // adPlace.type already sent as advtp.
        urlParams.append("&")
                .append("rf=").append("0").append("&");
        urlParams.append("adKind=").append(adPlace.type);
        return urlParams.toString();
    }

    /**
     * 返回最后一个含有效地址的网卡上首个非回环的 IPv4 地址
     */
    private String getLocalIpAddress() {
        try {
            String ipAddress = null;
            // The inner break only ends the scan of one interface, so a later interface with a
            // qualifying address overwrites the value; null is returned when none qualifies or the
            // interface list fails.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address) && !"127.0.0.1".equals(inetAddress.getHostAddress())) {
                        ipAddress = inetAddress.getHostAddress();
                        break;
                    }
                }
            }
            return ipAddress;
        } catch (SocketException ex) {
            return null;
        }
    }

    /**
     * Unlike buildTrackingParams, this builds the whole URL including its base; imei and androidid
     * are appended without DeviceUtil.encode.
     */
    private String buildLogUrl(String mediaConfigId, String place) {
        StringBuilder urlParams = new StringBuilder();
        urlParams.append("http://ads.example:8081/yd3/log").append("?");
        urlParams.append("advertiserId=").append(adPlace.advertiserId);
        urlParams.append("&")
                .append("adPlaceId=").append(DeviceUtil.encode(adPlace.adPlaceId));
        urlParams.append("&")
                .append("appId=").append(DeviceUtil.encode(adPlace.appId));
        urlParams.append("&")
                .append("type=").append(adPlace.type);
        urlParams.append("&")
                .append("uid=").append(DeviceUtil.encode(place));
        urlParams.append("&")
                .append("mid=").append(DeviceUtil.encode(mediaConfigId));
        urlParams.append("&")
                .append("os=").append("ANDROID");
        urlParams.append("&")
                .append("osv=").append(DeviceUtil.encode(DeviceUtil.getDeviceSystemVersion()));
        urlParams.append("&")
                .append("ip=").append(DeviceUtil.encode(getLocalIpAddress()));
        urlParams.append("&")
                .append("make=").append(DeviceUtil.encode(DeviceUtil.getDeviceMANUFACTURER()));
        urlParams.append("&")
                .append("brand=").append(DeviceUtil.encode(DeviceUtil.getDeviceBrand()));
        urlParams.append("&")
                .append("model=").append(DeviceUtil.encode(DeviceUtil.getDeviceModel()));
        urlParams.append("&")
                .append("width=").append(DisplayUtil.getMobileWidth(context));
        urlParams.append("&")
                .append("height=").append(DisplayUtil.getMobileHeight(context));
        urlParams.append("&")
                .append("imei=").append(DeviceUtil.getImei(context));
        // deviceType is 2 when DeviceUtil reports a tablet, otherwise 1; cType is fixed at 2 and
        // ts is the current time in milliseconds.
        urlParams.append("&")
                .append("deviceType=").append(DeviceUtil.isTablet(context) ? 2 : 1);
        urlParams.append("&")
                .append("androidid=").append(DeviceUtil.getAndroidID(context));
        urlParams.append("&")
                .append("cType=2");
        urlParams.append("&")
                .append("ts=").append(System.currentTimeMillis());
        urlParams.append("&");
        urlParams.append("adKind=").append(adPlace.type);
        return urlParams.toString();

    }
}
