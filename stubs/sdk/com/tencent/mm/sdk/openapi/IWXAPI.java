// Stand-in for the WeChat SDK's IWXAPI: registers the app, sends requests to WeChat and hands WeChat's answers to a handler.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Hands a response carried by the intent to the handler; false when the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
