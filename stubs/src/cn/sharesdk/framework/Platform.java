package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A sign-in platform of the ShareSDK stand-in (see ShareSDK).
 */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	private final String name;
	private PlatformActionListener listener;
	private PlatformDb account;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** For tests: the account that signs in next (user id, token, name, avatar URL), or null. */
	public void giveAccount(String userId, String token, String userName, String userIcon) {
		account = userId == null ? null : new PlatformDb(userId, token, userName, userIcon);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		signIn(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	public PlatformDb getDb() {
		return account == null ? new PlatformDb(null, null, null, null) : account;
	}

	/**
	 * Empty here, so a given account keeps signing in; in ShareSDK it clears the stored
	 * authorization.
	 */
	public void removeAccount(boolean removeCookie) {
	}

	private void signIn(final int action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account == null) {
					listener.onError(Platform.this, action, new IllegalStateException(name + ": not signed in"));
				} else {
					// res stays empty, unlike ShareSDK's user-profile fields.
					listener.onComplete(Platform.this, action, new HashMap<String, Object>());
				}
			}
		});
	}
}
