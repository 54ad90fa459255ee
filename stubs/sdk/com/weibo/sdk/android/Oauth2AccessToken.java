// Stand-in for the Weibo SDK's Oauth2AccessToken: an access token with its lifetime.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String token;
	private final long expiresAt;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		long seconds;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
	}
}
