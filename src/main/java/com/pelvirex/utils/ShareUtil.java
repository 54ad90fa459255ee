package com.pelvirex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息与会话存储（SharedPreferences "user_info"），值均为字符串，可为 null
 */
public class ShareUtil {

	private static final String SHARE_NAME = "user_info";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	public static String getUserInfo(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void saveUserInfo(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
