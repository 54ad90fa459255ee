// Stand-in for the WeChat SDK's WXAPIFactory: an IWXAPI whose sign-in answers with the code a test or a run sets here, through <package>.wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "wxapi_errCode";
	private static final String EXTRA_CODE = "wxapi_code";

	private static String authCode;
	private static boolean authDenied;

	/** Test hook: the code a sign-in answers with; null means the user cancels. */
	public static synchronized void setAuthCode(String code) {
		authCode = code;
	}

	/** Test hook: when true a sign-in is denied (ERR_AUTH_DENIED). */
	public static synchronized void setAuthDenied(boolean denied) {
		authDenied = denied;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		final Context app = context.getApplicationContext();
		return new IWXAPI() {

			public boolean registerApp(String id) {
				return true;
			}

			/** A sign-in request is answered by starting the app's WXEntryActivity with the response. */
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				int err;
				String code = null;
				synchronized (WXAPIFactory.class) {
					if (authDenied) {
						err = BaseResp.ErrCode.ERR_AUTH_DENIED;
					} else if (authCode == null) {
						err = BaseResp.ErrCode.ERR_USER_CANCEL;
					} else {
						err = BaseResp.ErrCode.ERR_OK;
						code = authCode;
					}
				}
				String pkg = app.getPackageName();
				Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_ERR_CODE, err).putExtra(EXTRA_CODE, code);
				app.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
