package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for Baidu's location result (see LocationClient), made from an Android Location, or
 * "no fix" (Double.MIN_VALUE coordinates) from none.
 */
public class BDLocation {
	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location == null ? Double.MIN_VALUE : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? Double.MIN_VALUE : location.getLongitude();
	}

	public boolean hasAltitude() {
		return location != null && location.hasAltitude();
	}

	public double getAltitude() {
		return location == null ? 0 : location.getAltitude();
	}
}
