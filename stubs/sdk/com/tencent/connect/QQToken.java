// Stand-in for the QQ SDK's sign-in token: carries the signed-in account's profile.
package com.tencent.connect;

import org.json.JSONObject;

public class QQToken {

	final JSONObject userInfo;

	public QQToken(JSONObject userInfo) {
		this.userInfo = userInfo;
	}
}
