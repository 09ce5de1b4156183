/*
 * A data class that Gson fills from one advertisement entry. It has no setters, so its values come
 * only from deserialization; a missing key leaves a number at 0 and a string null.
 */
package com.pelrinor.notification.data;

/**
 * One home advertisement from the app server's list (Gson target: the field names are the JSON
 * keys).
 */
public class GuangGaoBean {
	private int id;
	private String status;
	private int operationPosition;
	private int mobileSystem;
	private int country;
	private String pageEntry;
	private String detailPageUrl;

	/** The page id reported with a click. */
	public int getId() {
		return id;
	}

	/** "1" when the advertisement is on. */
	public String getStatus() {
		return status;
	}

	/** 1 the centre of the home tab, 2 its bottom. */
	public int getOperationPosition() {
		return operationPosition;
	}

	public int getMobileSystem() {
		return mobileSystem;
	}

	public int getCountry() {
		return country;
	}

	/** The image's URL. */
	public String getPageEntry() {
		return pageEntry;
	}

	/** The link that a click opens. */
	public String getDetailPageUrl() {
		return detailPageUrl;
	}
}
