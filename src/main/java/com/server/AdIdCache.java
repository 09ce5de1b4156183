/*
 * Keeps a comma-separated list of shown ad ids in SPUtil storage under one key, and the day of the
 * last addition under a second key. removeExpiredIds clears the list when DateUtil.bjDate reports
 * true for the current date against that saved day.
 */
package com.server;

import android.text.TextUtils;

import com.yd.config.utils.DateUtil;
import com.yd.config.utils.SPUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * ad id 缓存
 * 将已曝光过的adid缓存，防止二次请求重复
 */
public class AdIdCache {
    private static AdIdCache instance;

    public static AdIdCache getInstance() {
        if (instance == null) {
            synchronized (AdIdCache.class) {
                instance = new AdIdCache();
            }
        }
        return instance;
    }

    public AdIdCache() {
    }

    /**
     * Appends with a comma, so adding "a" then "b" stores "a,b". Duplicates are kept. The date is
     * saved even when adid is empty or null.
     */
    public void addAdId(String adid) {
        if (!TextUtils.isEmpty(adid)) {
            if (TextUtils.isEmpty(getAdIds())) {
                SPUtil.getInstance().put("last_id_&*", adid);
            } else {
                StringBuilder sb = new StringBuilder(getAdIds()).append(",").append(adid);
                SPUtil.getInstance().put("last_id_&*", sb.toString());
            }
        }
        saveLastDate(DateUtil.getCurrentTimeByDay());
    }

    private void saveLastDate(String date) {
        SPUtil.getInstance().put("last_id_date", date);
    }

    private String getLastDate() {
        // With no saved date this falls back to today.
        return SPUtil.getInstance().getString("last_id_date", DateUtil.getCurrentTimeByDay());
    }

    public String getAdIds() {
        return SPUtil.getInstance().getString("last_id_&*");
    }

    /**
     * 按保存的日期判断，过期则清除缓存的adid
     */
    public void removeExpiredIds() {
        try {
            Date lastDate = DateUtil.pStringToDate(getLastDate(), "yyyy-MM-dd");
            if (DateUtil.bjDate(DateUtil.getNowDate(), lastDate)) {
                SPUtil.getInstance().remove("last_id_&*");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
