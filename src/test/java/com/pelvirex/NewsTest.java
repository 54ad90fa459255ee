/*
 * Exercises the logged-out news screen: category tabs and the channel popup, paging of each
 * category list, the recommend carousel, the drawer and its preferences, and cover loading without
 * Wi-Fi. Helpers reach each category page through the ViewPager's FragmentPagerAdapter and read
 * its ListView. drag feeds a touch sequence to a view, and pullDown and pullUp use it on the
 * pull-to-refresh view, then wait in settle for both progress views to go. Tests that stop the
 * test server to force empty loads start it again in finally.
 */
package com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvirex.activities.AnimWelcomeActivity;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsDetail2Activity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.R;
import com.pelvirex.activities.SettingActivity;
import com.pelvirex.adapter.NewsAdapter;
import com.pelvirex.bean.News;
import com.pelvirex.fragment.NewsFragment;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The news screen's tabs, category lists, carousel and drawer (logged out). */
public class NewsTest extends AppTest {

	/** Starts the app from the launcher on a later launch, which goes straight to the news screen. */
	private static NewsMainActivity openNews() throws Exception {
		// Marking the welcome pages as seen makes the launcher open the news screen directly;
		// waiting for page 0's rows keeps each test from racing the first load.
		ShareUtil.saveUserInfo(RuntimeEnvironment.getApplication(), "is_show", "1");
		NewsMainActivity main = open(nextStarted(Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get()));
		waitFor(() -> list(main, 0).getCount() > 0);
		return main;
	}

	private static ViewPager pager(NewsMainActivity main) {
		return (ViewPager) main.findViewById(R.id.mViewPager);
	}

	private static View page(NewsMainActivity main, int i) {
		// The page's view is read through the adapter's getItem, so the page must already have a
		// view for the lookups below to work.
		return ((FragmentPagerAdapter) pager(main).getAdapter()).getItem(i).getView();
	}

	private static ListView list(NewsMainActivity main, int i) {
		return (ListView) page(main, i).findViewById(R.id.mListView);
	}

	private static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	/** A pull's page is shown when its worker has it, however long past 1 s its HTTP takes. */
	private static void settle(View pull) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Both the header and the footer progress must be gone, so one wait serves a pull in
		// either direction.
		waitFor(() -> pull.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE
				&& pull.findViewById(R.id.pull_to_load_progress).getVisibility() == View.GONE);
	}

	/** A finger from (x, y0) to (x, y1) and lifted there. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// Four moves 20 ms apart, each a quarter of the way, then the lift at t+100. From y 20 to
		// 420 the moves land at 120, 220, 320 and 420.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pullDown(NewsMainActivity main, int i) {
		View pull = page(main, i).findViewById(R.id.main_pull_refresh_view);
		// A 400 px drag down from near the top pulls the header, which refreshes.
		drag(pull, 100, 20, 100, 420);
		settle(pull);
	}

	private static void pullUp(NewsMainActivity main, int i) {
		ListView list = list(main, i);
		// The list is first scrolled to its last row so that the upward drag from 300 to -100
		// pulls the footer and loads more.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = page(main, i).findViewById(R.id.main_pull_refresh_view);
		drag(pull, 100, 300, 100, -100);
		settle(pull);
	}

	private static int newsId(Intent intent) {
		// The detail intent carries the tapped News as the serializable extra "news".
		return ((News) intent.getSerializableExtra("news")).getId();
	}

	/** Rows that a pull brought: the loading image is gone and a tap opens the row's article. */
	private static void assertRowsShownAndOpen(NewsMainActivity main, int i) {
		assertEquals(View.GONE, page(main, i).findViewById(R.id.detail_loading).getVisibility());
		ListView list = list(main, i);
		// The row is tapped with a freshly built view; position 0 here must be a news row, so no
		// header sits above the rows in these lists.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(((News) list.getAdapter().getItem(0)).getId(), newsId(nextStarted(main)));
	}

	@Test
	public void tabsSwipeAndChannelPopupMoveBetweenPages() throws Exception {
		NewsMainActivity main = openNews();
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.mRadioGroup_content);
		// Tab and pager are tied both ways: tapping tab 2 moves the pager, and moving the pager to
		// 3 moves the tab selection.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager(main).getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		pager(main).setCurrentItem(3);
		assertTrue(tabs.getChildAt(3).isSelected() && !tabs.getChildAt(2).isSelected());

		main.findViewById(R.id.button_more_columns).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView);
		// The popup lists six channels; tapping position 1 selects page and tab 1, closes the
		// popup, and that page then loads three rows.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("校园", grid.getAdapter().getItem(1));
		grid.performItemClick(null, 1, 1);
		assertEquals(1, pager(main).getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(3).isSelected());
		assertTrue(!popup.isShowing());
		waitFor(() -> list(main, 1).getCount() == 3);
		assertEquals("宿舍楼完成节能改造", text(list(main, 1).getAdapter().getView(0, null, list(main, 1)), R.id.item_title).getText().toString());
	}

	@Test
	public void categoryListPagesByPullUpAndOpensTappedArticle() throws Exception {
		NewsMainActivity main = openNews();
		ListView list = list(main, 0);
		// Row 0 is the carousel header and ten news rows follow. Pulls up bring 10 more and then
		// 5, for 25, and a third pull finds none and toasts that all data is loaded.
		assertEquals(1 + 10, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("寒假离校工作安排通知", text(row, R.id.item_title).getText().toString());
		assertEquals("阅读数：125人", text(row, R.id.left_contentpre).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.right_image).getVisibility());
		View textOnly = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, textOnly.findViewById(R.id.right_image).getVisibility());
		assertTrue(text(textOnly, R.id.contentpre).getText().toString().startsWith("学校表彰优秀学生干部。 本报讯"));

		pullUp(main, 0);
		assertEquals(1 + 20, list(main, 0).getCount());
		pullUp(main, 0);
		assertEquals(1 + 25, list(main, 0).getCount());
		pullUp(main, 0);
		assertEquals("数据加载完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals(1 + 25, list(main, 0).getCount());
		threadsEnd(NewsFragment.class);

		list = list(main, 0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = nextStarted(main);
		assertEquals(NewsDetail2Activity.class.getName(), detail.getComponent().getClassName());
		// Row 1 holds the newest of the 25 news, whose id is 25.
		assertEquals(25, newsId(detail));
	}

	@Test
	public void pullDownReplacesListAndCountsNewNewsAlsoAfterEmptyFirstLoad() throws Exception {
		NewsMainActivity main = openNews();
		// With the server stopped, opening tabs 4 and 5 loads nothing and toasts; the reset lets
		// the second tab's toast be checked on its own.
		server.stop();
		try {
			for (int tab = 4; tab <= 5; tab++) {
				((LinearLayout) main.findViewById(R.id.mRadioGroup_content)).getChildAt(tab).performClick();
				toast("暂无数据！");
				ShadowToast.reset();
			}
		} finally {
			server = StandInServer.start(8080);
		}
		try {
			// After an empty first load, a pull up on one page and a pull down on the other each
			// still fetch that category's first three rows.
			pullUp(main, 4);
			assertEquals(3, list(main, 4).getCount());
			assertRowsShownAndOpen(main, 4);
			pullDown(main, 5);
			assertEquals(3, list(main, 5).getCount());
			assertRowsShownAndOpen(main, 5);
			// The count notice stays hidden after this first fill.
			assertEquals(View.GONE, page(main, 5).findViewById(R.id.notify_view).getVisibility());

			// After the new item is published, a pull down puts it first and grows the list from 3
			// to 4.
			int id = server.publish(6);
			pullDown(main, 5);
			assertEquals(4, list(main, 5).getCount());
			assertEquals(id, ((News) list(main, 5).getAdapter().getItem(0)).getId());
			// The notice appears 1 s after the refresh and hides again 2 s later.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			View notice = page(main, 5).findViewById(R.id.notify_view);
			assertEquals(View.VISIBLE, notice.getVisibility());
			assertEquals("讯享为您推荐了1条新闻", text(notice, R.id.notify_view_text).getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			assertEquals(View.GONE, notice.getVisibility());

			// the refreshed page is the one later loads build on: nothing newer now
			pullDown(main, 5);
			// The next refresh compares against the page just loaded and counts 0 new; the pull up
			// then adds nothing beyond the 4 rows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals("讯享为您推荐了0条新闻", text(notice, R.id.notify_view_text).getText().toString());
			pullUp(main, 5);
			assertEquals(4, list(main, 5).getCount());
		} finally {
			// The server is stopped and started again whether or not the asserts pass.
			server.stop();
			server = StandInServer.start(8080);
		}
	}

	@Test
	public void carouselShowsRecommendsAndOpensTappedBannerButNotOnSwipe() throws Exception {
		NewsMainActivity main = openNews();
		View page = page(main, 0);
		ViewPager adv = (ViewPager) page.findViewById(R.id.adv_pager);
		assertEquals("寒假离校工作安排通知", text(page, R.id.adv_name).getText().toString());
		// One dot for each of the three recommended items.
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.adv_dot)).getChildCount());

		// A touch that does not move counts as a tap on the shown banner and opens its article, id
		// 25.
		drag(adv, 100, 50, 100, 50);
		Intent detail = nextStarted(main);
		assertEquals(NewsDetail2Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(25, newsId(detail));

		// Horizontal swipes in either direction open no article.
		drag(adv, 250, 50, 20, 50);
		drag(adv, 20, 50, 250, 50);
		assertNull(shadowOf(main).getNextStartedActivity());
		// After 3 s the carousel has moved on to the next recommended item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("新建实验大楼投入使用", text(page, R.id.adv_name).getText().toString());
	}

	@Test
	public void drawerTogglesModesOpensRowsAndBackExits() throws Exception {
		NewsMainActivity main = openNews();
		main.findViewById(R.id.iv_titlebar_userhead).performClick();
		View menu = main.findViewById(R.id.profile_bg);
		assertTrue(menu.isShown());
		assertEquals("您还未登录", text(main.getWindow().getDecorView(), R.id.tv_profile_user_name).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_profile_unlogin).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_profile_login).getVisibility());

		main.findViewById(R.id.profile_daynight).performClick();
		// The default passed is the opposite of the expected value, so a key that was never
		// written fails; each tap flips dayNight and the drawer's background colour.
		assertEquals(0, PreferenceUtils.getPrefInt(main, "dayNight", 1));
		assertEquals("日间模式", text(menu, R.id.profile_daynight_tv).getText().toString());
		assertEquals(main.getResources().getColor(R.color.night), ((ColorDrawable) menu.getBackground()).getColor());
		main.findViewById(R.id.profile_daynight).performClick();
		assertEquals(1, PreferenceUtils.getPrefInt(main, "dayNight", 0));
		assertEquals("夜间模式", text(menu, R.id.profile_daynight_tv).getText().toString());
		assertEquals(main.getResources().getColor(R.color.day2), ((ColorDrawable) menu.getBackground()).getColor());
		main.findViewById(R.id.profile_imageview).performClick();
		assertEquals(0, PreferenceUtils.getPrefInt(main, "imageView", 1));
		assertEquals("有图模式", text(menu, R.id.profile_imageview_tv).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();

		// logged out, the rows of a user's own lists are not shown
		for (int row : new int[] {R.id.profile_collection_layout, R.id.profile_download_layout, R.id.profile_message_layout}) {
			assertFalse(main.findViewById(row).isShown());
		}
		int[] rows = {R.id.profile_setting_iv, R.id.btn_profile_tologin};
		Class<?>[] screens = {SettingActivity.class, LoginActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}

		// The first back closes the open drawer, the second only toasts, and the third, right
		// after, finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!menu.isShown() && !main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutWifiCoversLoadOnlyWhenNotLimitedToWifi() throws Exception {
		NewsMainActivity main = openNews();
		// No active network at all, so the device is not on Wi-Fi.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ListView list = list(main, 0);
		List<News> row = Arrays.asList((News) list.getAdapter().getItem(1)); // with a cover
		// Of the four pairs, only {1, 1} must start a cover load; for every other pair the cover
		// view gets no loading URI.
		int[][] prefs = {{0, 0}, {0, 1}, {1, 0}, {1, 1}}; // wifiImg (仅在Wi-Fi下加载图片 off), imageView (有图)
		for (int[] p : prefs) {
			PreferenceUtils.setPrefInt(main, "wifiImg", p[0]);
			PreferenceUtils.setPrefInt(main, "imageView", p[1]);
			// A new adapter is built for each pair, so each getView reads the preferences just
			// set; the list holds only the row with a cover.
			View cover = new NewsAdapter(main, row, 1).getView(0, null, list).findViewById(R.id.right_image);
			assertEquals(p[0] == 1 && p[1] == 1, ImageLoader.getInstance().getLoadingUriForView((ImageView) cover) != null);
		}
	}

	@Test
	public void removedPageStopsListeningForDayNight() throws Exception {
		NewsMainActivity main = openNews();
		int before = dayNightReceivers();
		// Removing page 0 and running the transaction at once must unregister exactly one daynight
		// receiver.
		Fragment page = ((FragmentPagerAdapter) pager(main).getAdapter()).getItem(0);
		main.getSupportFragmentManager().beginTransaction().remove(page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(before - 1, dayNightReceivers());
	}

	private static int dayNightReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only receivers with the daynight action whose class is nested in NewsFragment are
			// counted, so other receivers registered for that action do not change n.
			n += w.getIntentFilter().hasAction("daynight") && w.getBroadcastReceiver().getClass().getEnclosingClass() == NewsFragment.class ? 1 : 0;
		}
		return n;
	}

	@Test
	public void bannerDraggedDownOpensNothing() throws Exception {
		NewsMainActivity main = openNews();
		// A vertical drag on the banner must open no article.
		drag(page(main, 0).findViewById(R.id.adv_pager), 100, 20, 100, 120);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
