// Stand-in for ShareSDK's WeChat callback activity base: a plain Activity with the two WeChat message hooks left for subclasses.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

	/** WeChat asks the app for a message; nothing by default. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat shows the app a message; nothing by default. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
