/*
 * Holds one signed-in account's four values, set once when made.
 */
package cn.sharesdk.framework;

/**
 * The signed-in account of a ShareSDK stand-in platform (see ShareSDK).
 */
public class PlatformDb {
	private final String userId;
	private final String token;
	private final String userName;
	private final String userIcon;

	PlatformDb(String userId, String token, String userName, String userIcon) {
		this.userId = userId;
		this.token = token;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
