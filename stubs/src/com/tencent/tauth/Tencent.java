package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK (a sign-in and share service, not served by any registry). QQ is
 * not installed here: a share ends with an error, and a login answers "not signed in" unless a
 * test's own call has given an account; then it completes the sign-in with that account.
 */
public class Tencent {
	/** The account that signs in: open id, access token, name, avatar URL. */
	private static String[] account;
	private final String appId;
	private String openId;
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** For tests: the QQ account that signs in next, or null for none. */
	public static void giveAccount(String openId, String accessToken, String name, String avatar) {
		account = openId == null ? null : new String[] { openId, accessToken, name, avatar };
	}

	/** The given account with that open id, or null. */
	public static String[] account(String openId) {
		return account != null && account[0].equals(openId) ? account : null;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String[] signingIn = account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					if (signingIn == null) {
						listener.onError(new UiError(100030, "not signed in", appId));
					} else {
						listener.onComplete(new JSONObject().put("openid", signingIn[0]).put("access_token", signingIn[1])
								.put("expires_in", "7776000"));
					}
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.toString(), appId));
				}
			}
		});
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * The expiry is dropped here; Tencent's SDK keeps it, so isSessionValid can expire the token.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public QQToken getQQToken() {
		return new QQToken(openId, accessToken);
	}

	/** The QQ app's answer to a login it handled itself; there is no QQ app here. */
	public void handleLoginData(Intent data, IUiListener listener) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not installed", appId));
	}
}
