// Stand-in for the Weibo SDK's WeiboAPI: the base of the Weibo web API calls, holding the access token.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;

public class WeiboAPI {

	protected final Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
