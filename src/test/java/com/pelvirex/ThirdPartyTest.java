package com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsCommentsActivity;
import com.pelvirex.activities.NewsDetail2Activity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.R;
import com.pelvirex.activities.SettingActivity;
import com.pelvirex.activities.SettingShareActivity;
import com.pelvirex.activities.wxapi.WXEntryActivity;
import com.pelvirex.bean.News;
import com.pelvirex.utils.MD5Utils;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.DrawerView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QQ, Weibo and WeChat login, account binding and sharing through the SDK stand-ins. */
public class ThirdPartyTest extends AppTest {

	/**
	 * The order matters: share grid items 0 to 5 are expected to reach these platforms in exactly
	 * this order.
	 */
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "WechatMoments", "Wechat", "QQ", "QZone" };

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears every static account, auth code, denial flag and recorded share, so one test's
	 * sign-in cannot leak into the next.
	 */
	@After
	public void signOut() {
		for (String p : PLATFORMS) {
			ShareSDK.setAccount(p, null);
		}
		ShareSDK.shares.clear();
		WXAPIFactory.setAuthCode(null);
		WXAPIFactory.setAuthDenied(false);
		Tencent.setAccount(null, null, null, null);
		Weibo.setAccount(null, null, null, null, null);
	}

	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The news screen that the login opened shows the user in the drawer. */
	private void assertNewsShows(Intent started, String method, String name) throws Exception {
		assertEquals(NewsMainActivity.class.getName(), started.getComponent().getClassName());
		open(started);
		// The drawer's user name is filled in asynchronously, so this polls until the name
		// appears.
		waitFor(() -> name.equals(String.valueOf(DrawerView.tv_user_name.getText())));
		assertEquals("1", ShareUtil.getUserInfo(app, "is_login", "0"));
		assertEquals(method, ShareUtil.getUserInfo(app, "login_method", ""));
	}

	@Test
	public void qqLoginOpensNewsAsThatUser() throws Exception {
		Tencent.setAccount("qq-ann", "安妮", "厦门", "女");
		LoginActivity login = login();
		login.findViewById(R.id.btn_login_qq).performClick();
		// "qq" is the login_method the app stores for this button.
		assertNewsShows(nextStarted(login), "qq", "安妮");
		assertTrue(login.isFinishing());
		assertEquals("qq", server.user("qq-ann").get("type").getAsString());
	}

	@Test
	public void weiboLoginOpensNewsAsThatUser() throws Exception {
		Weibo.setAccount("880008", "微博小李", "福建 福州", "m", "http://127.0.0.1:8080/files/none.png");
		LoginActivity login = login();
		login.findViewById(R.id.btn_login_sina).performClick();
		assertNewsShows(nextStarted(login), "sina", "微博小李");
		assertEquals("880008", ShareUtil.getUserInfo(app, "sina_id", ""));
		// The Weibo SDK's gender "m" reaches the server as "male".
		assertEquals("male", server.user("880008").get("gender").getAsString());
	}

	@Test
	public void wechatLoginGoesThroughWebApiToNews() throws Exception {
		WXAPIFactory.setAuthCode("wx-ivy");
		LoginActivity login = login();
		login.findViewById(R.id.btn_login_wx).performClick();
		// WeChat sign-in goes through WXEntryActivity, which then opens the news screen and
		// finishes itself.
		Intent entry = nextStarted(login);
		assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
		WXEntryActivity wx = open(entry);
		assertNewsShows(nextStarted(wx), "weixin", "ivy");
		assertTrue(wx.isFinishing());
		// A WeChat login also stores text size 15 and dayNight 1.
		assertEquals(15, PreferenceUtils.getPrefInt(app, "size", 0));
		assertEquals(1, PreferenceUtils.getPrefInt(app, "dayNight", 0));
		// The unionid is not known in advance, so it is read back from the stored wx_id to find
		// the server record.
		String unionid = ShareUtil.getUserInfo(app, "wx_id", "");
		assertEquals("福州市", server.user(unionid).get("address").getAsString());
	}

	@Test
	public void cancelledOrDeniedSignInsChangeNothing() throws Exception {
		LoginActivity login = login();
		// After signOut no QQ or Weibo account is set, so both sign-ins cancel with "取消授权".
		login.findViewById(R.id.btn_login_qq).performClick();
		waitFor(() -> ShadowToast.showedToast("取消授权"));
		// Resetting the toasts stops the next waitFor from passing on the QQ toast.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login_sina).performClick();
		waitFor(() -> ShadowToast.showedToast("取消授权"));
		assertNull(shadowOf(login).peekNextStartedActivity());

		login.findViewById(R.id.btn_login_wx).performClick();
		// With no auth code, the WeChat entry screen reports a cancel and starts nothing.
		WXEntryActivity wx = open(nextStarted(login));
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wx).peekNextStartedActivity());
		// A denied authorisation gives "授权失败" instead, and the user stays logged out.
		WXAPIFactory.setAuthDenied(true);
		login.findViewById(R.id.btn_login_wx).performClick();
		open(nextStarted(login));
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", ShareUtil.getUserInfo(app, "is_login", "0"));
	}

	@Test
	public void thirdpartLoginChecksCiphertextAndKeepsKnownUser() throws Exception {
		LoginActivity login = login();
		// The ciphertext is the MD5 of a different id, so the login is refused: an error toast, no
		// user created and no screen started.
		login.handleThirdLogin("qq-bob", "O'Neil", "qq", "福州", "male", MD5Utils.getMD5("qq-forged"));
		toast("系统错误，请稍后重试");
		assertNull(server.user("qq-bob"));
		assertNull(shadowOf(login).peekNextStartedActivity());

		// The MD5 of the id itself is accepted.
		login.handleThirdLogin("qq-bob", "O'Neil", "qq", "福州", "male", MD5Utils.getMD5("qq-bob"));
		nextStarted(login);
		int id = server.user("qq-bob").get("id").getAsInt();
		LoginActivity again = login();
		// A second login with a new name keeps the same account: the server's id still matches and
		// the stored name stays "O'Neil", not "Bobby".
		again.handleThirdLogin("qq-bob", "Bobby", "qq", "福州", "male", MD5Utils.getMD5("qq-bob"));
		nextStarted(again);
		// postSendCookie sends the session from the second login, so getUserInfo answers for that
		// session's user.
		String me = WebUtil.postSendCookie("{'operate':'getUserInfo','resourceItem':'user','version':'1.0'}", app);
		assertEquals(id, JsonParser.parseString(me).getAsJsonObject().getAsJsonObject("result").get("id").getAsInt());
		assertEquals("O'Neil", server.user("qq-bob").get("name").getAsString());
	}

	@Test
	public void bindingScreenBindsWeiboWechatAndQq() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_share).performClick();
		SettingShareActivity share = open(nextStarted(setting));
		// Weibo completes and binds, while the "" account makes WeChat error, so the expected
		// toasts are success, failure, success.
		ShareSDK.setAccount("SinaWeibo", "weibo-ann");
		ShareSDK.setAccount("QZone", "qq-ann");
		ShareSDK.setAccount("Wechat", "");
		share.findViewById(R.id.share_weibo).performClick();
		// Callbacks arrive on worker threads, so each tap waits for its own toast by count before
		// reading the latest text.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_weixin).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.share_qqzone).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}

	private static News news33() {
		// Fetches page 1 of category 4 from the server, whose second entry must be news 33.
		String list = WebUtil.post("{'operate':'getNewsByCategoryId','resourceItem':'news','version':'1.0','newsCategoryId':4,'pageNum':1}");
		News n = new Gson().fromJson(JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("result").get(1), News.class);
		assertEquals(33, n.getId());
		return n;
	}

	/** Opens the screen's share popup and taps grid item i. */
	private PopupWindow share(Activity screen, int i) {
		screen.findViewById(R.id.tool_share).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.news_detail_share_memu);
		// Builds item i's view from the adapter and clicks it with position and id both set to i.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		return popup;
	}

	@Test
	public void commentsScreenSharesOnlyThroughAnInstalledClient() throws Exception {
		ShareSDK.setAccount("SinaWeibo", "reader");
		NewsCommentsActivity comments = open(new Intent(app, NewsCommentsActivity.class).putExtra("news", news33()));
		share(comments, 0);
		// Without the Weibo package installed, sharing only toasts and records nothing.
		assertEquals("请先安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(ShareSDK.shares.isEmpty());
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(app.getPackageManager()).installPackage(weibo);
		share(comments, 0);
		assertEquals(1, ShareSDK.shares.size());
		assertEquals("SinaWeibo", ShareSDK.shares.get(0).platform);
	}

	@Test
	public void articleShareSendsToSixPlatformsAndCopiesLink() throws Exception {
		for (String p : PLATFORMS) {
			ShareSDK.setAccount(p, "reader");
		}
		News n = news33();
		NewsDetail2Activity detail = open(new Intent(app, NewsDetail2Activity.class).putExtra("news", n));
		// Item 6 copies the link instead of sharing, so six shares are recorded, and the popup is
		// only required to be closed after items 0 to 5.
		for (int i = 0; i <= 6; i++) {
			PopupWindow popup = share(detail, i);
			assertFalse(i < 6 && popup.isShowing());
		}
		assertEquals(6, ShareSDK.shares.size());
		for (int i = 0; i < 6; i++) {
			Platform.ShareParams sp = ShareSDK.shares.get(i);
			assertEquals(PLATFORMS[i], sp.platform);
			assertEquals(n.getName(), sp.title);
			// Item 3 (Wechat) carries no url, and item 0 (SinaWeibo) carries no image.
			assertEquals(i == 3 ? null : "http://www.baidu.com", sp.url);
			assertEquals(i == 0 ? null : n.getCover(), sp.imageUrl);
		}
		// A non-null cover keeps the imageUrl checks from passing trivially on null.
		assertNotNull(n.getCover());
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.baidu.com", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void bindingCallbacksFreeTheirThreads() throws Exception {
		SettingShareActivity share = Robolectric.buildActivity(SettingShareActivity.class).setup().get();
		ShareSDK.setAccount("SinaWeibo", "weibo-ann");
		ShareSDK.setAccount("Wechat", "");
		share.findViewById(R.id.share_weibo).performClick();
		share.findViewById(R.id.share_weixin).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// Passes only once no "ShareSDK-" thread remains, meaning each binding callback has
		// returned instead of blocking its worker.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("ShareSDK-")));
	}
}
