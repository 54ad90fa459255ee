// Stand-in for the QQ SDK's Tencent entry point: signs in with the QQ account a test or a run sets here, answering on the UI thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static JSONObject account;

	private QQToken token;

	/**
	 * Test hook: the QQ account that signs in (gender "男" or "女"); a null openid means the user
	 * cancels.
	 */
	public static synchronized void setAccount(String openid, String nickname, String city, String gender) {
		if (openid == null) {
			account = null;
			return;
		}
		try {
			String head = "http://127.0.0.1:8080/files/qq/" + openid;
			account = new JSONObject().put("openid", openid).put("nickname", nickname)
					.put("figureurl_qq_1", head + "/40").put("figureurl_qq_2", head + "/100")
					.put("city", city).put("gender", gender);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Answers onComplete with {openid, access_token, expires_in, pay_token}, or onCancel. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject user;
		synchronized (Tencent.class) {
			user = account;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (user == null) {
					listener.onCancel();
					return;
				}
				try {
					String openid = user.getString("openid");
					token = new QQToken(user);
					listener.onComplete(new JSONObject().put("openid", openid)
							.put("access_token", "qq-token-" + openid).put("expires_in", "7776000")
							.put("pay_token", "qq-pay-" + openid));
				} catch (JSONException e) {
					listener.onError(new UiError(e.getMessage()));
				}
			}
		});
	}

	/** The token of the last sign-in, null before one. */
	public QQToken getQQToken() {
		return token;
	}
}
