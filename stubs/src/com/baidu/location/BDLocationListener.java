package com.baidu.location;

/**
 * Stand-in for Baidu's location listener (see LocationClient).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
