/*
 * Loads a list response as a raw JSON string, from ACache when possible and from
 * WebUtil.postSendCookie otherwise, and checks whether the active network is WiFi. Fresh responses
 * are cached under the caller's key for 864000 seconds, which is 10 days.
 */
package com.pelvirex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Type;

public class Constants {

	/**
	 * 公共列表加载方法，优先读取缓存
	 * 
	 * @param context
	 * @param path
	 *            传入解析列表的地址
	 * @param key
	 *            缓存的键名
	 * @param t
	 *            列表数据的类型
	 * @param isrefresh
	 *            是否刷新的标记，0表示不刷新，其他值表示刷新
	 * @return
	 */
	public static String getList(Context context, String path,
			String key, Type t, int isrefresh) {
		// Returns the raw JSON string.
		ACache mCache = ACache.get(context);
		String value = mCache.getAsString(key);
		String value_latest = "";
		// With isrefresh 0, the cached value is reused unless it is missing, empty, "[]" or a
		// success response with an empty result array; those cases fetch again.
		if (isrefresh == 0) { // 不刷新
			if (value != null && !value.equals("") && !value.equals("[]")) { // 判断是否存入了特定key的缓存,判断是否有值
				if (value.equals("{\"code\":200,\"msg\":\"success\",\"result\":[]}")) { // 缓存的结果列表为空时重新加载
					value = WebUtil.postSendCookie(path, context);
					// A "{}" response is returned without being cached, so the next call fetches
					// again.
					if (value.equals("{}")) { // 返回值为{}
						return value;
					}
					mCache.put(key, value, 864000);
					Log.i("test", key + "缓存为空,开始存入！");
					Log.i("test", "存入value=====" + value);
				} else {
					Log.i("test", key + "缓存不为空！");
					Log.i("test", "缓存value=====" + value);
				}
			} else { // 缓存没有值时要加载的值
				Log.i("test", "path=========" + path);
				value = WebUtil.postSendCookie(path, context);
				if (value.equals("{}")) { // 返回值为{}
					return value;
				}
				mCache.put(key, value, 864000);
				Log.i("test", key + "缓存为空,开始存入！");
				Log.i("test", "存入value=====" + value);
			}
		} else { // 刷新
			value_latest = WebUtil.postSendCookie(path, context);
			// Together these checks require a non-null response of at least 3 characters, which
			// already rules out "{}".
			if (value_latest != null && !(value_latest != null && value_latest.length() < 3) && !(value_latest != null && value_latest.equals("{}"))) { // 返回值不为空且不为{}
				Log.i("test", value_latest);
				// clear empties the whole cache, not only this key.
				mCache.clear(); // 清空缓存
				mCache.put(key, value_latest, 864000); // 设定过期时间为10天
				return value_latest;
			} else { // 返回值为空或者为"{}"
				// A null, short or "{}" response is returned as it is, and the old cache entry
				// stays.
				return value_latest;
			}
		}
		return value;
	}
	
	/**
	 * 判断当前是否连接了WIFI网络
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// Returns true only for an active WiFi network; no connection or any other network type
		// gives false.
		if (info == null) {
			Log.i("test", "网络未连接！");
			return false;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			Log.i("test", "当前网络为WIFI！"); // WIFI网络
			return true;
		}
		Log.i("test","当前网络为其他网络！"); // 其他网络
		return false;
	}
	
}
