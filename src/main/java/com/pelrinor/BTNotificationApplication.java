/*
 * Starts the Bluetooth link service and the notification service as soon as the process starts,
 * then asks the app server once for the advertisement list and keeps the reply. Other code reaches
 * the single instance through getInstance, which returns null before onCreate has run. From it,
 * callers take a database session and a settings wrapper, both made on first use. A static list of
 * open screens, fed by each screen's onCreate, lets any code finish all screens of one class.
 */
package com.pelrinor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.notification.service.MainService;
import com.pelrinor.utils.Constants;
import com.pelrinor.utils.HTTPController;

import java.util.ArrayList;
import java.util.List;

import me.fundo.dao.DaoMaster;
import me.fundo.dao.DaoSession;

/**
 * The application: holds the one greenDAO session, the app-wide settings and the open activities.
 */
public class BTNotificationApplication extends Application {

	private static BTNotificationApplication instance;
	/**
	 * Shared across threads under its own lock. An activity leaves it only in
	 * finishActivityByClass, once it is finishing.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	/** Cleared to stop a firmware file transfer that is under way. */
	public static boolean isSendFile = false;

	private DaoSession daoSession;
	private ConfigShared configShared;
	private String guanggaoJson;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Starting the service here brings the band link up with the app, since the service's own
		// onCreate reconnects a band that was bound before.
		startService(new Intent(this, BluetoothUartService.class));
		startService(new Intent(this, MainService.class));
		HTTPController http = HTTPController.getInstance();
		http.open(this);
		// The Handler is made on the main thread here, so the reply is handled there. A reply of
		// "-1" marks a failed request and leaves the list null.
		http.getNetworkStringData(Constants.FUNDO_UNIFIED_DOMAIN_test + Constants.GUANGGAO_LIST, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!"-1".equals(msg.obj)) {
					guanggaoJson = msg.obj.toString();
				}
			}
		}, 0);
	}

	public static BTNotificationApplication getInstance() {
		return instance;
	}

	public synchronized DaoSession getDaoSession() {
		if (daoSession == null) {
			// greenDAO's DevOpenHelper drops and recreates all tables when the schema version
			// rises. The method is synchronized so that two threads cannot open two sessions.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "fundo-db", null);
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}

	public ConfigShared getConfigShared() {
		if (configShared == null) {
			configShared = new ConfigShared(this);
		}
		return configShared;
	}

	/** The home advertisement list as the app server sent it, or null. */
	public String getGuanggaoJson() {
		return guanggaoJson;
	}

	/**
	 * The dialling code of a country named in R.array.global_roaming ("name,code" items), or null.
	 */
	public Integer getGlobalRoaming(String key) {
		for (String item : getResources().getStringArray(R.array.global_roaming)) {
			// Splits at the last comma, so a name may itself hold commas: "A,B,1" gives the name
			// "A,B" and the code 1.
			int comma = item.lastIndexOf(',');
			if (item.substring(0, comma).equals(key)) {
				return Integer.valueOf(item.substring(comma + 1));
			}
		}
		return null;
	}

	public static void setActivity(Activity activity) {
		synchronized (activities) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		}
	}

	/** Finishes every open activity of that class. */
	public static void finishActivityByClass(Class<?> clazz) {
		synchronized (activities) {
			// Walks backwards so that remove(i) does not shift an entry still to be checked. It
			// also drops other activities that were already finishing.
			for (int i = activities.size() - 1; i >= 0; i--) {
				Activity activity = activities.get(i);
				if (activity.getClass() == clazz) {
					activity.finish();
				}
				if (activity.isFinishing()) {
					activities.remove(i);
				}
			}
		}
	}

	/** App-wide settings: the unit type, 0 metric (km, kg, °C), 1 imperial (miles, lb, °F). */
	public static class ConfigShared {
		private final SharedPreferences preferences;

		ConfigShared(Context context) {
			preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}

		public int getUnitType() {
			return preferences.getInt("unitType", 0);
		}

		public void setUnitType(int unitType) {
			preferences.edit().putInt("unitType", unitType).commit();
		}
	}
}
