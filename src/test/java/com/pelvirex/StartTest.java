/*
 * Drives the launcher's welcome flow under Robolectric. A first launch shows a three-page pager
 * whose last page has look, register and login buttons. Once the "is_show" preference is "1", a
 * launch goes straight to the news screen. The server-down tests stop the server on port 8080,
 * expect the "服务器连接失败" toast, and restart it in a finally block so the shared `server` field holds
 * a running server for what follows. The news screen is recognised by its category strip.
 */
package com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirex.activities.AnimWelcomeActivity;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.R;
import com.pelvirex.activities.RegistPhoneActivity;
import com.pelvirex.activities.WelcomeActivity;
import com.pelvirex.utils.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The launcher's welcome pages, a later launch, and the browse-only welcome screen. */
public class StartTest extends AppTest {

	/**
	 * Checks the news screen by its category strip: exactly six tabs, the first labelled "要闻" and
	 * the last "生活". Any change to the categories breaks every test that calls this.
	 */
	private static void assertTabs(NewsMainActivity main) {
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.mRadioGroup_content);
		assertEquals(6, tabs.getChildCount());
		assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("生活", ((TextView) tabs.getChildAt(5)).getText().toString());
	}

	/** A first launch, swiped to the third welcome page. */
	private static AnimWelcomeActivity pageThree() {
		AnimWelcomeActivity welcome = Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_anim_welcome);
		assertEquals(3, pager.getAdapter().getCount());
		// Moves one page at a time, as a swipe would, rather than jumping straight from page 0 to
		// page 2.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		return welcome;
	}

	@Test
	public void firstLaunchShowsWelcomePagesAndLookOpensNews() throws Exception {
		AnimWelcomeActivity welcome = pageThree();
		welcome.findViewById(R.id.iv_welcome2_fram3_look).performClick();
		assertTabs(open(nextStarted(welcome)));
		// The look button also closes the welcome screen and stores is_show as "1", which is what
		// makes the next launch skip the pages.
		assertTrue(welcome.isFinishing());
		assertEquals("1", ShareUtil.getUserInfo(welcome, "is_show", "0"));
	}

	@Test
	public void pageThreeRegisterAndLoginOpenTheirScreens() throws Exception {
		AnimWelcomeActivity welcome = pageThree();
		welcome.findViewById(R.id.iv_welcome2_fram3_regist).performClick();
		// Each nextStarted takes one started intent, so the register intent is consumed before the
		// login button is tapped on the same screen.
		assertEquals(RegistPhoneActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		welcome.findViewById(R.id.iv_welcome2_fram3_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterLaunchGoesStraightToNews() throws Exception {
		// The flag must be stored before the activity is built, because setup already decides
		// where the launcher goes.
		ShareUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "is_show", "1");
		AnimWelcomeActivity welcome = Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get();
		assertTabs(open(nextStarted(welcome)));
	}

	@Test
	public void laterLaunchTellsWhenServerIsDownAndDropsProgress() throws Exception {
		ShareUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "is_show", "1");
		server.stop();
		try {
			Robolectric.buildActivity(AnimWelcomeActivity.class).setup();
			toast("服务器连接失败");
		} finally {
			// Restarting in finally replaces the field even when the toast check fails, so a
			// failure here cannot leave later tests without a server.
			server = StandInServer.start(8080);
		}
		// The progress dialog shown for the request must be gone once the failure is reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void welcomeScreenBrowsesToNewsAndTellsWhenServerIsDown() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		server.stop();
		try {
			welcome.findViewById(R.id.btn_welcome_tonews).performClick();
			toast("服务器连接失败");
		} finally {
			server = StandInServer.start(8080);
		}
		// The same button on the same screen works once the server is back, so the failed attempt
		// left no state that blocks a retry.
		welcome.findViewById(R.id.btn_welcome_tonews).performClick();
		assertTabs(open(nextStarted(welcome)));
	}

	@Test
	public void pageThreeLookTellsWhenServerIsDownAndDropsProgress() throws Exception {
		AnimWelcomeActivity welcome = pageThree();
		server.stop();
		try {
			welcome.findViewById(R.id.iv_welcome2_fram3_look).performClick();
			toast("服务器连接失败");
		} finally {
			server = StandInServer.start(8080);
		}
		// Polled rather than asserted once, since the dialog is dismissed after the toast and not
		// necessarily at the same moment.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pageThreeWorksAfterTheScreenIsRecreated() throws Exception {
		ActivityController<AnimWelcomeActivity> c = Robolectric.buildActivity(AnimWelcomeActivity.class).setup();
		ViewPager pager = (ViewPager) c.get().findViewById(R.id.vp_anim_welcome);
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		// The screen is recreated after reaching page 3, and the pager position is not set again
		// on the new instance before tapping login.
		AnimWelcomeActivity welcome = c.recreate().get();
		welcome.findViewById(R.id.iv_welcome2_fram3_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
