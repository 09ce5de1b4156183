package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The QQ user's profile in the Tencent stand-in (see com.tencent.tauth.Tencent): the name and
 * avatar of the account the token belongs to.
 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The profile comes from the account given to Tencent for tests, matched by open
				// id.
				String[] account = Tencent.account(token.getOpenId());
				try {
					if (account == null) {
						listener.onError(new UiError(100030, "not signed in", null));
					} else {
						listener.onComplete(new JSONObject().put("nickname", account[2]).put("figureurl_qq_2", account[3]));
					}
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.toString(), null));
				}
			}
		});
	}
}
