/*
 * Builds the view for one of three ad formats: an image with title and description, a plain image,
 * or a web page. It hands the view to OnAdListener.onADView wrapped in a RelativeLayout, records
 * the impression and handles clicks. One shared instance holds the current ad, listener, layout
 * type and size set by init, and the render and click methods read those fields. A later init can
 * replace them before an image loads or a view is clicked, so each render captures a restorer that
 * re-applies the original values before its callbacks run.
 */
package com.server.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.server.base.OnAdListener;
import com.server.base.SignUrlWebView;
import com.server.base.YdH5Activity;
import com.server.pojo.AdInfoPoJo;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yd.config.net.CallRequest;
import com.yd.config.net.HttpListener;
import com.yd.config.utils.DeviceUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告渲染类
 */
public class AdViewRenderer {
    private static AdViewRenderer instance;
    private Context context;
    private AdInfoPoJo adInfo;
    private OnAdListener listener;
    private int layoutType;
    private int width;
    private int height;
    /**
     * Package-visible so AdActionDispatcher can read it. It is set only from the data.clickid
     * field of a click redirect response.
     */
    String clickId;

    public static AdViewRenderer getInstance() {
        if (instance == null) {
            synchronized (AdViewRenderer.class) {
                instance = new AdViewRenderer();
            }
        }
        return instance;
    }

    /**
     * Must be called before any render method. requestId is kept as the layout type that wrapView
     * switches on.
     */
    void init(Context context, AdInfoPoJo adInfoPojo, int requestId, int width, int height, OnAdListener listener) {
        this.context = context;
        this.adInfo = adInfoPojo;
        this.layoutType = requestId;
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    void renderImageText() {
        final LinearLayout root = new LinearLayout(context);
        root.setOnClickListener(clickListener());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        final ImageView imageView = new ImageView(context);
        // Top padding is an eighth of the ad height, so a height of 160 gives 20 pixels.
        imageView.setPadding(0, adInfo.height / 8, 0, 5);
        root.addView(imageView);

        LinearLayout lLayout1 = new LinearLayout(context);
        lLayout1.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(adInfo.title);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(15);
        textView.setPadding(15, DeviceUtil.dip2px(context, 6), 0, 0);
        lLayout1.addView(textView);


        TextView textView2 = new TextView(context);
        textView2.setText(adInfo.description);
        textView2.setTextColor(Color.BLACK);
        textView2.setTextSize(14);
        textView2.setPadding(15, DeviceUtil.dip2px(context, 8), 0, 0);
        lLayout1.addView(textView2);

        root.addView(lLayout1);
        // Captured now, before the image request, so the success callback works with this ad even
        // if init has been called again since.
        final Runnable shown = restorer();
        final Request call = NoHttp.createImageRequest(adInfo.img_url);
        call.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallRequest.getInstance().add(context, 0, call, new HttpListener<Bitmap>() {
            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                shown.run();
                Bitmap bitmap = response.get();
                int height = adInfo.height;
                // 缩放为边长为高度三分之一的正方形
                float size = height / 3;
                Bitmap b = scaleBitmap(bitmap, size, size);
                imageView.setImageBitmap(b);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                wrapView(root);
                // The impression is recorded only after the image arrives. On failure onADView is
                // never called and no impression is recorded.
                AdTracker.getInstance().recordImpression(context, adInfo);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                exception.printStackTrace();
            }
        });

    }

    void renderHtml() {
        SignUrlWebView webView = new SignUrlWebView(context);
        // htmlStr is loaded as a URL. Unlike the image formats, the impression is recorded right
        // away, before the page finishes loading.
        webView.loadUrl(adInfo.htmlStr);
        webView.setOnClickListener(clickListener());
        AdTracker.getInstance().recordImpression(context, adInfo);
        wrapView(webView);
    }

    void renderImage() {
        final ImageView imageView = new ImageView(context);
        imageView.setOnClickListener(clickListener());
        final Runnable shown = restorer();
        final Request call = NoHttp.createImageRequest(adInfo.img_url);
        call.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        CallRequest.getInstance().add(context, 0, call, new HttpListener<Bitmap>() {
            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                // Restores this ad's fields first, so wrapView and recordImpression use its layout
                // type, size, listener and ad info.
                shown.run();
                Bitmap bitmap = response.get();
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                wrapView(imageView);
                AdTracker.getInstance().recordImpression(context, adInfo);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * 恢复当前所渲染广告的信息、类型、尺寸与监听，供其异步回调与点击使用
     */
    private Runnable restorer() {
        // Values are copied into finals at call time. Running the Runnable calls init with them,
        // overwriting whatever the shared fields hold at that moment.
        final Context shownContext = context;
        final AdInfoPoJo shownAdInfo = adInfo;
        final OnAdListener shownListener = listener;
        final int shownLayoutType = layoutType;
        final int shownWidth = width;
        final int shownHeight = height;
        return new Runnable() {
            @Override
            public void run() {
                init(shownContext, shownAdInfo, shownLayoutType, shownWidth, shownHeight, shownListener);
            }
        };
    }

    /**
     * 点击时恢复该视图所展示广告的信息与监听
     */
    private View.OnClickListener clickListener() {
        final Runnable shown = restorer();
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.run();
                // The clicked view's measured size is passed on for filling the click macros.
                handleClick(v.getWidth(), v.getHeight());
            }
        };
    }

    /**
     * 点击跳转的应答按所点击广告的信息处理
     */
    private HttpListener<String> redirectListener() {
        final Runnable shown = restorer();
        return new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                shown.run();
                // Hands off to the shared clickRedirectListener only after the restore, so
                // handleClickResponse reads the clicked ad's ac_type and context. Failures are
                // dropped.
                clickRedirectListener.onSucceed(what, response);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            }
        };
    }

    /**
     * Notifies the listener and reports the click, then acts by ac_type. "1" downloads click_url
     * directly, "4" and "5" request a redirect whose JSON answer gives the download link, and any
     * other value opens click_url in YdH5Activity.
     */
    private void handleClick(int width, int height) {
        listener.onAdClick();
        AdTracker.getInstance().reportClick(context, adInfo, width, height);
        // When click_position is "1", click_url and each click notice URL are rewritten in place
        // with the click macros, so later clicks on the same ad see the filled values.
        if (adInfo.click_position.equals("1")) {
            adInfo.click_url = AdTracker.getInstance().fillClickMacros(adInfo.click_url, adInfo, width, height);
            List<String> click_notice_urls = adInfo.click_notice_urls;
            if (click_notice_urls != null) {
                for (int i = 0; i < click_notice_urls.size(); i++) {
                    String temp = AdTracker.getInstance().fillClickMacros(click_notice_urls.get(i), adInfo, width, height);
                    click_notice_urls.set(i, temp);
                }
            }
        }

        String acType = adInfo.ac_type;
        // Types "1" and "4" report the download-start event first; type "5" does not.
        if (acType.equals("1") || acType.equals("4")) {
            /**
             * 通知开始下载apk
             */
            AdActionDispatcher.getInstance().reportAdEvent(context, adInfo, 4);
        }

        if (acType.equals("1")) {
            AdActionDispatcher.getInstance().startDownload(context, adInfo, adInfo.click_url);
        } else if (acType.equals("4")) {
            final Request call = NoHttp.createStringRequest(adInfo.click_url);
            CallRequest.getInstance().add(context, 0, call, redirectListener());
        } else if (acType.equals("5")) {
            // 构造json格式
            String template = "{\"down_x\":\"%d\",\"down_y\":\"%d\",\"up_x\":\"%d\",\"up_y\":\"%d\"}";
            String json = String.format(
                    template,
                    adInfo.up_x,
                    adInfo.up_y,
                    adInfo.up_x,
                    adInfo.up_y
            );
            // 添加s参数，不改动所存的click_url；链接末尾没有分隔符时补上
            String url = adInfo.click_url;
            // Adds a separator only when needed. A URL "x/p" gets "?", "x/p?a=1" gets "&", and one
            // already ending in "?" or "&" gets nothing.
            url += url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
            url += "s=" + DeviceUtil.encode(json);

            final Request call = NoHttp.createStringRequest(url);
            CallRequest.getInstance().add(context, 0, call, redirectListener());
        } else {
            YdH5Activity.launch(context, adInfo.click_url);
        }
    }

    private void wrapView(View v) {
        RelativeLayout rLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params;
        // Layout types 2 and 4 use the fixed width and height from init; 7 and every other type
        // fill the parent.
        switch (layoutType) {
            case 2:
            case 4:
                params = new RelativeLayout.LayoutParams(width, height);
                break;
            case 7:
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                break;
            default:
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                break;
        }
        rLayout.addView(v, params);
        // Every render path ends here, so onADView receives the wrapper rather than the inner
        // view.
        listener.onADView(rLayout);
    }

    /**
     * Shared by every click that goes through redirectListener. An empty body is ignored.
     */
    private HttpListener<String> clickRedirectListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            if (!TextUtils.isEmpty(result)) {
                handleClickResponse(result);
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        }
    };

    private void handleClickResponse(String result) {
        // Nothing happens without a current ad, a response body or an ac_type.
        if (adInfo == null || TextUtils.isEmpty(result) || TextUtils.isEmpty(adInfo.ac_type)) {
            return;
        }

        if (adInfo.ac_type.equals("4") || adInfo.ac_type.equals("5")) {
            /**
             * download app
             */
            try {
                // Expects a body shaped like {"data":{"dstlink":…,"clickid":…}}. Any missing field
                // throws a JSONException, which is swallowed, so no download starts and clickId
                // keeps its previous value.
                JSONObject jresult = new JSONObject(result);
                JSONObject downJsonObj = jresult.getJSONObject("data");
                String downUrl = downJsonObj.getString("dstlink");
                // Stored on the shared instance, where AdActionDispatcher.fillActionMacros reads
                // it for later notice URLs.
                clickId = downJsonObj.getString("clickid");
                AdActionDispatcher.getInstance().startDownload(context, adInfo, downUrl);
            } catch (JSONException e) {
            }
        }

    }

    /**
     * Scales each axis on its own to the target size, so the aspect ratio is not kept. For
     * example, a 200x100 bitmap scaled to 33x33 uses factors 0.165 and 0.33.
     */
    private static Bitmap scaleBitmap(Bitmap src, float widthDes, float heightDes) {
        int widthSrc = src.getWidth();
        int heightSrc = src.getHeight();
        // create matrix for the manipulation
        Matrix matrix = new Matrix();
        float scaleWidthFactor = widthDes / widthSrc;
        float scaleHeightFactor = heightDes / heightSrc;
        matrix.postScale(scaleWidthFactor, scaleHeightFactor);
        Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0, widthSrc, heightSrc, matrix,
                true);
        return resizedBitmap;
    }
}
