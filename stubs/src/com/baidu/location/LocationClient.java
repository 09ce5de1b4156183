package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu's location SDK (not served by any registry): it hands on to Android's
 * LocationManager and reports its last known location to the registered listener, on the main
 * thread, when started. Without a known location it reports Baidu's "no fix" (Double.MIN_VALUE).
 */
public class LocationClient {
	private final Context context;
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The option is ignored here, unlike Baidu's client, which honours it: there are no repeated
	 * reports by scan span, and coordinates stay Android's whatever the coordinate type.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started && listener != null) {
					listener.onReceiveLocation(new BDLocation(lastKnown()));
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}
