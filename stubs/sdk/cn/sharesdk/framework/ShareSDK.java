// Stand-in for the ShareSDK share/sign-in framework: hands out platforms that answer with the accounts a test or a run sets here.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

	/** Shares made through a platform with an account, in order (test hook: read or clear it). */
	public static final List<Platform.ShareParams> shares = Collections
			.synchronizedList(new ArrayList<Platform.ShareParams>());

	private static final Map<String, String> accounts = new HashMap<String, String>();

	/** Test hook: signs platform (e.g. "SinaWeibo", "Wechat", "QZone") in as userName; null signs it out (cancelled), "" makes it fail (onError). */
	public static synchronized void setAccount(String platformName, String userName) {
		if (userName == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, userName);
		}
	}

	static synchronized String account(String platformName) {
		return accounts.get(platformName);
	}

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
