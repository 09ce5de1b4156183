/*
 * Fires the ad server's notice URLs as plain GET requests through CallRequest. Responses are
 * ignored, with request id 0 and no listener. recordAd runs when an ad arrives, recordImpression
 * when it is shown, and reportClick on a click, after filling size and position macros.
 */
package com.server.ad;

import android.content.Context;

import com.server.pojo.AdInfoPoJo;
import com.yanzhenjie.nohttp.NoHttp;
import com.yd.config.net.CallRequest;

import java.util.List;

/**
 * Tells the ad server's notice URLs that an own-server ad was received, shown and clicked. The
 * macros __WIDTH__, __HEIGHT__, __DOWN_X__, __DOWN_Y__, __UP_X__ and __UP_Y__ take the ad's size
 * and where it was clicked.
 */
public class AdTracker {
	private static final AdTracker instance = new AdTracker();

	public static AdTracker getInstance() {
		return instance;
	}

	public void recordAd(Context context, AdInfoPoJo ad) {
		// Called from AdLoader.showAd before rendering; it fires the before-impression URLs.
		notice(context, ad.before_impress_notice_urls);
	}

	public void recordImpression(Context context, AdInfoPoJo ad) {
		notice(context, ad.impress_notice_urls);
	}

	public void reportClick(Context context, AdInfoPoJo ad, int width, int height) {
		// Every click URL is filled with the caller's width and height and the ad's stored click
		// position before it is sent.
		for (String url : ad.click_notice_urls) {
			CallRequest.getInstance().add(context, 0, NoHttp.createStringRequest(fillClickMacros(url, ad, width, height)), null);
		}
	}

	public String fillClickMacros(String url, AdInfoPoJo ad, int width, int height) {
		// With width 320, "w=__WIDTH__" becomes "w=320". A URL without a macro passes through
		// unchanged.
		return url.replace("__WIDTH__", String.valueOf(width)).replace("__HEIGHT__", String.valueOf(height))
				.replace("__DOWN_X__", String.valueOf(ad.up_x)).replace("__DOWN_Y__", String.valueOf(ad.up_y))
				.replace("__UP_X__", String.valueOf(ad.up_x)).replace("__UP_Y__", String.valueOf(ad.up_y));
	}

	private void notice(Context context, List<String> urls) {
		// An empty list sends nothing; AdInfoPoJo's lists are never null.
		for (String url : urls) {
			CallRequest.getInstance().add(context, 0, NoHttp.createStringRequest(url), null);
		}
	}
}
