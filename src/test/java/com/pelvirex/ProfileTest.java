/*
 * Drives the profile, user-info, my-comments, feedback and settings screens under Robolectric
 * against the test server held in server, as account ACC wherever a login is needed. Most tests
 * begin with loggedIn, which stores the login preferences and lets the launcher reach the news
 * screen. They then open a screen through the drawer with fromDrawer, tap its views, and check
 * toasts, view text, preferences and the server's user and feedback records. Background work is
 * awaited with waitFor and, for the pull-to-refresh list, by advancing the main looper. Saved user
 * info, ACache entries and server records carry over from step to step, so the order of steps in a
 * test matters.
 */
package com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvirex.activities.AnimWelcomeActivity;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.ProfileActivity;
import com.pelvirex.activities.ProfileCollectionActivity;
import com.pelvirex.activities.ProfileCommentsActivity;
import com.pelvirex.activities.ProfileFeedbackActivity;
import com.pelvirex.activities.R;
import com.pelvirex.activities.SettingAboutActivity;
import com.pelvirex.activities.SettingActivity;
import com.pelvirex.activities.SettingUserInfoActivity;
import com.pelvirex.bean.Comments;
import com.pelvirex.utils.ACache;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.DrawerView;
import com.pelvirex.view.PullToRefreshView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile, user info, my comments, feedback and settings, as the seed user 13800000009. */
public class ProfileTest extends AppTest {

	/**
	 * Account of the seeded server user; loggedIn stores it as sys_username and every server.user
	 * lookup in these tests reads it back.
	 */
	private static final String ACC = "13800000009";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves what LoginActivity saves on success and starts from the launcher; the news screen logs in. */
	private static NewsMainActivity loggedIn() throws Exception {
		// Flat key/value pairs read two at a time by the loop below: i = 0 saves is_show = 1, i =
		// 2 saves is_login = 1, and so on up to i = 8 for sys_password.
		String[] kv = {"is_show", "1", "is_login", "1", "login_method", "system", "sys_username", ACC, "sys_password", "123456"};
		for (int i = 0; i < kv.length; i += 2) ShareUtil.saveUserInfo(app(), kv[i], kv[i + 1]);
		// The welcome screen is built and the intent it starts is opened as the news screen, which
		// performs the login from the saved values.
		NewsMainActivity main = open(nextStarted(Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get()));
		// The drawer's user-name view is static, so it can be polled from here; a non-empty name
		// is taken as the sign that the login has finished.
		waitFor(() -> DrawerView.tv_user_name.getText().length() > 0);
		return main;
	}

	/** Opens the drawer with the title bar's head and taps one of its rows. */
	private static Intent fromDrawer(NewsMainActivity main, int row) {
		// Both views are looked up on main, so the drawer rows must be in the news screen's view
		// tree for the second click to find its row.
		main.findViewById(R.id.iv_titlebar_userhead).performClick();
		main.findViewById(row).performClick();
		// Returns the intent the row started, for the caller to open or inspect.
		return nextStarted(main);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * String.valueOf turns a missing toast into "null" instead of throwing, so the waitFor lambdas
	 * can call equals before any toast has appeared.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Gives null when the view has no drawable or a non-bitmap one (instanceof is false for null),
	 * so callers check it before calling getWidth.
	 */
	private static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/**
	 * Posts with the cookie saved at login, so the operation runs as the logged-in account.
	 */
	private static String send(String json) {
		return WebUtil.postSendCookie(json, app());
	}

	@Test
	public void profileShowsUserAndOpensItsScreens() throws Exception {
		loggedIn();
		// Uploads a 30x20 bitmap and takes the stored file name from the "result" field of the
		// reply.
		String icon = new JSONObject(WebUtil.postFile(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "profile9")).getString("result");
		// Makes that file the account's icon, with an empty name in the same request.
		send("{'operate':'modifyNameAndIcon','resourceItem':'user','user':{'icon':'" + icon + "','name':''},'version':'1.0'}");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		ImageView head = (ImageView) profile.findViewById(R.id.profile_user_img);
		// The head loads in the background; a width of 30 ties the shown bitmap to the 30x20
		// upload.
		waitFor(() -> shown(head) != null && shown(head).getWidth() == 30);
		// Compares with the server's current name rather than a literal.
		assertEquals(server.user(ACC).get("name").getAsString(), text(profile, R.id.tv_profile_user_name));

		// Each tap below is checked through the intent it starts; only the user-info screen is
		// actually opened and inspected.
		profile.findViewById(R.id.profile_userinfo).performClick();
		SettingUserInfoActivity info = open(nextStarted(profile));
		assertEquals(server.user(ACC).get("name").getAsString(), text(info, R.id.et_userinfo_name));
		assertEquals(30, shown((ImageView) info.findViewById(R.id.iv_userinfo_head)).getWidth());
		profile.findViewById(R.id.profile_collection).performClick();
		assertEquals(ProfileCollectionActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
		profile.findViewById(R.id.tv_titlebar_right).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted(profile).getComponent().getClassName());

		// With is_login set to "0", a freshly built profile screen must show the logged-out state:
		// unlogged block visible, logged-in block INVISIBLE, and a button leading to
		// LoginActivity.
		ShareUtil.saveUserInfo(app(), "is_login", "0");
		profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals("您还未登录", text(profile, R.id.tv_profile_user_name));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_profile_unlogin).getVisibility());
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.ll_profile_login).getVisibility());
		profile.findViewById(R.id.btn_profile_tologin).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
	}

	@Test
	public void userInfoSavesNewNicknameAndAvatar() throws Exception {
		NewsMainActivity main = loggedIn();
		SettingUserInfoActivity info = open(fromDrawer(main, R.id.profile_userinfo_layout));
		// The account and the school details come from the seeded user on the server; this test
		// sets none of them.
		assertEquals(ACC, text(info, R.id.tv_userinfo_username));
		assertEquals("福建省", text(info, R.id.tv_userinfo_city));
		assertEquals("厦门大学", text(info, R.id.tv_userinfo_school));
		assertEquals("2012", text(info, R.id.tv_userinfo_year));
		assertEquals("硕士", text(info, R.id.tv_userinfo_edu));
		assertEquals("新闻学", text(info, R.id.tv_userinfo_pro));

		// The head opens a dialog whose "take" row starts the camera request that receiveResult
		// answers below.
		info.findViewById(R.id.profile_userinfo_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_regist_info_take).performClick();
		// External storage is reported mounted before the camera result is delivered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Camera result OK with no data; the screen answers by starting the system crop action
		// checked next.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop hands back a 200x200 bitmap in the "data" extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		((EditText) info.findViewById(R.id.et_userinfo_name)).setText("新昵称九");
		info.findViewById(R.id.profile_userinfo_save).performClick();
		// Saving finishes the screen after the server call; the toast is read only after that.
		waitFor(info::isFinishing);
		assertEquals("设置成功", toast());
		threadsEnd(SettingUserInfoActivity.class);

		JsonObject user = server.user(ACC);
		assertEquals("新昵称九", user.get("name").getAsString());
		// The icon is stored under a new name: 32 lowercase hex characters plus ".png".
		assertTrue(user.get("icon").getAsString().matches("[0-9a-f]{32}\\.png"));
		// The still-open news screen's static drawer and title-bar views must show the new name
		// and the 200-pixel-wide avatar.
		assertEquals("新昵称九", DrawerView.tv_user_name.getText().toString());
		assertEquals(200, shown(DrawerView.iv_userhead).getWidth());
		assertEquals(200, shown(NewsMainActivity.iv_user_head).getWidth());
	}

	@Test
	public void nicknameMustBeGivenAndLegal() throws Exception {
		SettingUserInfoActivity info = open(fromDrawer(loggedIn(), R.id.profile_userinfo_layout));
		EditText name = (EditText) info.findViewById(R.id.et_userinfo_name);
		// Three spaces count as no nickname.
		name.setText("   ");
		info.findViewById(R.id.profile_userinfo_save).performClick();
		assertEquals("您未填写昵称", toast());
		// An apostrophe is rejected as an illegal character, and the screen stays open.
		name.setText("it's");
		info.findViewById(R.id.profile_userinfo_save).performClick();
		assertEquals("您的昵称含有非法字符", toast());
		assertFalse(info.isFinishing());
		// A legal name finishes the screen and reaches the server.
		name.setText("新昵称八");
		info.findViewById(R.id.profile_userinfo_save).performClick();
		waitFor(info::isFinishing);
		assertEquals("新昵称八", server.user(ACC).get("name").getAsString());
	}

	/** A finger pulling the list down (dy > 0) or up (dy < 0), then the refresh's own delay. */
	private static void pull(PullToRefreshView v, float dy) {
		// The same uptime serves as down time and event time for all four events.
		long t = SystemClock.uptimeMillis();
		// Y positions start at 400: for dy = -600 they are 400, 340, -200, -200, so a small first
		// move is followed by the full drag, and the finger lifts where the drag ended.
		float[] ys = {400, 400 + dy / 10, 400 + dy, 400 + dy};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// x stays at 100; each event is dispatched straight to the refresh view.
		for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
	}

	/** A second passes, as the screen once waited for its worker: the rows must come from the worker's own post. */
	private static void afterRefresh() {
		// Advances the main looper's clock by 1000 ms, running every post that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void myCommentsPageAndRefresh() throws Exception {
		NewsMainActivity main = loggedIn();
		// Posts 12 comments as ACC; newsId cycles 36, 37, 35 through 35 + i % 3, and the numbered
		// contents let the order be checked.
		for (int i = 1; i <= 12; i++) {
			send("{'operate':'addNewsComment','resourceItem':'comment','version':'1.0','newsId':" + (35 + i % 3) + ",'content':'评论" + i + "'}");
		}
		ProfileCommentsActivity mine = open(fromDrawer(main, R.id.profile_message_layout));
		ListView list = (ListView) mine.findViewById(R.id.comments_list);
		waitFor(() -> list.getAdapter() != null);
		// The first page holds 10 rows, newest first, so row 0 is the twelfth comment.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("评论12", ((Comments) list.getAdapter().getItem(0)).getContent());

		PullToRefreshView pull = (PullToRefreshView) mine.findViewById(R.id.commentsList_pull_refresh_view);
		// Selecting the last row and idling puts the list at its bottom, so the upward pull loads
		// the next page.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pull, -600);
		afterRefresh();
		// The next page adds the remaining 2 rows, giving 12 with the oldest last.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("评论1", ((Comments) list.getAdapter().getItem(11)).getContent());
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		// A further upward pull at the end finds no more rows and shows the all-loaded toast.
		pull(pull, -600);
		afterRefresh();
		waitFor(() -> "数据加载完毕！".equals(toast()));

		// One more comment, making 13 on the server.
		send("{'operate':'addNewsComment','resourceItem':'comment','version':'1.0','newsId':35,'content':'最新评论'}");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A downward pull at the top reloads only the first page: newest comment first, count back
		// to 10.
		pull(pull, 600);
		afterRefresh();
		waitFor(() -> "最新评论".equals(((Comments) list.getAdapter().getItem(0)).getContent()));
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// Pulling up then appends the rest: 10 + 3 = 13, the oldest at row 12.
		pull(pull, -600);
		afterRefresh();
		waitFor(() -> list.getAdapter().getCount() > 10);
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("评论1", ((Comments) list.getAdapter().getItem(12)).getContent());

		// The cookie is kept so it can be restored after the failed load.
		String cookie = ShareUtil.getUserInfo(app(), "cookie", "");
		// With the cookie blanked and ACache cleared before reopening, the screen's first load
		// must end in the connection-failed toast.
		ShareUtil.saveUserInfo(app(), "cookie", "");
		ACache.get(app()).clear();
		ProfileCommentsActivity failed = open(fromDrawer(main, R.id.profile_message_layout));
		waitFor(() -> "服务器连接失败".equals(toast()));
		// Cookie restored; the downward pull on the failed screen must then fill the list, newest
		// first.
		ShareUtil.saveUserInfo(app(), "cookie", cookie);
		ListView none = (ListView) failed.findViewById(R.id.comments_list);
		pull((PullToRefreshView) failed.findViewById(R.id.commentsList_pull_refresh_view), 600);
		afterRefresh();
		waitFor(() -> none.getAdapter() != null);
		assertEquals("最新评论", ((Comments) none.getAdapter().getItem(0)).getContent());
		threadsEnd(ProfileCommentsActivity.class);
	}

	@Test
	public void feedbackIsCheckedAndSent() throws Exception {
		// Settings is opened from the drawer, and feedback from settings.
		SettingActivity setting = open(fromDrawer(loggedIn(), R.id.profile_setting_iv));
		setting.findViewById(R.id.setting_feedback).performClick();
		ProfileFeedbackActivity feedback = open(nextStarted(setting));
		// An empty submission gives the empty-content toast.
		feedback.findViewById(R.id.iv_titlebar_right).performClick();
		assertEquals("反馈内容不能为空！", toast());
		((EditText) feedback.findViewById(R.id.feedback_opinion_content)).setText("希望增加\"夜读\"栏目");
		// Content with double quotes goes out in the request and must come back unchanged in the
		// server's record.
		feedback.findViewById(R.id.iv_titlebar_right).performClick();
		waitFor(() -> "反馈成功！".equals(toast()));
		threadsEnd(ProfileFeedbackActivity.class);
		// A record must match the content, type "test" and the user's numeric id; anyMatch allows
		// other feedback rows.
		int id = server.user(ACC).get("id").getAsInt();
		assertTrue(server.feedback().stream().anyMatch(f -> f.get("content").getAsString().equals("希望增加\"夜读\"栏目")
				&& f.get("type").getAsString().equals("test") && f.get("userId").getAsInt() == id));
	}

	@Test
	public void settingsSwitchSizeVersionAndAbout() throws Exception {
		SettingActivity setting = open(fromDrawer(loggedIn(), R.id.profile_setting_iv));
		// Reads 0 when the preference has never been set.
		int before = PreferenceUtils.getPrefInt(setting, "wifiImg", 0);
		ImageView wifi = (ImageView) setting.findViewById(R.id.setting_switch_wifiimg);
		wifi.performClick();
		// 1 - before flips 0 to 1 and 1 to 0.
		assertEquals(1 - before, PreferenceUtils.getPrefInt(setting, "wifiImg", 0));
		// Expected background: switch_on when before was 1 (new value 0), switch_off when before
		// was 0 (new value 1).
		assertEquals(before == 1 ? R.drawable.switch_on : R.drawable.switch_off, shadowOf(wifi.getBackground()).getCreatedFromResId());
		// The toggle also sends a broadcast; the latest one the application sent must have action
		// "daynight".
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("daynight", sent.get(sent.size() - 1).getAction());

		// Tapping the cache row empties the cache, shows 0B and gives a toast.
		setting.findViewById(R.id.setting_cache).performClick();
		assertEquals("0B", text(setting, R.id.setting_cache_tv2));
		assertEquals("清除缓存！", toast());

		// The text-size row opens a popup list with three sizes.
		setting.findViewById(R.id.setting_textsize).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sizes = (ListView) popup.getContentView().findViewById(R.id.listView);
		assertEquals(3, sizes.getAdapter().getCount());
		// Position 2 is the third entry, which must set the label, store size 25 and textSize, and
		// close the popup.
		sizes.performItemClick(null, 2, 2);
		assertEquals("大号", text(setting, R.id.setting_textsize_tv2));
		assertEquals(25, PreferenceUtils.getPrefInt(setting, "size", 0));
		assertEquals("大号", PreferenceUtils.getPrefString(setting, "textSize", ""));
		assertFalse(popup.isShowing());

		// The version check goes through the server and reports version 1.1 in a toast.
		setting.findViewById(R.id.setting_version).performClick();
		waitFor(() -> "检测成功，当前最新版本1.1！".equals(toast()));

		setting.findViewById(R.id.setting_aboutus).performClick();
		SettingAboutActivity about = open(nextStarted(setting));
		// The about text is expected after two U+3000 spaces.
		assertEquals("　　" + about.getString(R.string.about_msg1), text(about, R.id.tv_setting_about_msg1));
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		// The value is 1536 - 14 = 1522 'x' characters; once it is stored with save time 864000,
		// the settings screen must report 1.50KB, which is 1536 / 1024.
		StringBuilder value = new StringBuilder();
		while (value.length() < 1536 - 14) value.append('x');
		ACache.get(app()).put("k", value.toString(), 864000);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.50KB", text(setting, R.id.setting_cache_tv2));
		setting.findViewById(R.id.setting_cache).performClick();
		// The click empties ACache itself, not just the label: getCacheSize is 0, and a new screen
		// shows 0B.
		assertEquals(0, ACache.get(app()).getCacheSize());
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("0B", text(setting, R.id.setting_cache_tv2));
	}
}
