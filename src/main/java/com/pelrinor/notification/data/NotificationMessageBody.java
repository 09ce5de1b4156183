/*
 * A mutable holder of one notification's fields, filled through setters. Only the title, content
 * and ticker text can be read back, and toString prints every field except the icon.
 */
package com.pelrinor.notification.data;

import android.graphics.Bitmap;

/**
 * A forwarded notification: the app, its sender, title, text and time.
 */
public class NotificationMessageBody {
	private String sender;
	private String appID;
	private String title;
	private String content;
	private String tickerText;
	private int timestamp;
	/**
	 * A bitmap held in memory and left out of toString.
	 */
	private Bitmap icon;

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTickerText() {
		return tickerText;
	}

	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return "NotificationMessageBody{sender=" + sender + ", appID=" + appID + ", title=" + title + ", content=" + content
				+ ", tickerText=" + tickerText + ", timestamp=" + timestamp + "}";
	}
}
