/*
 * Shows the current user's comments in a pull-to-refresh list, one server page at a time. getData
 * loads page 1 on a worker, and the main-thread handler builds the adapter. Pulling down reloads
 * page 1 and replaces the list; pulling up fetches the page numbered times and appends it. Each
 * request builds a getMyComments JSON body and passes it to Constants.getList with a key made from
 * the user id and the page. Gson then parses the result field into a list of Comments. Workers
 * write pageList, and callbacks posted to the main thread read it.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.adapter.NewsCommentsAdapter;
import com.pelvirex.bean.Comments;
import com.pelvirex.bean.News;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.view.MyProgressDialog;
import com.pelvirex.view.PullToRefreshView;
import com.pelvirex.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCommentsActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	public static final int SET_COMMENTSLIST = 0;
	public static final int TIME_OUT = 1;
	private ListView myCommentsList;
	private ProgressDialog progress;
	private NewsCommentsAdapter newsCommentsAdapter;
	private PullToRefreshView mPullToRefreshView;
	private News n;
	private int dayNight_y_n;// 夜间模式判断 0为夜间 1为日间
	private RelativeLayout profile_comments_bg;
	/**
	 * The next page number to request. It starts at 1 and rises by one after each page that loads.
	 */
	private int times = 1;
	private List<Comments> commentsList = null;
	/**
	 * Holds the page fetched by a pull refresh. The worker thread writes it and the UI callback
	 * it posts when done reads it.
	 */
	private List<Comments> pageList = null;
	/**
	 * The Gson target type for the result array, shared by all three loads and also passed to
	 * Constants.getList.
	 */
	private Type t = new TypeToken<List<Comments>>() {
	}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_profile_comments);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "我的消息",
				null);
		dayNight_y_n = PreferenceUtils.getPrefInt(this, "dayNight", 0);
		progress = new MyProgressDialog(this);
		// getData runs before initView. This works because the SET_COMMENTSLIST message it
		// triggers is handled on the main thread only after onCreate returns, and by then
		// myCommentsList has been looked up.
		getData();
		initView();
	}

	/**
	 * Only SET_COMMENTSLIST does anything: it builds the list view's adapter from commentsList.
	 */
	Handler handler = new Handler() {// 用于接收子线程中发送的消息结果
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_COMMENTSLIST:
				initData();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/* 初始化View */
	private void initView() {
		profile_comments_bg = (RelativeLayout) findViewById(R.id.profile_comments_bg);
		myCommentsList = (ListView) findViewById(R.id.comments_list);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.commentsList_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		if (dayNight_y_n == 0) {
			profile_comments_bg.setBackgroundColor(getResources().getColor(
					R.color.night));
		}
	}

	/** 加载评论条目 */
	public void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this worker a message queue, so the Toast in
				// setAdapterForThis can be made here. Calling quitSafely before loop lets loop
				// deliver the messages already due and then return, which ends the thread.
				Looper.prepare();
				setAdapterForThis();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
		// The dialog is shown after the thread starts and is dismissed at the end of
		// setAdapterForThis.
		progress.setMessage("加载数据中...");
		progress.show();
	}

	/* 获取评论列表信息总方法 */
	private void setAdapterForThis() {
		times = 1;
		String path = "{" + "\"operate\":\"getMyComments\"," +
				"\"pageNum\":" + times + "," + "\"resourceItem\":\"comment\","
				+ "\"version\":\"1.0\"}";
		// The key argument joins myComments, the user id and the page, so user 7 on page 1 gives
		// myComments71. NewsMainActivity.user must already be set.
		String value = Constants.getList(this, path, "myComments"
				+ NewsMainActivity.user.getId() + times, t, 0);
		Gson gson = new Gson();
		String token = "";
		try {
			token = new JSONObject(value).getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When the JSON cannot be read, token stays empty and Gson returns null for it, which the
		// check below treats as a failed load.
		commentsList = gson.fromJson(token, t);
		// After page 1 has loaded, times is 2, so the first pull-up asks for page 2; after an
		// empty or failed load it stays 1.
		/* 判断拿到的评论列表是否为空 */
		if (commentsList != null && commentsList.size() != 0) {
			times++;
			handler.obtainMessage(SET_COMMENTSLIST).sendToTarget();
		} else {
			Toast.makeText(this, "服务器连接失败", Toast.LENGTH_LONG).show();

		}
		progress.dismiss();
	}
	/* 初始化评论listView的数据 */

	protected void initData() {
		List<Comments> list = new ArrayList<Comments>();
		// Each comment is copied into a new Comments, so the adapter holds its own list rather
		// than commentsList.
		for (Comments c : commentsList) {
			list.add(new Comments(c.getId(), c.getContent(), c.getCreated(), c
					.getNews(), c.getUser(), c.getZanCount(), c.getNozanCount(),
					c.getZaned()));
		}
		newsCommentsAdapter = new NewsCommentsAdapter(this, list);
		myCommentsList.setAdapter(newsCommentsAdapter);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// This runs on the UI thread once the worker has stored its page in pageList.
		final Runnable loaded = new Runnable() {
			@Override
			public void run() {
				// 判断评论内容是否为空
				if (pageList != null && pageList.size() != 0) {
					if (commentsList == null) commentsList = new ArrayList<Comments>();// 第一次加载失败时
					commentsList.addAll(pageList);
					newsCommentsAdapter = new NewsCommentsAdapter(
							ProfileCommentsActivity.this, commentsList);
					myCommentsList.setAdapter(newsCommentsAdapter);
					// Scrolls to the first new row: 10 old plus 10 new comments gives 20 minus 10,
					// so position 10.
					myCommentsList.setSelection(commentsList.size()
							- pageList.size());
					// times advances only when a page came back, so after an empty pull-up the
					// next one asks for the same page.
					times++;
				} else {
					Toast.makeText(ProfileCommentsActivity.this, "数据加载完毕！",
							Toast.LENGTH_LONG).show();
				}
				// Ends the footer animation whether or not the page loaded.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// This empty list is replaced by the parse result below, which may be null.
				pageList = new ArrayList<Comments>();
				String path = "{" + "\"operate\":\"getMyComments\","
						+ "\"pageNum\":" + times + ","
						+ "\"resourceItem\":\"comment\"," + "\"version\":\"1.0\"}";
				String value = Constants.getList(ProfileCommentsActivity.this,
						path, "myComments" + NewsMainActivity.user.getId()
								+ times, t, 0);
				Gson gson = new Gson();
				String token = "";
				try {
					token = new JSONObject(value).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pageList = gson.fromJson(token, t);
				// post runs loaded on the main thread, where the adapter and list may be changed.
				mPullToRefreshView.post(loaded);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 先获取网络数据，获取成功后显示于界面，否则提示更新失败
		final Runnable loaded = new Runnable() {
			@Override
			public void run() {
				if (pageList != null && pageList.size() != 0) {
					// The refreshed page becomes the list that later pull-ups append to.
					commentsList = pageList;
					newsCommentsAdapter = new NewsCommentsAdapter(
							ProfileCommentsActivity.this, pageList);
					myCommentsList.setAdapter(newsCommentsAdapter);
				} else {
					Toast.makeText(ProfileCommentsActivity.this,
							"数据更新失败，请检查网络！", Toast.LENGTH_LONG).show();
				}
				// Ends the header animation in both the success and the failure case.
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Paging restarts at page 1, and the request below uses that value.
				times = 1;
				pageList = new ArrayList<Comments>();
				String path = "{" + "\"operate\":\"getMyComments\","
						+ "\"pageNum\":" + times + ","
						+ "\"resourceItem\":\"comment\"," + "\"version\":\"1.0\"}";
				// The last argument is 1 here, while the initial load and the pull-up load pass 0.
				String value = Constants.getList(ProfileCommentsActivity.this,
						path, "myComments" + NewsMainActivity.user.getId()
								+ times, t, 1);
				Gson gson = new Gson();
				String token = "";
				try {
					token = new JSONObject(value).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pageList = gson.fromJson(token, t);
				// times becomes 2 whether or not the page loaded, so the next pull-up asks for
				// page 2.
				times++;
				mPullToRefreshView.post(loaded);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
}
