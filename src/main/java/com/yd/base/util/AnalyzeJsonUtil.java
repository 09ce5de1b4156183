/*
 * Singleton that turns the server's JSON into AdRation, Ration and AdPlace objects and into
 * FRequest counts. It uses the opt getters, so a missing field becomes a default rather than an
 * exception.
 */
package com.yd.base.util;

import com.yd.base.pojo.AdPlace;
import com.yd.base.pojo.AdRation;
import com.yd.base.pojo.FRequest;
import com.yd.base.pojo.Ration;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the SDK's JSON: the media configuration {"ret":0,"rations":[{"typeKey":"s2s_1","isNative":0,
 * "adplaces":[{"adPlaceId":..,"appId":..,"advertiserId":..,"type":..}]}]}, and the request counts.
 */
public class AnalyzeJsonUtil {
	private static final AnalyzeJsonUtil instance = new AnalyzeJsonUtil();

	public static AnalyzeJsonUtil getInstance() {
		return instance;
	}

	/** The configuration, or null when it cannot be read. */
	public AdRation getAdRation(JSONObject json) {
		AdRation adRation = new AdRation();
		// -2 marks a missing or unreadable ret, and it is the only case that returns null. So
		// {"rations":[]} gives null, while {"ret":-1} gives an AdRation with no rations.
		adRation.ret = json.optInt("ret", -2);
		JSONArray rations = json.optJSONArray("rations");
		// A missing rations array leaves the list empty; otherwise the array's order is kept and
		// becomes the rollover order in AdViewManager.
		for (int i = 0; rations != null && i < rations.length(); i++) {
			JSONObject r = rations.optJSONObject(i);
			Ration ration = new Ration();
			// A missing string becomes "", and a missing isNative becomes 0.
			ration.typeKey = r.optString("typeKey");
			ration.isNative = r.optInt("isNative");
			JSONArray places = r.optJSONArray("adplaces");
			for (int j = 0; places != null && j < places.length(); j++) {
				JSONObject p = places.optJSONObject(j);
				AdPlace place = new AdPlace();
				place.adPlaceId = p.optString("adPlaceId");
				place.appId = p.optString("appId");
				place.advertiserId = p.optString("advertiserId");
				place.type = p.optString("type");
				ration.adplaces.add(place);
			}
			adRation.rations.add(ration);
		}
		return adRation.ret == -2 ? null : adRation;
	}

	public FRequest getFRequest(JSONObject json) {
		return new FRequest(json.optString("day"), json.optString("hour"), json.optString("minute"), json.optInt("dayCount"),
				json.optInt("hourCount"), json.optInt("minCount"));
	}
}
