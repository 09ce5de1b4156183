/*
 * Pairs a header with a notification body; the header can only be set, while the body can also be
 * read back.
 */
package com.pelrinor.notification.data;

/**
 * A forwarded message: its header and its body.
 */
public class MessageObj {
	private MessageHeader dataHeader;
	private NotificationMessageBody dataBody;

	public void setDataHeader(MessageHeader dataHeader) {
		this.dataHeader = dataHeader;
	}

	public NotificationMessageBody getDataBody() {
		return dataBody;
	}

	public void setDataBody(NotificationMessageBody dataBody) {
		this.dataBody = dataBody;
	}
}
