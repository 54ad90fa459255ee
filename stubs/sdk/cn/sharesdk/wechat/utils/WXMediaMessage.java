// Stand-in for ShareSDK's WeChat media message: only the attached media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public Object mediaObject;
}
