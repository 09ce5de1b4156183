package com.pelrinor.notifications.applist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The apps whose notifications can go to the band: their ids, each with its package name.
 */
public class AppList {
	private static AppList instance;
	private final Map<Object, Object> appList = new LinkedHashMap<Object, Object>();

	private AppList() {
		appList.put("qq", "com.tencent.mobileqq");
		appList.put("wechat", "com.tencent.mm");
		appList.put("sms", "com.android.mms");
	}

	public static synchronized AppList getInstance() {
		if (instance == null) {
			instance = new AppList();
		}
		return instance;
	}

	public Map<Object, Object> getAppList() {
		return appList;
	}
}
