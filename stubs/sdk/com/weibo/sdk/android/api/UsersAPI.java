// Stand-in for the Weibo SDK's UsersAPI: reads a Weibo user's profile JSON, answering on a worker thread.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Answers onComplete with the user JSON (idstr, name, location, gender, avatar_large...), or onError. */
	public void show(final long uid, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				String json = accessToken.isSessionValid() ? Weibo.user(uid) : null;
				if (json == null) {
					listener.onError(new WeiboException("user not found: " + uid));
				} else {
					listener.onComplete(json);
				}
			}
		}, "UsersAPI").start();
	}
}
