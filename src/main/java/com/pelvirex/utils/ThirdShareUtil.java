package com.pelvirex.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.pelvirex.activities.LoginActivity;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 第三方登录、绑定与分享
 */
public class ThirdShareUtil {

	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String SINA_REDIRECT_URL = "http://www.baidu.com";

	/** 微信登录：授权结果由微信回到 wxapi.WXEntryActivity */
	public static void WXLogin(Activity activity) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		api.sendReq(req);
	}

	/** QQ登录：授权后取用户信息，交给 LoginActivity.handleThirdLogin（回调在UI线程） */
	public static void QQLogin(final Activity activity) {
		final Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
		tencent.login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				final String qq_id;
				try {
					qq_id = new JSONObject(response.toString()).getString("openid");
				} catch (Exception e) {
					toast(activity, "授权失败");
					return;
				}
				new UserInfo(activity, tencent.getQQToken()).getUserInfo(new IUiListener() {
					@Override
					public void onComplete(Object info) {
						try {
							JSONObject obj = new JSONObject(info.toString());
							String qq_name = obj.getString("nickname");
							String qq_head_big = obj.getString("figureurl_qq_2");
							String qq_city = obj.getString("city");
							String qq_gender = "男".equals(obj.getString("gender")) ? "male" : "female";
							ShareUtil.saveUserInfo(activity, "qq_name", qq_name);
							ShareUtil.saveUserInfo(activity, "qq_head_big", qq_head_big);
							ShareUtil.saveUserInfo(activity, "qq_id", qq_id);
							((LoginActivity) activity).handleThirdLogin(qq_id, qq_name, "qq", qq_city,
									qq_gender, MD5Utils.getMD5(qq_id));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(UiError e) {
						toast(activity, "获取用户信息失败");
					}

					@Override
					public void onCancel() {
						toast(activity, "取消获取用户信息");
					}
				});
			}

			@Override
			public void onError(UiError e) {
				toast(activity, "授权失败");
			}

			@Override
			public void onCancel() {
				toast(activity, "取消授权");
			}
		});
	}

	/** 新浪微博登录：授权后取用户JSON，交给 LoginActivity.toHandleSinaJSON */
	public static void SinaLogin(final Activity activity) {
		Weibo.getInstance(SINA_APP_KEY, SINA_REDIRECT_URL).authorize(activity, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"),
						values.getString("expires_in"));
				new UsersAPI(token).show(Long.parseLong(values.getString("uid")), new RequestListener() {
					@Override
					public void onComplete(String userJson) {
						((LoginActivity) activity).toHandleSinaJSON(userJson);
					}

					@Override
					public void onError(WeiboException e) {
						toast(activity, "获取用户信息失败");
					}

					@Override
					public void onIOException(IOException e) {
						toast(activity, "获取用户信息失败");
					}
				});
			}

			@Override
			public void onError(WeiboDialogError e) {
				toast(activity, "授权失败");
			}

			@Override
			public void onCancel() {
				toast(activity, "取消授权");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				toast(activity, "授权异常");
			}
		});
	}

	public static void WXBind(Activity activity) {
		bind(activity, "Wechat");
	}

	public static void QQBind(Activity activity) {
		bind(activity, "QZone");
	}

	public static void SinaBind(Activity activity) {
		bind(activity, "SinaWeibo");
	}

	public static void shareSina(Activity activity, String title, String url) {
		share(activity, "SinaWeibo", title, url, null);
	}

	public static void shareTCWeiBo(Activity activity, String title, String url, String imageUrl) {
		share(activity, "TencentWeibo", title, url, imageUrl);
	}

	public static void shareWXMonments(Activity activity, String title, String url, String imageUrl) {
		share(activity, "WechatMoments", title, url, imageUrl);
	}

	public static void shareWXFriend(Activity activity, String title, String imageUrl) {
		share(activity, "Wechat", title, null, imageUrl);
	}

	public static void shareQQFriend(Activity activity, String title, String url, String imageUrl) {
		share(activity, "QQ", title, url, imageUrl);
	}

	public static void shareQQZone(Activity activity, String title, String url, String imageUrl) {
		share(activity, "QZone", title, url, imageUrl);
	}

	/** 复制链接到剪贴板 */
	public static void shareCopy(Activity activity, String text) {
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("link", text));
		Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	// 授权绑定，结果由 BindPlatformActionListener 提示
	private static void bind(Activity activity, String platformName) {
		Platform platform = ShareSDK.getPlatform(activity, platformName);
		platform.setPlatformActionListener(new BindPlatformActionListener(activity));
		platform.authorize();
	}

	private static void share(Activity activity, String platformName, String title, String url, String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.title = title;
		sp.url = url;
		sp.imageUrl = imageUrl;
		ShareSDK.getPlatform(activity, platformName).share(sp);
	}

	private static void toast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
