package com.pelvirex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 判断网络是否可用
 */
public class JudgeInternet {

	/**
	 * True when a network is connected; otherwise tells the user itself, since several callers
	 * ignore the result. type: 1 for actions, 3 on the welcome screen; both only need the message.
	 */
	public static boolean isNetActive(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}
}
