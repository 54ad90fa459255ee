// Stand-in for a ShareSDK platform (Weibo, WeChat, QQ...): authorizes or shares with the account set on ShareSDK, answering on a worker thread without a Looper.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	/** What is shared; share() records it in ShareSDK.shares with the platform name. */
	public static class ShareParams {
		public String platform;
		public String title;
		public String url;
		public String imageUrl;
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in with the platform's account, or cancels when none is set. */
	public void authorize() {
		answer(ACTION_AUTHORIZING);
	}

	/** Records the share when the platform has an account, or cancels when none is set. */
	public void share(ShareParams params) {
		String user = ShareSDK.account(name);
		if (user != null && !user.isEmpty()) {
			params.platform = name;
			ShareSDK.shares.add(params);
		}
		answer(ACTION_SHARE);
	}

	/**
	 * The listener runs on a daemon thread of its own, as the service answers from a worker
	 * thread; a listener that blocks it (Looper.loop()) holds up nothing else.
	 */
	private void answer(final int action) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		final String user = ShareSDK.account(name);
		Thread worker = new Thread(new Runnable() {
			public void run() {
				if (user == null) {
					l.onCancel(Platform.this, action);
				} else if (user.isEmpty()) {
					l.onError(Platform.this, action, new Throwable("service refused " + name));
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("nickname", user);
					l.onComplete(Platform.this, action, res);
				}
			}
		}, "ShareSDK-" + name);
		worker.setDaemon(true);
		worker.start();
	}
}
