// Stand-in for the WeChat SDK's SendAuth: the sign-in request and its answer carrying the authorization code.
package com.tencent.mm.sdk.openapi;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
	}

	public static class Resp extends BaseResp {
		/** Authorization code, traded for a token through the WeChat web API (null unless ERR_OK). */
		public String code;
	}
}
