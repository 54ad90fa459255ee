/*
 * Covers storing an article for offline reading, the offline and collection lists with their
 * manage mode, and the DAOs' rule that rows belong to a user. start saves a system login, opens
 * the news screen from the launcher and picks the tab that holds news 29 to 31. listWith searches
 * the window's views for a laid-out ListView showing a title, and waits for a new adapter when
 * given the old list. pick and manage act on rows in manage mode. The static NewsMainActivity.user
 * is swapped in one test and restored in finally.
 */
package com.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvirex.activities.AnimWelcomeActivity;
import com.pelvirex.activities.DownloadNewsActivity;
import com.pelvirex.activities.NewsDetail2Activity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.ProfileCollectionActivity;
import com.pelvirex.activities.ProfileDownloadActivity;
import com.pelvirex.activities.R;
import com.pelvirex.bean.News;
import com.pelvirex.bean.NewsDownload;
import com.pelvirex.bean.User;
import com.pelvirex.sqlite.CollectionsDao;
import com.pelvirex.sqlite.DownloadDao;
import com.pelvirex.utils.ShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Offline download of an article, the offline list and the collection list. */
public class OfflineTest extends AppTest {

	/**
	 * Titles of news 29, 30 and 31; 29 has no cover.
	 */
	private static final String T29 = "学术讲座：人工智能前沿";
	private static final String T30 = "我校团队在顶级期刊发表论文";
	private static final String T31 = "青年学者论坛举行";

	/**
	 * Set by start and used by article and drawer.
	 */
	private NewsMainActivity main;

	/** Logged in as LoginActivity leaves it, then the launcher opens the news screen. */
	private void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String[][] keys = {{"is_show", "1"}, {"is_login", "1"}, {"login_method", "system"},
				{"sys_username", "13800000000"}, {"sys_password", "123456"}};
		for (String[] k : keys) {
			ShareUtil.saveUserInfo(app, k[0], k[1]);
		}
		AnimWelcomeActivity welcome = Robolectric.buildActivity(AnimWelcomeActivity.class).setup().get();
		main = open(nextStarted(welcome));
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.mRadioGroup_content);
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(2).performClick(); // 学术: news 31, 30, 29
	}

	private static void collectViews(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectViews(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/** The list that shows the row with the given title, once it has its rows laid out. */
	private static ListView listWith(Activity a, String title) {
		return listWith(a, title, null);
	}

	/** As above, once the list has a new adapter in place of the old one. */
	private static ListView listWith(Activity a, String title, ListView old) {
		// The adapter to move past, or null on a first look, so that any list showing the row
		// counts.
		ListAdapter before = old == null ? null : old.getAdapter();
		ListView[] found = new ListView[1];
		waitFor(() -> {
			List<View> lists = new ArrayList<>();
			collectViews(a.getWindow().getDecorView(), ListView.class, lists);
			for (View v : lists) {
				ListView l = (ListView) v;
				// rowOf reads laid-out children, so each pass measures and lays out every list at
				// 480×2000 first; without a layout the list has no child views.
				l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
				l.layout(0, 0, 480, 2000);
				// The adapter is compared by identity, so a list rebuilt in place is told apart
				// from the old one.
				if (l.getAdapter() != before && rowOf(l, title) >= 0) {
					found[0] = l;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static int rowOf(ListView l, String title) {
		for (int i = 0; i < l.getChildCount(); i++) {
			// Children without an item_title view are skipped.
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.item_title);
			if (t != null && title.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> titles(ListView l) {
		List<String> out = new ArrayList<>();
		ListAdapter a = l.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Items are News in the news and collection lists and NewsDownload in the offline
			// list.
			out.add(o instanceof News ? ((News) o).getName() : ((NewsDownload) o).getTitle());
		}
		return out;
	}

	private static void tapRow(ListView l, String title) {
		int i = rowOf(l, title);
		// The child index is passed as position because the list is laid out from its top, where
		// child 0 is position 0.
		l.performItemClick(l.getChildAt(i), i, i);
	}

	/** Taps the select icon of a row in manage mode. */
	private static void pick(ListView l, String title) {
		View icon = l.getChildAt(rowOf(l, title)).findViewById(R.id.item_manage_iv);
		// The select icon is visible only in manage mode.
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
	}

	/** Taps the title bar's manage button, which builds the list anew. */
	private static ListView manage(Activity p, ListView list, String title) {
		p.findViewById(R.id.iv_titlebar_right).performClick();
		return listWith(p, title, list);
	}

	/** Picks T31 in manage mode, then enters manage mode anew: nothing is picked, so delete deletes nothing. */
	private static ListView pickThenManageAnew(Activity p, ListView list, int delete) {
		list = manage(p, list, T31);
		pick(list, T31);
		View row = list.getChildAt(rowOf(list, T31));
		// Rebinding the picked row's view to the unpicked T29 must give it the pending icon, so a
		// pick does not carry over to a reused view.
		list.getAdapter().getView(titles(list).indexOf(T29), row, list); // the picked row's view reused for T29
		assertEquals(R.drawable.news_collection_pending, shadowOf(row.findViewById(R.id.item_manage_iv).getBackground()).getCreatedFromResId());
		// After the first manage, two more taps leave manage mode and enter it again; each tap
		// waits for the rebuilt list.
		list = manage(p, manage(p, list, T31), T31);
		p.findViewById(delete).performClick();
		// Entering anew clears the pick, so delete only toasts that there is nothing to delete.
		assertEquals("没有要删除的新闻！", ShadowToast.getTextOfLatestToast());
		return list;
	}

	/** Opens the article from the news list, as a tap on its row does, and waits for its body. */
	private NewsDetail2Activity article(String title) throws Exception {
		tapRow(listWith(main, title), title);
		NewsDetail2Activity d = open(nextStarted(main));
		waitFor(() -> title.equals(((TextView) d.findViewById(R.id.news_title)).getText().toString()));
		return d;
	}

	/** Taps the download tool and waits until the article is stored. */
	private static void download(View tool) {
		tool.performClick();
		// The download is done once the tool's background switches to the selected drawable.
		waitFor(() -> shadowOf(tool.getBackground()).getCreatedFromResId() == R.drawable.tool_download_select);
		assertEquals("文章下载成功！", ShadowToast.getTextOfLatestToast());
	}

	/** Opens a drawer row of the news screen. */
	private <T extends Activity> T drawer(int row) throws Exception {
		main.findViewById(R.id.iv_titlebar_userhead).performClick();
		View v = main.getWindow().getDecorView().findViewById(row);
		assertTrue(v.isShown());
		v.performClick();
		return open(nextStarted(main));
	}

	@Test
	public void downloadSavesImagesLocallyAndSecondTapDeletes() throws Exception {
		start();
		String uid = NewsMainActivity.user.getId();
		NewsDetail2Activity d = article(T30);
		View tool = d.findViewById(R.id.tool_download);
		// back key on the progress dialog cancels: nothing is stored
		tool.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView pb = (TextView) dialog.findViewById(R.id.tv_dialog_download_pb);
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消下载！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "100%".equals(pb.getText().toString()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new DownloadDao(d).checkDownload(uid, 30));

		download(tool);
		File dir = new File(Environment.getExternalStorageDirectory(), "xunx");
		assertTrue(new File(dir, "IMG_" + uid + "_30_0.jpg").length() > 0);
		NewsDownload row = new DownloadDao(d).getAllNews().get(0);
		assertEquals(new File(dir, "IMG_" + uid + "_30.jpg").getPath(), row.getCover());
		assertTrue(new File(row.getCover()).length() > 0);
		assertTrue(row.getContent().contains("src=\"file://" + dir.getPath() + "/IMG_" + uid + "_30_0.jpg\""));

		// A second tap on the same tool deletes the stored copy and restores the tool's
		// background.
		tool.performClick();
		assertEquals("文章删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(new DownloadDao(d).checkDownload(uid, 30));
		assertEquals(R.drawable.tool_download, shadowOf(tool.getBackground()).getCreatedFromResId());
	}

	@Test
	public void offlineListDeletesPickedRowsAndOpensStoredArticleOffline() throws Exception {
		start();
		download(article(T31).findViewById(R.id.tool_download));
		download(article(T30).findViewById(R.id.tool_download));
		download(article(T29).findViewById(R.id.tool_download)); // no cover
		ProfileDownloadActivity p = drawer(R.id.profile_download_layout);
		ListView list = listWith(p, T31);
		// Rows are listed with the latest download first.
		assertEquals(Arrays.asList(T29, T30, T31), titles(list));
		TextView preview = (TextView) list.getChildAt(rowOf(list, T29)).findViewById(R.id.contentpre);
		assertTrue(preview.getText().toString().startsWith(T29 + "。 本报讯"));

		list = pickThenManageAnew(p, list, R.id.download_delete);
		assertEquals(View.VISIBLE, p.findViewById(R.id.delete_bar_layout_download).getVisibility());
		// T31 is picked twice, so only T30 and T29 are deleted and T31 is left.
		pick(list, T31);
		pick(list, T30);
		pick(list, T31); // picked again: no longer selected
		pick(list, T29);
		p.findViewById(R.id.download_delete).performClick();
		list = listWith(p, T31, list);
		assertEquals(Arrays.asList(T31), titles(list));

		p.findViewById(R.id.iv_titlebar_right).performClick(); // browse mode
		list = listWith(p, T31, list);
		tapRow(list, T31);
		Intent offline = nextStarted(p);
		// The server is stopped before the offline screen opens, so the title, author and body
		// must come from the stored copy.
		server.stop();
		try {
			DownloadNewsActivity a = open(offline);
			assertEquals(T31, ((TextView) a.findViewById(R.id.news_download_title)).getText().toString());
			assertEquals("学生记者团", ((TextView) a.findViewById(R.id.news_download_author)).getText().toString());
			String html = shadowOf((WebView) a.findViewById(R.id.wb_download_details)).getLastLoadDataWithBaseURL().data;
			File img = new File(Environment.getExternalStorageDirectory(), "xunx/IMG_" + NewsMainActivity.user.getId() + "_31_0.jpg");
			assertTrue(html.contains("src=\"file://" + img.getPath() + "\"") && img.length() > 0);
			assertTrue(html.contains("青年学者论坛举行，受到师生广泛关注"));
		} finally {
			server = StandInServer.start(8080);
		}
	}

	/** Taps collect and waits for the app's answer. */
	private static void collect(NewsDetail2Activity d, String answer) {
		ShadowToast.reset();
		d.findViewById(R.id.tool_collection).performClick();
		toast(answer);
	}

	@Test
	public void collectionListOpensArticleAndDeletesPickedRow() throws Exception {
		start();
		// The server's collect count for news 31 is the base for the checks below.
		int stored = server.storeCount(31);
		NewsDetail2Activity d = article(T31);
		View tool = d.findViewById(R.id.tool_collection);
		collect(d, "收藏成功！");
		assertEquals(R.drawable.tool_collection_select, shadowOf(tool.getBackground()).getCreatedFromResId());
		assertEquals(stored + 1, server.storeCount(31));
		// A second collect finds the local row and sends no request, so the count stays at stored
		// + 1.
		collect(d, "文章已收藏！"); // already collected: local row only
		assertEquals(stored + 1, server.storeCount(31));
		collect(article(T30), "收藏成功！");
		collect(article(T29), "收藏成功！"); // no cover

		ProfileCollectionActivity p = drawer(R.id.profile_collection_layout);
		ListView list = listWith(p, T31);
		assertEquals(Arrays.asList(T29, T30, T31), titles(list));
		tapRow(list, T31);
		NewsDetail2Activity again = open(nextStarted(p));
		waitFor(() -> T31.equals(((TextView) again.findViewById(R.id.news_title)).getText().toString()));

		// After the same pick and manage-anew checks, deleting the picks T31 and T29 leaves only
		// T30.
		list = pickThenManageAnew(p, list, R.id.collection_delete);
		pick(list, T31);
		pick(list, T29);
		p.findViewById(R.id.collection_delete).performClick();
		list = listWith(p, T30, list);
		assertEquals(Arrays.asList(T30), titles(list));
	}

	@Test
	public void rowsBelongToTheirUserAndDeleteAsTold() {
		Context app = RuntimeEnvironment.getApplication();
		CollectionsDao collections = new CollectionsDao(app);
		DownloadDao downloads = new DownloadDao(app);
		News n = new News();
		n.setId(29);
		n.setName(T29);
		n.setCreated("1725775200000");
		// The DAOs take the owner from the static user, so it is swapped here and put back in
		// finally.
		User before = NewsMainActivity.user;
		try {
			NewsMainActivity.user = new User();
			NewsMainActivity.user.setId("1");
			collections.insertNews(n);
			downloads.insertNews(n);
			NewsMainActivity.user = new User();
			NewsMainActivity.user.setId("2");
			downloads.insertNews(n);
			assertTrue(collections.checkNews("1", 29));
			assertFalse(collections.checkNews("2", 29));
			// getAllNews returns only the current user's rows: user 2 has no collection and one
			// download.
			assertTrue(collections.getAllNews().isEmpty());
			assertEquals(1, downloads.getAllNews().size());

			downloads.deleteNews("2", 29); // this user's row only
			assertFalse(downloads.checkDownload("2", 29));
			assertTrue(downloads.checkDownload("1", 29));
			collections.insertNews(n); // user 2 saves it too
			NewsMainActivity.user.setId("1");
			collections.insertNews(n);
			// Deletes only user 1's collection rows for news 29, leaving user 2's.
			collections.deleteNews(29); // this user's rows of that news only
			assertFalse(collections.checkNews("1", 29));
			assertTrue(collections.checkNews("2", 29));
			// The remaining download is user 1's, since user 2's was deleted above; this overload
			// deletes by the row's own id.
			downloads.deleteNews(downloads.getAllNews().get(0).getId()); // by row id
			assertFalse(downloads.checkDownload("1", 29));
			n.setName("");
			collections.insertNews(n); // a row without a name does not count as collected
			assertFalse(collections.checkNews("1", 29));
		} finally {
			NewsMainActivity.user = before;
		}
	}
}
