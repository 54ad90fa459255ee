/*
 * Drives login through the real activities under Robolectric, with the test server on port 8080,
 * and checks what the news screen and the saved user info show afterwards. openLogin reaches the
 * login screen through WelcomeActivity. launchLoggedIn writes the preferences an earlier login
 * leaves and starts from AnimWelcomeActivity. ownAccountWithAvatar builds a second account with
 * WebUtil calls. DrawerView.tv_user_name and NewsMainActivity's user fields are static, so each
 * check reads whatever the most recently opened news screen set. Tests that stop the server start
 * it again in finally, so later steps and tests still find one.
 */
package com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvirex.activities.AnimWelcomeActivity;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.R;
import com.pelvirex.activities.SettingActivity;
import com.pelvirex.activities.WelcomeActivity;
import com.pelvirex.utils.ACache;
import com.pelvirex.utils.Code;
import com.pelvirex.utils.DateUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.DrawerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Logging in, a later start that shows the user (online and offline), logging out. */
public class LoginTest extends AppTest {

	/** This class's own account, with an avatar; the seed account has none. */
	private static final String PHONE = "13906060606", PWD = "606060", NAME = "登录六号";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static LoginActivity openLogin() throws Exception {
		// The login screen is reached by tapping the welcome screen's to-login button, so it opens
		// from the intent the app itself sends.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.btn_welcome_tologin).performClick();
		return open(nextStarted(welcome));
	}

	/** Types the fields and taps Login; the captcha is read as the user reads the image. */
	private static void login(Activity login, String user, String pwd, String captcha) {
		((EditText) login.findViewById(R.id.et_login_username)).setText(user);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		((EditText) login.findViewById(R.id.et_login_check)).setText(captcha);
		login.findViewById(R.id.btn_login).performClick();
		// Idling the main looper runs the tap's posted UI work, so toasts and dialog state can be
		// asserted at once; work done on other threads still needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A later launch (welcome pages already seen) with the given account saved by an earlier login. */
	private static NewsMainActivity launchLoggedIn(String user, String pwd) throws Exception {
		// These five keys are what a system login leaves behind; is_show "1" skips the welcome
		// pages, so AnimWelcomeActivity's next screen is the news screen.
		for (String[] kv : new String[][] {{"is_show", "1"}, {"is_login", "1"}, {"login_method", "system"},
				{"sys_username", user}, {"sys_password", pwd}})
			ShareUtil.saveUserInfo(app(), kv[0], kv[1]);
		return open(nextStarted(Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get()));
	}

	private static String drawerName() {
		// tv_user_name is a static field, so it reads the drawer of the latest news screen built.
		return DrawerView.tv_user_name.getText().toString();
	}

	private static Bitmap titleHead(Activity main) {
		Drawable d = ((ImageView) main.findViewById(R.id.iv_titlebar_userhead)).getDrawable();
		// Returns null for any drawable other than a BitmapDrawable, so a caller can tell a bitmap
		// avatar apart from a non-bitmap placeholder.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Registers the own account and gives it an avatar, as the registration screens do; no session is kept. */
	private static void ownAccountWithAvatar() {
		String user = "'user':{'phone':'" + PHONE + "','password':'" + PWD + "'";
		// Registration is skipped once the server knows this phone, so the helper can run again
		// against the same server and only log in.
		if (server.user(PHONE) == null) {
			// The auth code is taken straight from the server instead of a message, and the regist
			// request below sends the cookie this request saved.
			WebUtil.postSaveCookie("{'operate':'sendAuthcode','resourceItem':'user','version':'1.0','user':{'phone':'" + PHONE + "'}}", app());
			WebUtil.postSendCookie("{'authcode':'" + server.authCode(PHONE) + "','operate':'regist','resourceItem':'user'," + user
					+ ",'college':{'id':1},'joinTime':1409500800000,'major':'数学','eduBackgroud':'本科'},'version':'1.0'}", app());
		}
		// Logs in first, so the upload and the name change below run in this account's session.
		WebUtil.postSaveCookie("{'operate':'login','resourceItem':'user'," + user + "},'version':'1.0'}", app());
		// A blank 16×16 bitmap is uploaded as login6; the icon set next names the same file as
		// login6.png.
		WebUtil.postFile(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), "login6");
		WebUtil.postSendCookie("{'operate':'modifyNameAndIcon','resourceItem':'user','user':{'icon':'login6.png','name':'" + NAME
				+ "'},'version':'1.0'}", app());
		// The cookie is emptied so the app's own start has to log in by itself instead of reusing
		// this session.
		ShareUtil.saveUserInfo(app(), "cookie", "");
	}

	@Test
	public void logInByPhoneWithTheCaptchaShownOpensNewsWithTheUser() throws Exception {
		LoginActivity login = openLogin();
		ImageView image = (ImageView) login.findViewById(R.id.iv_login_check);
		Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Tapping change must swap in a new Bitmap instance, not redraw the one already shown.
		login.findViewById(R.id.btn_login_change).performClick();
		assertNotSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// The captcha text is read from Code's current code, the same text drawn into the image;
		// upper-casing it checks that the comparison ignores case.
		login(login, "13800000000", "123456", Code.getInstance().getCode().toUpperCase());

		NewsMainActivity main = open(nextStarted(login));
		// The login screen finishes itself once it has started the news screen.
		waitFor(login::isFinishing);
		waitFor(() -> "测试用户".equals(drawerName()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_titlebar_userhead).getVisibility());
		assertEquals(View.VISIBLE, DrawerView.tv_user_name.getRootView().findViewById(R.id.ll_profile_login).getVisibility());
		assertEquals("1", ShareUtil.getUserInfo(app(), "is_login", "0"));
	}

	@Test
	public void loginRulesCaptchaUnreadableReplyWrongPasswordAndEmail() throws Exception {
		LoginActivity login = openLogin();
		View user = login.findViewById(R.id.rl_login_username), pwd = login.findViewById(R.id.rl_login_pwd);

		// A captcha of "0000" is rejected before any request, and the progress dialog is not left
		// showing.
		login(login, "13800000000", "123456", "0000");
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the server down the login request fails; the app must show its system-error toast
		// and close the dialog.
		server.stop();
		try {
			login(login, "13800000000", "123456", Code.getInstance().getCode());
			toast("系统错误，请稍后重试");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restarted on the same port in finally, so a failed assert here still leaves a server
			// for the steps below.
			server = StandInServer.start(8080);
		}

		// A wrong password marks both field rows with the error background; tapping the username
		// field sets its row back to transparent, and is_login stays "0".
		login(login, "13800000000", "wrong1", Code.getInstance().getCode());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.login_et_error, shadowOf(user.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.login_et_error, shadowOf(pwd.getBackground()).getCreatedFromResId());
		login.findViewById(R.id.et_login_username).performClick();
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) user.getBackground()).getColor());
		assertEquals("0", ShareUtil.getUserInfo(app(), "is_login", "0"));

		// A username with an @ still logs in and reaches the news screen, and it is saved as
		// sys_username unchanged.
		login(login, "test@example.com", "123456", Code.getInstance().getCode());
		assertEquals(NewsMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("test@example.com", ShareUtil.getUserInfo(app(), "sys_username", ""));
	}

	@Test
	public void laterStartLogsInAgainAndOfflineStartShowsTheSavedUser() throws Exception {
		ownAccountWithAvatar();
		NewsMainActivity main = launchLoggedIn(PHONE, PWD);
		waitFor(() -> NAME.equals(drawerName()));
		// The avatar bitmap is kept in the static user_head_btm, and the title bar shows that same
		// instance.
		assertNotNull(NewsMainActivity.user_head_btm);
		assertSame(NewsMainActivity.user_head_btm, titleHead(main));
		assertEquals(NAME, ShareUtil.getUserInfo(app(), "user_name", ""));

		// A disconnected Wi-Fi network is made the active one, so this later launch cannot reach
		// the server; it must toast and fall back on the saved name and avatar.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		NewsMainActivity offline = launchLoggedIn(PHONE, PWD);
		assertTrue(ShadowToast.showedToast("网络未连接，请检查网络设置"));
		assertEquals(NAME, drawerName());
		assertNotNull(titleHead(offline));
		// The year comes from the join time sent at registration, still held by the static user
		// although this launch had no network.
		assertEquals("2014", DateUtils.getYearFromTime(NewsMainActivity.user.getJoinTime()));
	}

	@Test
	public void logoutInSettingsReturnsToLoginAndCountsAsLoggedOut() throws Exception {
		NewsMainActivity main = launchLoggedIn("13800000000", "123456");
		waitFor(() -> "测试用户".equals(drawerName()));
		// Opens the drawer from the title-bar avatar, then taps its settings icon.
		main.findViewById(R.id.iv_titlebar_userhead).performClick();
		DrawerView.tv_user_name.getRootView().findViewById(R.id.profile_setting_iv).performClick();
		SettingActivity setting = open(nextStarted(main));
		setting.findViewById(R.id.setting_user_cancellation).performClick();

		// Logout starts the login screen, finishes both the settings and the news screens, and
		// sets is_login to "0"; the default of "1" makes a missing key fail.
		assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals("0", ShareUtil.getUserInfo(app(), "is_login", "1"));
		// A fresh launch after logout shows the logged-out drawer, while the title-bar avatar
		// stays visible.
		NewsMainActivity again = open(nextStarted(Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get()));
		assertEquals("您还未登录", drawerName());
		assertEquals(View.VISIBLE, DrawerView.tv_user_name.getRootView().findViewById(R.id.ll_profile_unlogin).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_titlebar_userhead).getVisibility());
	}

	@Test
	public void unreadableCategoryReplyAfterLoginClosesTheProgress() throws Exception {
		// An unreadable category reply is cached under newsCategory, so the step that follows a
		// successful login reads it.
		ACache.get(app()).put("newsCategory", "<html>", 60);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "13800000000", "123456", Code.getInstance().getCode());
		waitFor(() -> ShadowToast.showedToast("服务器连接失败") && !ShadowDialog.getLatestDialog().isShowing());
		// No screen is started, so the user stays on the login screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
