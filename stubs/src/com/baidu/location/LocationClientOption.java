package com.baidu.location;

/**
 * Stand-in for Baidu's location options (see LocationClient): it keeps them; the stand-in client
 * has no use for them.
 */
public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	/**
	 * Setters discard values; Baidu's option keeps them.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int millis) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
