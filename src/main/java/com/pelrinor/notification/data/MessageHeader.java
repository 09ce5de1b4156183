/*
 * A write-only holder of a message's header fields. The only way to read them back here is
 * toString, which prints all four fields, including msgId as 0 when it was never set.
 */
package com.pelrinor.notification.data;

/**
 * A forwarded message's header: its kind, id and action.
 */
public class MessageHeader {
	private String category;
	private String subType;
	private int msgId;
	private String action;

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "MessageHeader{category=" + category + ", subType=" + subType + ", msgId=" + msgId + ", action=" + action + "}";
	}
}
