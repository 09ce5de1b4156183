/*
 * A plain holder: the values are kept as the strings that were set, with no parsing or checks, and
 * every field starts as null.
 */
package com.pelrinor.utils;

/**
 * One day's lowest and highest temperature and weather code, as the forecast gives them.
 */
public class Temperature {
	private String min;
	private String max;
	private String code;

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
