/*
 * Drives the article screen and the all-comments screen in Robolectric against the test server,
 * using waitFor to idle the main looper until the app's threads deliver results. Each test
 * launches through start, reaches an article by tapping its tab and row, and then uses buttons,
 * popups and pull gestures. It checks what the screen shows and also what the server or the local
 * store recorded. Helpers post logins and comments straight through WebUtil to seed data without
 * the UI. Tests that stop the server restart it in finally on the same port, so later tests still
 * have one.
 */
package com.pelvirex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pelvirex.activities.AnimWelcomeActivity;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsCommentsActivity;
import com.pelvirex.activities.NewsDetail2Activity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.R;
import com.pelvirex.bean.Comments;
import com.pelvirex.bean.News;
import com.pelvirex.sqlite.CollectionsDao;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.DownloadDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Article, praise, collect, comments, settings and all comments, on the news of categories 2 (ids 26, 27, 28) and 3 (30, 31). */
public class DetailTest extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app logged in (the keys LoginActivity saves) or out; ends on the news screen. */
	private static NewsMainActivity start(boolean loggedIn) throws Exception {
		// Preferences are fresh for each test under Robolectric, so the logged-out path stores
		// only is_show and no credentials.
		ShareUtil.saveUserInfo(app(), "is_show", "1");
		if (loggedIn) {
			ShareUtil.saveUserInfo(app(), "is_login", "1");
			ShareUtil.saveUserInfo(app(), "login_method", "system");
			ShareUtil.saveUserInfo(app(), "sys_username", "13800000000");
			ShareUtil.saveUserInfo(app(), "sys_password", "123456");
		}
		// The welcome screen starts the news screen itself; the cast to NewsMainActivity fails if
		// it starts anything else.
		NewsMainActivity main = open(nextStarted(Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get()));
		if (loggedIn) assertEquals("1", NewsMainActivity.user.getId());
		return main;
	}

	/** The row of the news in a list under v (put in found[0]), or -1. */
	private static int rowOf(View v, int newsId, ListView[] found) {
		// A ListView is searched by its adapter items rather than its child views, so rows not yet
		// laid out are found too; a match fills found[0] and returns the position.
		for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++)
			if (((ListView) v).getItemAtPosition(i) instanceof News n && n.getId() == newsId) {
				found[0] = (ListView) v;
				return i;
			}
		// Only groups that are not lists are descended into, depth first, so the first matching
		// list in child order wins.
		for (int i = 0, r; !(v instanceof ListView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if ((r = rowOf(((ViewGroup) v).getChildAt(i), newsId, found)) >= 0) return r;
		return -1;
	}

	/** Taps the news' tab ("校园" or "学术"), then its row; returns what the tap starts. */
	private static Intent tapArticle(NewsMainActivity main, int newsId) {
		((LinearLayout) main.findViewById(R.id.mRadioGroup_content)).getChildAt(newsId > 28 ? 2 : 1).performClick();
		ListView[] list = new ListView[1];
		waitFor(() -> rowOf(main.findViewById(R.id.mViewPager), newsId, list) >= 0);
		// The wait does not keep its result, so the position is looked up again in the list it
		// found.
		int i = rowOf(list[0], newsId, list);
		// Position and id are both i, and no row view is passed.
		list[0].performItemClick(null, i, i);
		return nextStarted(main);
	}

	/** Opens the article as tapArticle does; waits until it is shown. */
	private static NewsDetail2Activity article(NewsMainActivity main, int newsId) throws Exception {
		NewsDetail2Activity d = open(tapArticle(main, newsId));
		// The praise icon turning visible marks that the article has finished loading.
		waitFor(() -> d.findViewById(R.id.news_praise_iv).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Starts a session for the seed user 13800000000 without the app's screens, as another reader. */
	private static void logIn() {
		WebUtil.postSaveCookie("{'operate':'login','resourceItem':'user','user':{'phone':'13800000000','password':'123456'},'version':'1.0'}", app());
	}

	/** Gives the news at least 12 comments from the session user. */
	private static void twelveComments(int newsId) {
		while (server.comments(newsId).size() < 12) comment(newsId, "第" + server.comments(newsId).size() + "楼");
	}

	/** Posts a comment as the session user with the body NewsCommentsActivity sends. */
	private static void comment(int newsId, String text) {
		// JSONObject.quote escapes the text and adds its quotes, so quotes or markup in a comment
		// stay one JSON string.
		WebUtil.postSendCookie("{\"content\":" + JSONObject.quote(text) + ",\"newsId\":" + newsId
				+ ",\"operate\":\"addNewsComment\",\"resourceItem\":\"comment\",\"version\":\"1.0\"}", app());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// Robolectric lays out no rows by itself; populateItems makes getChildAt return row views,
		// indexed among the rows on screen.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString().trim();
	}

	private static int res(ImageView v) {
		// Resource id Robolectric recorded when the drawable was created, so icons are compared by
		// resource rather than by pixels.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int bgRes(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int bgColor(View v) {
		// Throws ClassCastException if the background is not a plain colour.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static int color(int id) {
		return app().getResources().getColor(id);
	}

	private static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void submit(String text) {
		View v = popup().getContentView();
		((EditText) v.findViewById(R.id.comment_content_edit)).setText(text);
		v.findViewById(R.id.comment_submit).performClick();
	}

	@Test
	public void readsArticleFromListWithSettings() throws Exception {
		NewsMainActivity main = start(true);
		// Written before the article opens, so its first render uses them: the asserts below pair
		// size 20, dayNight 0 and imageView 0 with that font size, the night background and images
		// turned off.
		PreferenceUtils.setPrefInt(app(), "size", 20);
		PreferenceUtils.setPrefInt(app(), "dayNight", 0);
		PreferenceUtils.setPrefInt(app(), "imageView", 0);
		// The tags must not reach the hot list, which is checked below as the plain text 写得真好.
		comment(27, "写得<b>真好</b>");
		NewsDetail2Activity d = article(main, 27);
		// Expected values come from the News object the list put in the intent, not from fixed
		// data.
		News n = (News) d.getIntent().getSerializableExtra("news");
		assertEquals(n.getName(), text(d, R.id.news_title));
		assertEquals(n.getAuthor(), text(d, R.id.news_author));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(n.getCreated()))), text(d, R.id.news_date));
		WebView web = (WebView) d.findViewById(R.id.wb_details);
		assertEquals(n.getCover(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p><FONT color=#909090>"));
		// The web view's font size is the stored size scaled by AdapterImgUtil's text rate, then
		// rounded.
		assertEquals(Math.round(20 * AdapterImgUtil.getTextRate(d)), web.getSettings().getDefaultFontSize());
		assertFalse(web.getSettings().getLoadsImagesAutomatically());
		assertEquals(color(R.color.night), bgColor(d.findViewById(R.id.news_details_bg)));
		// No test here praises news 27 successfully, so its count stays at zero.
		assertEquals("0人点赞", text(d, R.id.news_praise_tv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.new_comments_hot).getVisibility());
		ListView hot = (ListView) d.findViewById(R.id.news_comments_list);
		assertEquals("写得真好", rowText(hot, 0, R.id.comments_content));
		assertEquals("测试用户", rowText(hot, 0, R.id.comments_user));
	}

	@Test
	public void praisesAndUnpraisesArticle() throws Exception {
		NewsDetail2Activity d = article(start(true), 26);
		ImageView praise = (ImageView) d.findViewById(R.id.news_praise_iv);
		// The count is read rather than assumed, so the test holds whatever earlier runs left, as
		// long as the article starts unpraised.
		int zan = Integer.parseInt(text(d, R.id.news_praise_tv).replace("人点赞", ""));
		assertEquals(R.drawable.praise, res(praise));
		praise.performClick();
		toast("点赞成功！");
		assertEquals((zan + 1) + "人点赞", text(d, R.id.news_praise_tv));
		assertEquals(R.drawable.praise_select, res(praise));
		// A fresh launch reloads the article, which checks that the praise was stored and not only
		// drawn.
		d = article(start(true), 26);
		praise = (ImageView) d.findViewById(R.id.news_praise_iv);
		assertEquals(R.drawable.praise_select, res(praise));
		assertEquals((zan + 1) + "人点赞", text(d, R.id.news_praise_tv));
		praise.performClick();
		toast("取消赞成功！");
		assertEquals(zan + "人点赞", text(d, R.id.news_praise_tv));
		assertEquals(R.drawable.praise, res(praise));
	}

	@Test
	public void collectsArticleOnceThenSaysItIsCollected() throws Exception {
		NewsDetail2Activity d = article(start(true), 28);
		// Taken after opening, so only the taps below can change the server count.
		int before = server.storeCount(28);
		assertEquals(R.drawable.tool_collection, bgRes(d, R.id.tool_collection));
		tap(d, R.id.tool_collection);
		toast("收藏成功！");
		assertEquals(R.drawable.tool_collection_select, bgRes(d, R.id.tool_collection));
		assertEquals(before + 1, server.storeCount(28));
		// The local collections table keys the entry by user id 1, the id that start(true)
		// asserts.
		assertTrue(new CollectionsDao(app()).checkNews("1", 28));
		tap(d, R.id.tool_collection);
		// A second tap only reports the article as already collected; the server count stays at
		// before + 1.
		toast("文章已收藏！");
		assertEquals(before + 1, server.storeCount(28));
		assertEquals(R.drawable.tool_collection_select, bgRes(article(start(true), 28), R.id.tool_collection));
	}

	@Test
	public void commentsOnArticleAndListReloads() throws Exception {
		NewsDetail2Activity d = article(start(true), 27);
		tap(d, R.id.tool_write_comment);
		// An empty comment gets the connection-failure toast, and the popup stays open for another
		// try.
		submit("");
		toast("服务器连接失败");
		assertTrue(popup().isShowing());
		// nanoTime makes the text unique, so the wait below cannot match a comment left by an
		// earlier run.
		String text = "评论" + System.nanoTime();
		submit(text);
		toast("评论成功！");
		assertFalse(popup().isShowing());
		ListView hot = (ListView) d.findViewById(R.id.news_comments_list);
		waitFor(() -> text.equals(rowText(hot, 0, R.id.comments_content)));
	}

	@Test
	public void praisesAComment() throws Exception {
		NewsMainActivity main = start(true);
		// Posted before opening, so the hot list has a row 0 to praise.
		comment(26, "赞我");
		NewsDetail2Activity d = article(main, 26);
		ListView hot = (ListView) d.findViewById(R.id.news_comments_list);
		int zan = Integer.parseInt(rowText(hot, 0, R.id.comments_praise));
		ImageView icon = (ImageView) row(hot, 0).findViewById(R.id.comments_praise_icon);
		assertEquals(R.drawable.praise, res(icon));
		icon.performClick();
		toast("点赞成功！");
		assertEquals(String.valueOf(zan + 1), rowText(hot, 0, R.id.comments_praise));
		assertEquals(R.drawable.praise_select, res(icon));
		icon.performClick();
		toast("取消赞成功！");
		assertEquals(String.valueOf(zan), rowText(hot, 0, R.id.comments_praise));
		assertEquals(R.drawable.praise, res(icon));
	}

	@Test
	public void morePopupSwitchesImagesDayNightAndSize() throws Exception {
		NewsDetail2Activity d = article(start(true), 27);
		WebView web = (WebView) d.findViewById(R.id.wb_details);
		View bg = d.findViewById(R.id.news_details_bg);
		// Fresh preferences start in day mode with images on and the small size chosen.
		assertEquals(color(R.color.news_details_bg), bgColor(bg));
		assertTrue(web.getSettings().getLoadsImagesAutomatically());
		tap(d, R.id.tool_more);
		View v = popup().getContentView();
		TextView mode = (TextView) v.findViewById(R.id.news_details_setting_imageview_tv);
		TextView small = (TextView) v.findViewById(R.id.news_details_setting_size_small);
		TextView big = (TextView) v.findViewById(R.id.news_details_setting_size_big);
		assertEquals("无图模式", mode.getText().toString());
		assertEquals(color(R.color.orange), small.getCurrentTextColor());
		v.findViewById(R.id.news_details_setting_imageview).performClick();
		assertEquals("有图模式", mode.getText().toString());
		waitFor(() -> !web.getSettings().getLoadsImagesAutomatically());
		v.findViewById(R.id.news_details_setting_night).performClick();
		waitFor(() -> bgColor(bg) == color(R.color.night));
		v.findViewById(R.id.news_details_setting_day).performClick();
		waitFor(() -> bgColor(bg) == color(R.color.news_details_bg));
		big.performClick();
		assertEquals(color(R.color.orange), big.getCurrentTextColor());
		assertEquals(color(R.color.tv_bg_2), small.getCurrentTextColor());
		assertEquals("大号", PreferenceUtils.getPrefString(app(), "textSize", ""));
		waitFor(() -> web.getSettings().getDefaultFontSize() == Math.round(25 * AdapterImgUtil.getTextRate(d)));
		// Exact order of every broadcast action sent during the test, so an added, lost or
		// reordered broadcast fails here.
		assertEquals("[setting, setting2, daynight, daynight2, daynight, daynight2, setting]",
				shadowOf(app()).getBroadcastIntents().stream().map(Intent::getAction).toList().toString());
		// Times out if any worker thread of the detail screen is still running after the settings
		// changes.
		threadsEnd(NewsDetail2Activity.class);
	}

	/** Drags the pull-to-refresh view by dy pixels (negative = up) after putting the list at that edge. */
	private static void pull(NewsCommentsActivity c, int dy) throws InterruptedException {
		ListView list = (ListView) c.findViewById(R.id.comments_list);
		// Selecting the last or first row puts the list at the edge the pull needs; the short idle
		// lets it lay out.
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View v = c.findViewById(R.id.commentsList_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// Touches start at y = 300 and move dy/10 per step, e.g. for dy = -250: 275, 250, ... 50,
		// and lift at 50. If the first 25 px step passes the touch slop it only starts the pull;
		// each of the nine later steps shifts the margin by 12 px (half, truncated), about 108 px
		// in all, which must reach the header or footer height to refresh.
		for (int i = 0; i <= 11; i++) // down, 10 moves, up
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 100, 300 + dy * Math.min(i, 10) / 10f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // however long the reply takes
		// reset hides the progress bars again; it runs when the screen reports its refresh
		// complete.
		waitFor(() -> v.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE
				&& v.findViewById(R.id.pull_to_load_progress).getVisibility() == View.GONE);
	}

	@Test
	public void commentsScreenPagesRefreshesAndActs() throws Exception {
		NewsMainActivity main = start(true);
		// At least 12 comments mean a second page of 10 exists.
		twelveComments(28);
		int total = server.comments(28).size();
		NewsDetail2Activity d = article(main, 28);
		tap(d, R.id.new_comments_hot);
		Intent i = nextStarted(d);
		assertEquals(28, ((News) i.getSerializableExtra("news")).getId());
		NewsCommentsActivity c = open(i);
		ListView list = (ListView) c.findViewById(R.id.comments_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		assertEquals(color(R.color.day), bgColor(c.findViewById(R.id.news_comments_bg)));
		pull(c, -250);
		// Pulling up appends page 2: up to 20 rows, fewer if the news has under 20 comments.
		assertEquals(Math.min(total, 20), list.getCount());
		String fresh = "刷新" + System.nanoTime();
		comment(28, fresh);
		// Pulling down reloads page 1, drops page 2 and puts the new comment first.
		pull(c, 250);
		assertEquals(10, list.getCount());
		assertEquals(fresh, rowText(list, 0, R.id.comments_content));
		int stored = server.storeCount(28);
		tap(c, R.id.tool_collection);
		// Unlike the article screen's toast, this one has no exclamation mark, and toast compares
		// text exactly.
		toast("收藏成功");
		assertEquals(stored + 1, server.storeCount(28));
		tap(c, R.id.tool_write_comment);
		String text = "全部" + System.nanoTime();
		submit(text);
		toast("评论成功！");
		// Writing here reloads the list with the new comment on top.
		waitFor(() -> text.equals(rowText(list, 0, R.id.comments_content)));
		tap(c, R.id.tool_more);
		popup().getContentView().findViewById(R.id.news_details_setting_night).performClick();
		waitFor(() -> bgColor(c.findViewById(R.id.news_comments_bg)) == color(R.color.night));
		threadsEnd(NewsCommentsActivity.class);
	}

	/** Gives the news at least 12 comments, then opens its article and, from 热门评论, its comments screen at page 1. */
	private static NewsCommentsActivity allComments(NewsMainActivity main, int newsId) throws Exception {
		twelveComments(newsId);
		NewsDetail2Activity d = article(main, newsId);
		tap(d, R.id.new_comments_hot);
		NewsCommentsActivity c = open(nextStarted(d));
		ListView list = (ListView) c.findViewById(R.id.comments_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		return c;
	}

	/** Asserts that two pages on the screen are the news' 20 newest comments (or all of them), each once, newest first. */
	private static void listsTwoPagesOf(NewsCommentsActivity c, int newsId) {
		ListView list = (ListView) c.findViewById(R.id.comments_list);
		JsonArray all = server.comments(newsId);
		List<Integer> want = new ArrayList<>(), shown = new ArrayList<>();
		// The server's order is taken as newest first; the first 20, or all when fewer, are the
		// expected ids.
		for (int i = 0; i < Math.min(20, all.size()); i++)
			want.add(all.get(i).getAsJsonObject().get("id").getAsInt());
		for (int i = 0; i < list.getCount(); i++) shown.add(((Comments) list.getItemAtPosition(i)).getId());
		// Comparing whole lists catches a repeated, missing or misordered comment.
		assertEquals(want, shown);
	}

	@Test
	public void pullUpAfterRefreshGoesOnFromTheRefreshedPage() throws Exception {
		NewsCommentsActivity c = allComments(start(true), 28);
		// After page 2, a new comment and a pull-down bring the list back to page 1; the next
		// pull-up must append the page that follows this refreshed page 1, giving the newest 20
		// once each.
		pull(c, -250);
		comment(28, "刷新" + System.nanoTime());
		pull(c, 250);
		pull(c, -250);
		listsTwoPagesOf(c, 28);
	}

	@Test
	public void pullUpShowsThisArticlesPageAsItIsNow() throws Exception {
		NewsMainActivity main = start(true);
		// Paging and the comment added to 26 must not leak into the screen for 27, and reopening
		// 26 must show its current comments, including the new one.
		pull(allComments(main, 26), -250);
		comment(26, "新的" + System.nanoTime());
		NewsCommentsActivity c = allComments(main, 27);
		pull(c, -250);
		listsTwoPagesOf(c, 27);
		c = allComments(main, 26);
		pull(c, -250);
		listsTwoPagesOf(c, 26);
	}

	@Test
	public void pullDownAfterNoCommentsShowsNewOnesAndPullUpGoesOn() throws Exception {
		NewsDetail2Activity d = article(start(false), 30);
		tap(d, R.id.new_comments_hot);
		NewsCommentsActivity c = open(nextStarted(d));
		// News 30 starts without comments, so the first load only shows this toast.
		toast("暂无评论");
		logIn();
		twelveComments(30);
		// A pull-down after the empty load fetches page 1 with the comments added since.
		pull(c, 250);
		assertEquals(10, ((ListView) c.findViewById(R.id.comments_list)).getCount());
		pull(c, -250);
		listsTwoPagesOf(c, 30);
	}

	@Test
	public void pullUpAfterAFailedFirstLoadStartsAtPageOne() throws Exception {
		NewsDetail2Activity d = article(start(false), 31);
		tap(d, R.id.new_comments_hot);
		Intent i = nextStarted(d);
		// With the server down the first load fails; finally restarts the server so later tests
		// have one even if the toast wait fails.
		server.stop();
		NewsCommentsActivity c;
		try {
			c = open(i);
			toast("暂无评论");
		} finally {
			server = StandInServer.start(8080);
		}
		logIn(); // on the restarted server
		twelveComments(31);
		// The first pull-up after the failed load must bring page 1 and the second page 2, which
		// listsTwoPagesOf checks.
		pull(c, -250);
		pull(c, -250);
		listsTwoPagesOf(c, 31);
	}

	@Test
	public void articleThatDidNotLoadOffersNoDownloadAndOutlivesAReturn() throws Exception {
		Intent i = tapArticle(start(true), 26);
		server.stop();
		try {
			ActivityController<NewsDetail2Activity> a = Robolectric.buildActivity(NewsDetail2Activity.class, i).setup();
			toast("服务器连接失败");
			tap(a.get(), R.id.tool_download);
			// An article that failed to load must not open the download dialog.
			assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
			// Leaving and returning must not crash an activity whose content never arrived.
			a.pause().stop().restart().start().resume(); // back from another screen
		} finally {
			server = StandInServer.start(8080);
		}
	}

	@Test
	public void loggedOutActionsOpenLoginOrAreRefused() throws Exception {
		logIn();
		comment(27, "登录后写的");
		// Empties the saved cookie so the app has no session; the comment above gave the hot list
		// a row to praise.
		ShareUtil.saveUserInfo(app(), "cookie", "");
		NewsMainActivity main = start(false);
		for (int id : new int[] {R.id.news_praise_iv, R.id.tool_collection, R.id.tool_write_comment}) {
			NewsDetail2Activity d = article(main, 27);
			tap(d, id);
			assertEquals(LoginActivity.class.getName(), nextStarted(d).getComponent().getClassName());
			// Each refused action opens LoginActivity and finishes the article screen, so each
			// action gets a freshly opened article.
			assertTrue(d.isFinishing());
		}
		NewsDetail2Activity d = article(main, 27);
		ListView hot = (ListView) d.findViewById(R.id.news_comments_list);
		row(hot, 0).findViewById(R.id.comments_praise_icon).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(d).getComponent().getClassName());
		tap(d, R.id.new_comments_hot);
		NewsCommentsActivity c = open(nextStarted(d));
		tap(c, R.id.tool_write_comment);
		// On the comments screen, a comment without login only shows a toast and keeps the popup
		// open, unlike the other actions.
		submit("没登录");
		toast("您还未登录，请先登录！");
		assertTrue(popup().isShowing());
		tap(c, R.id.tool_collection);
		assertEquals(LoginActivity.class.getName(), nextStarted(c).getComponent().getClassName());
		assertTrue(c.isFinishing());
	}
}
