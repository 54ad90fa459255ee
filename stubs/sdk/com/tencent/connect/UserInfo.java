// Stand-in for the QQ SDK's UserInfo: reads the signed-in QQ user's profile, answering on the UI thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** Answers onComplete with {openid, nickname, figureurl_qq_1, figureurl_qq_2, city, gender}, or onError without a sign-in. */
	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (token == null) {
					listener.onError(new UiError("not signed in"));
				} else {
					listener.onComplete(token.userInfo);
				}
			}
		});
	}
}
