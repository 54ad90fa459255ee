/*
 * Drives registration by phone and by email, the school and personal-info screens that follow, the
 * terms page and the forgotten-password flow under Robolectric, against the test server held in
 * server on port 8080. Steps are taps followed by main-looper idling; tap also waits for a new
 * toast and returns its text, while dialog(kind) and pickArea wait for work the screens finish in
 * the background. Accounts needed beforehand are created directly through the server's operations
 * by register, and authentication codes are read back with server.authCode. Tests that stop the
 * server restart it on 8080 in a finally block, so later steps and tests still have one.
 */
package com.pelvirex;

import static com.pelvirex.activities.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.pelvirex.activities.*;
import com.pelvirex.utils.*;
import com.pelvirex.view.ForgetDialog;
import com.pelvirex.view.RegistSuccessDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInServer;

/** Registering by phone or email, school and info, terms, forgotten password. */
public class RegistTest extends AppTest {

	/** Through the server's operations, password "secret1". */
	private static void register(String phone) {
		// Requests a code first, so the server has one for authCode to return for the regist call.
		WebUtil.post("{'o':'sendAuthcode','r':'user','user':{'phone':'" + phone + "'}}");
		// The account is sent with college id 1; only the word "success" in the reply is checked.
		assertTrue(WebUtil.post("{'o':'regist','r':'user','authcode':'" + server.authCode(phone)
				+ "','user':{'phone':'" + phone + "','password':'secret1','college':{'id':1}}}").contains("success"));
	}

	private static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private static String started(Activity a) {
		// Short class names carry a leading dot, such as ".NewsMainActivity", which the assertions
		// match.
		return nextStarted(a).getComponent().getShortClassName();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog of that kind that the app's thread brings up. */
	private static Dialog dialog(Class<? extends Dialog> kind) {
		// Polls until the latest dialog is of the given kind, because the app's thread shows it
		// some time after the click.
		waitFor(() -> kind.isInstance(dialog()));
		return dialog();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View view(Object in, int id) {
		// Lets the helpers take either a Dialog or an Activity as the container to search.
		return in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
	}

	private static void click(Object in, int id) {
		view(in, id).performClick();
		// Idles after each click, so work posted to the main looper runs before the next step.
		idle();
	}

	/** The toast that the tap brings up. */
	private static String tap(Activity a, int id) {
		// Counting toasts instead of comparing text lets the same message shown twice in a row
		// still register as new.
		int shown = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** id, text, id, text, ... */
	private static void type(Activity a, Object... idText) {
		// Arguments come in pairs, i from 0 in steps of 2: an Integer view id, then its text; an
		// odd count fails on idText[i + 1].
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	private static List<String> fields(JsonObject u, String... keys) {
		// Gson's get returns null for a missing key, so every key must exist in u or getAsString
		// throws.
		return Stream.of(keys).map(k -> u.get(k).getAsString()).collect(Collectors.toList());
	}

	private static String text(Object in, int id) {
		return ((TextView) view(in, id)).getText().toString();
	}

	private static List<String> items(Object in, int id) {
		Adapter a = ((AdapterView<?>) view(in, id)).getAdapter();
		// Items are turned into text by concatenation, so each row compares as its toString.
		return IntStream.range(0, a.getCount()).mapToObj(i -> "" + a.getItem(i)).collect(Collectors.toList());
	}

	private static void pick(Dialog d, int list, int i) {
		ListView v = (ListView) d.findViewById(list);
		// Passes a row view built by the adapter instead of null, with position and id both i.
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
		idle();
	}

	/** Picks an area whose schools the dialog asks for, and waits for the schools or the toast. */
	private static void pickArea(Dialog d, int list, int i, Activity s) {
		// The school spinner's current adapter is kept so that a replacement can be detected.
		Adapter before = ((AdapterView<?>) view(s, sp_regist_school_school)).getAdapter();
		int shown = ShadowToast.shownToastCount();
		pick(d, list, i);
		// Either a new school adapter or a new toast ends the wait; a region without schools only
		// produces a toast.
		waitFor(() -> ((AdapterView<?>) view(s, sp_regist_school_school)).getAdapter() != before || ShadowToast.shownToastCount() > shown);
	}

	/** Submits the phone or mail form as it is filled in and checks each message. */
	private static void rules(Activity a, String form, String bad, String good, String empty, String invalid) {
		// form is "phone" or "mail", giving view names such as btn_regist_phone_submit and
		// et_regist_mail_pwd.
		String f = "_regist_" + form + "_";
		int submit = id(a, "btn" + f + "submit");
		// The first submit comes before the agree box is ticked and yields the terms message.
		List<String> seen = new ArrayList<String>(asList(tap(a, submit)));
		((CheckBox) view(a, id(a, "cb" + f + "agree"))).setChecked(true);
		// Each round taps first and types afterwards, so every tap judges the previous round's
		// fields: empty fields give empty, the bad username gives invalid, good with no password
		// gives the empty-password message, "12345" breaks the 6-20 rule, 20 digits against
		// "123456" mismatch, and the final matching pair reaches the missing-code message.
		for (String[] s : new String[][] {{bad, "", ""}, {good, "", ""}, {good, "12345", "12345"},
				{good, "12345678901234567890", "123456"}, {good, "123456", "123456"}}) {
			seen.add(tap(a, submit));
			type(a, id(a, "et" + f + "username"), s[0], id(a, "et" + f + "pwd"), s[1], id(a, "et" + f + "rpwd"), s[2]);
		}
		seen.add(tap(a, submit));
		// Seven messages, one for each tap.
		assertEquals(asList("请同意服务条款", empty, invalid, "密码不能为空", "密码长度应在6-20位之间", "两次密码不一致", "验证码不能为空"), seen);
	}

	private static int id(Activity a, String name) {
		// Looks up a view id by its resource name; getIdentifier returns 0 when no such name
		// exists.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	/** Submits the phone form and follows the success dialog to the school screen. */
	private static RegistSchoolActivity toSchool(RegistPhoneActivity p, String code) throws Exception {
		// Any code can be typed here; the mistyped-code test relies on the school screen still
		// opening.
		type(p, et_regist_phone_check, code);
		click(p, btn_regist_phone_submit);
		click(dialog(RegistSuccessDialog.class), btn_dialog_regist_success_ok);
		RegistSchoolActivity s = open(nextStarted(p));
		// The school spinner is filled only after the screen has loaded its lists.
		waitFor(() -> ((Spinner) view(s, sp_regist_school_school)).getAdapter() != null);
		return s;
	}

	@Test
	public void registerByPhone() throws Exception {
		// taken is registered up front; acc is still unused.
		String taken = "13900000119", acc = "13900000110";
		register(taken);
		LoginActivity login = start(LoginActivity.class);
		click(login, tv_login_regist);
		RegistPhoneActivity phone = open(nextStarted(login));
		// "1390000011" has only ten digits, the invalid case for the rule checks.
		rules(phone, "phone", "1390000011", acc, "手机号不能为空", "您的手机号不合法");
		// Resend validates the number by itself: one starting 154 is invalid, and a registered one
		// is reported as existing.
		type(phone, et_regist_phone_username, "15400000110");
		assertEquals("您的手机号不合法", tap(phone, tv_regist_phone_resend));
		type(phone, et_regist_phone_username, taken);
		assertEquals("用户名已存在", tap(phone, tv_regist_phone_resend));

		type(phone, et_regist_phone_username, acc, et_regist_phone_pwd, "secret1", et_regist_phone_rpwd, "secret1");
		assertEquals("发送验证码成功", tap(phone, tv_regist_phone_resend));
		// After a successful send the label counts down and can no longer be clicked.
		waitFor(() -> "(59s)后重新发送验证码".equals(text(phone, tv_regist_phone_resend)));
		assertFalse(view(phone, tv_regist_phone_resend).isClickable());
		// The school screen gets registType "phone", and after the phone step the server still has
		// no user for acc.
		assertEquals("phone", toSchool(phone, server.authCode(acc)).getIntent().getStringExtra("registType"));
		assertNull(server.user(acc));
	}

	@Test
	public void registerByEmail() throws Exception {
		String acc = "newreader@example.com";
		RegistPhoneActivity phone = start(RegistPhoneActivity.class);
		click(phone, tv_regist_phone_head_mail);
		RegistMailActivity mail = open(nextStarted(phone));
		rules(mail, "mail", "newreader@example", acc, "邮箱地址不能为空", "您的邮箱地址不合法");
		type(mail, et_regist_mail_check, "123456");
		// With the server stopped, submit gives the system-error toast; waiting until the dialog
		// hides lets that request end before the restart.
		server.stop();
		try {
			assertEquals("系统错误，请稍后重试", tap(mail, btn_regist_mail_submit));
			waitFor(() -> !dialog().isShowing());
		} finally {
			server = StandInServer.start(8080);
		}
		// An apostrophe makes the address invalid for resend.
		type(mail, et_regist_mail_username, "newreader'@example.com");
		assertEquals("您的邮箱地址不合法", tap(mail, tv_regist_mail_resend));
		type(mail, et_regist_mail_username, acc);
		assertEquals("发送验证码成功", tap(mail, tv_regist_mail_resend));
		waitFor(() -> "(59s)后重新发送验证码".equals(text(mail, tv_regist_mail_resend)));

		type(mail, et_regist_mail_check, server.authCode(acc));
		click(mail, btn_regist_mail_submit);
		click(dialog(RegistSuccessDialog.class), btn_dialog_regist_success_ok);
		// The next screen is told registType "email".
		assertEquals("email", nextStarted(mail).getStringExtra("registType"));
		click(mail, tv_regist_mail_head_phone);
		assertEquals(".RegistPhoneActivity", started(mail));
	}

	@Test
	public void schoolScreenLocatesAndRegisters() throws Exception {
		String acc = "13900000120";
		RegistPhoneActivity p = start(RegistPhoneActivity.class);
		((CheckBox) view(p, cb_regist_phone_agree)).setChecked(true);
		type(p, et_regist_phone_username, acc, et_regist_phone_pwd, "secret1", et_regist_phone_rpwd, "secret1");
		assertEquals("发送验证码成功", tap(p, tv_regist_phone_resend));

		LocationClient.setLocation("北京市", "北京市"); // municipality: falls back to Fuzhou
		RegistSchoolActivity s = toSchool(p, "000000"); // mistyped code
		assertEquals("福建省福州市", text(s, et_regist_school_city));
		assertEquals(asList("福州大学", "福建师范大学"), items(s, sp_regist_school_school));
		// Education starts at 本科.
		assertEquals("本科", ((Spinner) view(s, sp_regist_school_eduback)).getSelectedItem());

		click(s, et_regist_school_city);
		Dialog d = dialog();
		// Provinces from the server, followed by an empty last entry.
		assertEquals(asList("福建省", "广东省", "北京市", ""), items(d, lv_dialog_selectcity_father));
		// The second city of the current province loads its schools and closes the dialog.
		pickArea(d, lv_dialog_selectcity_sub, 1, s);
		assertFalse(d.isShowing());
		assertEquals("福建省厦门市", text(s, et_regist_school_city));
		click(s, et_regist_school_city);
		d = dialog();
		// Province 1, then its city 1, has no schools: a toast appears and the dialog stays open.
		pick(d, lv_dialog_selectcity_father, 1);
		pickArea(d, lv_dialog_selectcity_sub, 1, s);
		assertEquals("该地区无学校，请重新选择", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Province 2 closes the dialog at once, without a city step, and its schools are listed.
		pickArea(d, lv_dialog_selectcity_father, 2, s);
		assertFalse(d.isShowing());
		assertEquals("北京市", text(s, et_regist_school_city));
		assertEquals(asList("北京大学", "清华大学"), items(s, sp_regist_school_school));

		// An empty major gives the incomplete-info message.
		assertEquals("请填写完整信息", tap(s, btn_regist_school_next));
		type(s, et_regist_school_prename, "计算机");
		// With the mistyped code the server refuses the registration, so no user exists yet.
		assertEquals("系统错误，请稍后重试", tap(s, btn_regist_school_next));
		assertNull(server.user(acc));

		// back on the phone screen, the code as sent
		LocationClient.setLocation("广东省", "广州市");
		// The phone screen p is still open, so toSchool can submit again, this time with the code
		// that was sent.
		s = toSchool(p, server.authCode(acc));
		assertEquals("广东省广州市", text(s, et_regist_school_city));
		((Spinner) view(s, sp_regist_school_year)).setSelection(12);
		// The year spinner was set to position 12, which the assertion below pairs with joinTime
		// for 2020.
		type(s, et_regist_school_prename, "计算机");
		assertEquals("设置成功!", tap(s, btn_regist_school_next));
		assertEquals(".RegistInfoActivity", started(s));
		// The stored college id, major, education and joinTime, the last computed by DateUtils for
		// "2020".
		assertEquals(asList("6", "计算机", "本科", "" + DateUtils.getTimeFormYear("2020")),
				fields(server.user(acc), "college", "major", "eduBackgroud", "joinTime"));
		// The school screen also saves the login state, account and password.
		assertEquals(asList("1", acc, "secret1"), asList(ShareUtil.getUserInfo(s, "is_login", ""),
				ShareUtil.getUserInfo(s, "sys_username", ""), ShareUtil.getUserInfo(s, "sys_password", "")));
	}

	@Test
	public void infoScreenSavesNameAndAvatarOrSkips() throws Exception {
		String acc = "13900000130";
		register(acc);
		Context app = RuntimeEnvironment.getApplication();
		// Logs in and saves the cookie, so the info screen's requests run as acc.
		WebUtil.postSaveCookie("{'operate':'login','resourceItem':'user','user':{'phone':'" + acc + "','password':'secret1'}}", app);
		RegistInfoActivity info = start(RegistInfoActivity.class);
		// The info screen fills newsCategoryName in the background; the test waits for that before
		// skipping.
		waitFor(() -> !"".equals(PreferenceUtils.getPrefString(app, "newsCategoryName", "")));
		click(info, tv_regist_info_jump);
		assertEquals(".NewsMainActivity", started(info));
		// Skipping leaves size 15 and dayNight 1 in the preferences.
		assertEquals(asList(15, 1), asList(PreferenceUtils.getPrefInt(app, "size", 0), PreferenceUtils.getPrefInt(app, "dayNight", 0)));

		info = start(RegistInfoActivity.class);
		ShadowActivity host = shadowOf(info);
		// An apostrophe in the name is rejected.
		type(info, et_regist_info_name, "a'b");
		assertEquals("您的昵称含有非法字符", tap(info, btn_regist_info_submit));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Camera and gallery requests are both collected, each through the icon's dialog, before
		// any result is delivered.
		IntentForResult[] asked = new IntentForResult[2];
		int[] rows = {rl_dialog_regist_info_take, rl_dialog_regist_info_get};
		for (int i = 0; i < 2; i++) {
			click(info, iv_regist_info_icon);
			click(dialog(), rows[i]);
			asked[i] = host.getNextStartedActivityForResult();
		}
		// Camera OK with no data: the crop must use the uri the camera was given as EXTRA_OUTPUT.
		host.receiveResult(asked[0].intent, Activity.RESULT_OK, null);
		IntentForResult crop = host.getNextStartedActivityForResult();
		assertEquals(asked[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		// A gallery row inserted into MediaStore gives a real content uri to return as the picked
		// image.
		ContentValues picture = new ContentValues(); // in the gallery
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "25.png");
		Uri photo = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		host.receiveResult(asked[1].intent, Activity.RESULT_OK, new Intent().setData(photo));
		crop = host.getNextStartedActivityForResult();
		// The crop must use the picked uri.
		assertEquals(photo, crop.intent.getData());
		Bitmap avatar = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		host.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", avatar));

		// Drains the intents already started, so started(info) below sees the one from submit.
		while (host.getNextStartedActivity() != null) { // camera, gallery, crop
		}
		type(info, et_regist_info_name, "新同学");
		click(info, btn_regist_info_submit);
		assertEquals(".NewsMainActivity", started(info));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The uploaded icon name is saved under sys_head and must match the server's icon.
		String icon = ShareUtil.getUserInfo(app, "sys_head", "");
		assertEquals(asList("新同学", icon), fields(server.user(acc), "name", "icon"));

		info = start(RegistInfoActivity.class); // a later screen, no picture chosen there
		type(info, et_regist_info_name, "老同学");
		click(info, btn_regist_info_submit);
		assertEquals(".NewsMainActivity", started(info));
		assertEquals("老同学", server.user(acc).get("name").getAsString());
		info = start(RegistInfoActivity.class);
		type(info, et_regist_info_name, "新同学");
		// With the server stopped, the same submit must give the system-error toast.
		server.stop();
		try {
			assertEquals("系统错误，请稍后重试", tap(info, btn_regist_info_submit));
			waitFor(() -> !dialog().isShowing());
		} finally {
			server = StandInServer.start(8080);
		}
	}

	@Test
	public void termsPageOpensFromBothForms() throws Exception {
		RegistPhoneActivity phone = start(RegistPhoneActivity.class);
		click(phone, tv_regist_phone_server);
		// The terms screen opened from the phone form shows its title; from the mail form only the
		// started class is checked.
		assertEquals("服务条款", text(open(nextStarted(phone)), tv_titlebar_title));
		RegistMailActivity mail = start(RegistMailActivity.class);
		click(mail, tv_regist_mail_server);
		assertEquals(".RegistServerActivity", started(mail));
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String acc = "13900000140";
		register(acc);
		// Time of register's code request, used for the wait below.
		long sent = System.currentTimeMillis();
		LoginActivity login = start(LoginActivity.class);
		click(login, tv_login_forget);
		ForgetSendActivity send = open(nextStarted(login));
		// A wrong picture code is refused first.
		type(send, et_forget_send_check, "0000");
		assertEquals("验证码错误，请重新输入", tap(send, btn_forget_send_submit));
		// The Code singleton's current code, in upper case, passes the check, so the empty account
		// is reported next.
		type(send, et_forget_send_check, Code.getInstance().getCode().toUpperCase());
		assertEquals("请输入您的账号", tap(send, btn_forget_send_submit));
		// An unregistered account gets the failure dialog.
		type(send, et_forget_send_username, "13900000149");
		click(send, btn_forget_send_submit);
		Dialog d = dialog(ForgetDialog.class);
		assertEquals("操作失败", text(d, tv_forget_dialog_title));
		click(d, btn_forget_dialog_ok);
		assertFalse(d.isShowing());

		type(send, et_forget_send_username, acc);
		// Too soon after register's request, so the code is refused.
		assertEquals("账号错误或发送过于频繁", tap(send, btn_forget_send_submit));
		// 60500 ms is one minute after register's request plus 500 ms.
		while (System.currentTimeMillis() < sent + 60500) {
			Thread.sleep(200); // the server sends an account one code a minute
		}
		click(send, btn_forget_send_submit);
		// A new dialog instance appears for the successful send.
		waitFor(() -> dialog() != d);
		assertEquals("操作成功", text(dialog(), tv_forget_dialog_title));
		click(dialog(), btn_forget_dialog_ok);
		ForgetCheckActivity check = open(nextStarted(send));
		// The check screen starts its own resend countdown.
		waitFor(() -> "(59s)重新发送激活码".equals(text(check, tv_forget_check_resend)));
		assertFalse(view(check, tv_forget_check_resend).isClickable());
		assertEquals("账号错误或发送过于频繁", tap(check, tv_forget_check_resend));
		assertEquals("请输入激活码", tap(check, btn_forget_check_next));

		// A wrong code still passes the check screen; the server refuses it only at the submit
		// screen.
		type(check, et_forget_check_code, "000000");
		click(check, btn_forget_check_next);
		ForgetSubmitActivity submit = open(nextStarted(check));
		assertEquals("请输入密码", tap(submit, btn_forget_submit_submit));
		type(submit, et_forget_submit_pwd, "newpass1", et_forget_submit_rpwd, "newpass2");
		assertEquals("两次密码不一致", tap(submit, btn_forget_submit_submit));
		type(submit, et_forget_submit_rpwd, "newpass1");
		assertEquals("系统错误，请稍后重试", tap(submit, btn_forget_submit_submit));

		submit.finish(); // back, the code as sent
		type(check, et_forget_check_code, server.authCode(acc));
		click(check, btn_forget_check_next);
		submit = open(nextStarted(check));
		type(submit, et_forget_submit_pwd, "newpass1", et_forget_submit_rpwd, "newpass1");
		assertEquals("密码重置成功", tap(submit, btn_forget_submit_submit));
		ForgetSubmitActivity reset = submit;
		// A successful reset finishes all three forgotten-password screens.
		waitFor(() -> reset.isFinishing() && check.isFinishing() && send.isFinishing());

		// Switches the login form, then signs in with the new password and the current picture
		// code as it is.
		click(login, btn_login_change);
		type(login, et_login_username, acc, et_login_pwd, "newpass1", et_login_check, Code.getInstance().getCode());
		click(login, btn_login);
		assertEquals(".NewsMainActivity", started(login));
	}

	/** Opens the school screen where the device is, once the lists have loaded. */
	private static RegistSchoolActivity schoolAt(String province, String city) {
		LocationClient.setLocation(province, city);
		RegistSchoolActivity s = start(RegistSchoolActivity.class);
		idle();
		// Waits until the latest dialog has closed, meaning the lists have loaded.
		waitFor(() -> !dialog().isShowing());
		return s;
	}

	@Test
	public void schoolScreenTakesPlacesTheServerDoesNotListAndNoServer() throws Exception {
		// Zhejiang is absent from the server's provinces, yet it must head the list ahead of them.
		click(schoolAt("浙江省", "杭州市"), et_regist_school_city);
		assertEquals(asList("浙江省", "福建省", "北京市", "广东省", ""), items(dialog(), lv_dialog_selectcity_father));
		click(schoolAt("福建省", "泉州市"), et_regist_school_city);
		// The located city heads the city list, before the server's ones.
		assertEquals(asList("泉州市", "福州市", "厦门市", ""), items(dialog(), lv_dialog_selectcity_sub));
		server.stop();
		try {
			// With no location and no server, tapping the city field gives the list-failure toast.
			assertEquals("获取城市列表失败，请稍后重试", tap(schoolAt("", ""), et_regist_school_city));
		} finally {
			server = StandInServer.start(8080);
		}
	}

	@Test
	public void cameraPhotoIsCroppedAfterAProcessRestart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<RegistInfoActivity> before = Robolectric.buildActivity(RegistInfoActivity.class).setup();
		click(before.get(), iv_regist_info_icon);
		click(dialog(), rl_dialog_regist_info_take);
		IntentForResult camera = shadowOf(before.get()).getNextStartedActivityForResult();
		Bundle saved = new Bundle();
		// State is saved after the camera request has been started.
		before.saveInstanceState(saved);
		java.lang.reflect.Field date = RegistInfoActivity.class.getDeclaredField("date");
		date.setAccessible(true);
		date.set(null, null); // a new process starts with the static unset
		// A new instance is restored from the saved Bundle.
		RegistInfoActivity after = Robolectric.buildActivity(RegistInfoActivity.class).setup(saved).get();
		// The camera result goes straight to the new instance, which must still crop the uri the
		// camera was told to write.
		shadowOf(after).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(after).getNextStartedActivityForResult().intent.getData());
	}
}
