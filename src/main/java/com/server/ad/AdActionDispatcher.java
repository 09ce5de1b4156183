/*
 * Sends tracking GETs for an ad's download-start, download-finish and install events, and starts
 * DownloadService for a download URL. reportAdEvent picks one of the ad's notice URL lists by
 * action id and fills its __ACTION_ID__ and __CLICK_ID__ macros in place. It then queues each URL
 * through CallRequest with network-only caching. The click id comes from AdViewRenderer's shared
 * clickId field, so it holds whatever the last click response set. resolveFileName and installApk
 * are private helpers: one finds a file name with a HEAD request, the other opens the package
 * installer.
 */
package com.server.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.server.download.DownloadService;
import com.server.pojo.AdInfoPoJo;
import com.server.util.LogOrToastUtil;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yd.config.net.CallRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 广告回调事件调度器
 */
public class AdActionDispatcher {
    private static AdActionDispatcher instance;

    public static AdActionDispatcher getInstance() {
        if (instance == null) {
            synchronized (AdActionDispatcher.class) {
                instance = new AdActionDispatcher();
            }
        }
        return instance;
    }

    public AdActionDispatcher() {
    }

    public void reportAdEvent(Context context, AdInfoPoJo adInfoPojo, int actionId) {
        // A null ad or context sends nothing. Action ids other than 4, 5 and 6 leave urls null, so
        // they also send nothing.
        if (adInfoPojo == null || context == null)
            return;
        LogOrToastUtil.getInstance().perform(context, "上报" + actionId);
        List<String> urls = null;
        // Incoming action ids map to different lists and macro values: 4 uses
        // download_start_notice_urls with 5, 5 uses download_notice_urls with 7, and 6 uses
        // install_notice_urls with 6.
        switch (actionId) {
            case 4:
                List<String> download_notice_urls = adInfoPojo.download_start_notice_urls;
                if (download_notice_urls != null) {
                    for (int i = 0; i < download_notice_urls.size(); i++) {
                        // Entries are replaced inside the ad's own list, so after the first report
                        // the macros are gone and a later report for the same ad resends the
                        // already filled URLs.
                        String temp = fillActionMacros(download_notice_urls.get(i), 5);
                        download_notice_urls.set(i, temp);
                    }
                    adInfoPojo.download_start_notice_urls = (ArrayList) download_notice_urls;
                }

                urls = adInfoPojo.download_start_notice_urls;
                break;
            case 5:
                List<String> download_urls = adInfoPojo.download_notice_urls;
                if (download_urls != null) {
                    for (int i = 0; i < download_urls.size(); i++) {
                        String temp = fillActionMacros(download_urls.get(i), 7);
                        download_urls.set(i, temp);
                    }
                    adInfoPojo.download_notice_urls = (ArrayList) download_urls;
                }
                urls = adInfoPojo.download_notice_urls;
                break;
            case 6:
                List<String> install_urls = adInfoPojo.install_notice_urls;
                if (install_urls != null) {
                    for (int i = 0; i < install_urls.size(); i++) {
                        String temp = fillActionMacros(install_urls.get(i), 6);
                        install_urls.set(i, temp);
                    }
                    adInfoPojo.install_notice_urls = (ArrayList) install_urls;
                }
                urls = adInfoPojo.install_notice_urls;
                break;
            default:
                break;
        }
        if (urls == null)
            return;
        for (int i = 0; i < urls.size(); i++) {
            final Request call = NoHttp.createStringRequest(urls.get(i), RequestMethod.GET);
            call.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            // actionId is passed as the request's what value, and no listener is given, so
            // responses are not read here.
            CallRequest.getInstance().add(context, actionId, call, null);
        }
    }

    /**
     * action上报URL中宏替向换
     */
    private String fillActionMacros(String url, int actionId) {
        // Both replacements use replaceAll, so the macro names are treated as regular expressions.
        // An empty or null clickId becomes an empty string.
        return
                url.replaceAll("__ACTION_ID__", String.valueOf(actionId))
                .replaceAll("__CLICK_ID__",TextUtils.isEmpty(AdViewRenderer.getInstance().clickId) ? "" : AdViewRenderer.getInstance().clickId);
    }

    /**
     * An empty or null URL is ignored and no service is started.
     */
    void startDownload(Context context, AdInfoPoJo adInfoPojo, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl))
            return;
        startDownloadService(context, downloadUrl, adInfoPojo);
    }

    private void startDownloadService(Context context, String downloadUrl, AdInfoPoJo adInfoPojo) {
        // The intent is built with the application context but started with the passed context.
        // The URL and the whole ad object travel as the extras "url" and "pojo".
        Intent it = new Intent(context.getApplicationContext(), DownloadService.class);
        it.putExtra("url", downloadUrl);
        it.putExtra("pojo", adInfoPojo);
        context.startService(it);
    }

    /**
     * 把下载和安装上报地址分别放入集合，结果未使用
     */
    private void dedupNoticeUrls(AdInfoPoJo adInfoPojo, long timeStamp) {
        Set<String> urlSet = new HashSet<>();
        urlSet.addAll(adInfoPojo.download_notice_urls);
        urlSet = new HashSet<>();
        urlSet.addAll(adInfoPojo.install_notice_urls);
    }

    /**
     * Sends a HEAD request carrying the WebView cookies for the URL and takes the text after
     * "filename=" in Content-Disposition, with quotes stripped. A 302 answer is followed once by
     * hand to its Location, using that location's cookies; a second 302 yields null. Any failure
     * or a missing header returns null.
     */
    private String resolveFileName(String url) {
        String fileName = null;
        try {
            URL url1 = new URL(url);
            String cookie = CookieManager.getInstance().getCookie(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestProperty("Cookie", cookie);
            conn.setRequestMethod("HEAD");
            conn.setInstanceFollowRedirects(true);
            final int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                URL url2 = new URL(location);
                cookie = CookieManager.getInstance().getCookie(location);
                HttpURLConnection conn1 = (HttpURLConnection) url2.openConnection();
                conn1.setRequestProperty("Cookie", cookie);
                conn1.setRequestMethod("HEAD");
                conn1.setInstanceFollowRedirects(true);

                final int responseCode2 = conn1.getResponseCode();
                if (responseCode2 != HttpURLConnection.HTTP_MOVED_TEMP) {

                    String contentDisposition = conn1.getHeaderField("Content-Disposition");

                    if (!TextUtils.isEmpty(contentDisposition)) {
                        String[] split = contentDisposition.split("filename=");
                        // If the header has no "filename=", split returns one element; the
                        // resulting exception is caught below and the method returns null.
                        fileName = split[1];
                        fileName = fileName.replace("filename=", "").replace("\"", "").trim();
                    }

                    conn1.disconnect();
                }
            }

            // On a non-302 first answer the name comes straight from the first connection.
            if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                String contentDisposition = conn.getHeaderField("Content-Disposition");

                if (!TextUtils.isEmpty(contentDisposition)) {
                    String[] split = contentDisposition.split("filename=");
                    fileName = split[1];
                    fileName = fileName.replace("filename=", "").replace("\"", "").trim();
                }
                conn.disconnect();
            }
        } catch (IOException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Opens the file at the given path with the package-archive MIME type. NEW_TASK is set so that
     * a non-activity context can start it.
     */
    private void installApk(Context context, String download_file_path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(download_file_path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
