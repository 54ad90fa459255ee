// Stand-in for the Weibo SDK's Weibo entry point: signs in with the Weibo account a test or a run sets here, answering on the UI thread.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	private static JSONObject account;

	/**
	 * Test hook: the Weibo account that signs in (uid numeric, gender "m" or "f"); a null uid means
	 * the user cancels.
	 */
	public static synchronized void setAccount(String uid, String name, String location, String gender,
			String avatarLarge) {
		if (uid == null) {
			account = null;
			return;
		}
		try {
			account = new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid).put("name", name)
					.put("location", location).put("gender", gender).put("avatar_large", avatarLarge);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The user JSON of the set account when its uid is asked for, else null (read by UsersAPI). */
	public static synchronized String user(long uid) {
		return account != null && account.optLong("id") == uid ? account.toString() : null;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	/** Answers onComplete with {access_token, expires_in, uid, remind_in}, or onCancel. */
	public void authorize(Context context, final WeiboAuthListener listener) {
		final String uid;
		synchronized (Weibo.class) {
			uid = account == null ? null : account.optString("idstr");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (uid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", "weibo-token-" + uid);
				values.putString("expires_in", "86400");
				values.putString("uid", uid);
				values.putString("remind_in", "86400");
				listener.onComplete(values);
			}
		});
	}
}
