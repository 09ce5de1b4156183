package com.tencent.connect.auth;

/**
 * The signed-in QQ account's token in the Tencent stand-in (see com.tencent.tauth.Tencent).
 */
public class QQToken {
	private final String openId;
	private final String accessToken;

	public QQToken(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
