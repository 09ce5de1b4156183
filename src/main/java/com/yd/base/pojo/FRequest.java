/*
 * Plain holder for request counts, each count kept beside the text of the period it belongs to.
 * AnalyzeJsonUtil.getFRequest builds it, filling a missing count with 0.
 */
package com.yd.base.pojo;

/**
 * The request counts of the current day, hour and minute.
 */
public class FRequest {
	public String day;
	public String hour;
	public String minute;
	public int dayCount;
	public int hourCount;
	public int minCount;

	public FRequest(String day, String hour, String minute, int dayCount, int hourCount, int minCount) {
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.dayCount = dayCount;
		this.hourCount = hourCount;
		this.minCount = minCount;
	}
}
