/*
 * Lists the news articles cached in the local database and lets the user open one or delete a
 * picked set. getNewsList reads the rows on a worker thread and hands them through the Handler h,
 * which builds the adapter on the main thread or swaps its data. The "manage" preference decides
 * the mode: 1 means tapping a row opens DownloadNewsActivity, 0 means the delete bar is shown and
 * rows are not opened. Row picks arrive through the "deleteNum" preference, which the delete
 * button reads; after a delete or a mode switch the adapter is dropped and rebuilt so its
 * selection starts fresh.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvirex.adapter.NewsDownloadAdapter;
import com.pelvirex.bean.NewsDownload;
import com.pelvirex.sqlite.DownloadDao;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.view.MyProgressDialog;
import com.pelvirex.view.TitleBarStyle;

import java.util.List;

public class ProfileDownloadActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound to this activity at construction, before onCreate; both the worker thread in
	 * getNewsList and the delete loop in onClick use it.
	 */
	DownloadDao downloadDao = new DownloadDao(this);

	/**
	 * Created at the end of onCreate, which must run before onStart calls getNewsList, since that
	 * method shows this dialog.
	 */
	private ProgressDialog progress; // 进度条
	private ListView list;
	private NewsDownloadAdapter newsAdapter;

	private RelativeLayout titleBar;
	private RelativeLayout deleteBar;

	private LinearLayout download_delete;
	private FrameLayout delete;
	private RelativeLayout profile_download_bg;
	private ImageView manage;
	/**
	 * manage_y_n mirrors the "manage" preference (1 browse, 0 edit) and dayNight_y_n the
	 * "dayNight" preference, where 0 selects the night background.
	 */
	private int manage_y_n, dayNight_y_n;
	private String delete_num;

	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILED = 0;
	/**
	 * 用于接收消息。
	 */
	private Handler h = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Runs on the main thread because h was created there while the activity was
			// constructed, so views may be touched here; the dialog shown by getNewsList is closed
			// first.
			progress.dismiss();
			List<NewsDownload> newsList = (List<NewsDownload>) msg.obj;
			// The break ends the loop after one pass, so only the first item is logged.
			for (NewsDownload newsDownload : newsList) {
				Log.i("cnlog", "title : " + newsDownload.getTitle());
				Log.i("cnlog", "cover : " + newsDownload.getCover());
				Log.i("cnlog", "content : " + newsDownload.getContent());
				break;
			}
			// 创建ListView所需要的适配器。
			if (newsAdapter == null) {
				// New rows show nothing picked, so the stored selection starts empty too.
				PreferenceUtils.setPrefString(ProfileDownloadActivity.this, "deleteNum", "");
				newsAdapter = new NewsDownloadAdapter(
						ProfileDownloadActivity.this, newsList, 0);
				list.setAdapter(newsAdapter);
				// 为ListView注册一个监听器，当用户点击了ListView中的任何一个子项时，就会回调onItemClick()方法。
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The preference is read again on every tap rather than trusting the
						// field, so a mode change made in title_right or onResume takes effect at
						// once.
						manage_y_n = PreferenceUtils
								.getPrefInt(ProfileDownloadActivity.this,
										"manage", 0);
						if (manage_y_n == 1) {
							Intent intent = new Intent(
									ProfileDownloadActivity.this,
									DownloadNewsActivity.class);
							// The tapped position maps straight to the adapter's item, and the
							// whole NewsDownload is passed as a Serializable extra under "news".
							NewsDownload n = newsAdapter.getItem(position);
							Bundle bundle = new Bundle();
							bundle.putSerializable("news", n);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					}

				});
			} else {
				// When an adapter already exists, as on a plain onStart refresh, the list is
				// swapped in place and the existing click listener is kept.
				newsAdapter.setData(newsList);
				newsAdapter.notifyDataSetChanged();
			}
		}
	};

	// 第一：默认初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 指定一个布局给用户看
		setContentView(R.layout.activity_profile_download);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "离线缓存",
				null);
		// Both preferences must be read before initView, which picks the title icon and the
		// background from them.
		dayNight_y_n = PreferenceUtils.getPrefInt(ProfileDownloadActivity.this,
				"dayNight", 0);
		manage_y_n = PreferenceUtils.getPrefInt(ProfileDownloadActivity.this,
				"manage", 0);
		// 初始化组件
		initView();

		// 初始化监听
		initOnclickListen();

		progress = new MyProgressDialog(this);

	}

	/**
	 * 点击titelbar右边的按钮
	 */
	public void title_right(View v) {
		// From 0 it switches to 1, hiding the delete bar and showing the browse icon; from 1 it
		// switches to 0 and shows the delete bar.
		manage_y_n = PreferenceUtils.getPrefInt(ProfileDownloadActivity.this,
				"manage", 0);
		if (manage_y_n == 0) {
			manage.setBackgroundResource(R.drawable.collection_manage);
			PreferenceUtils.setPrefInt(ProfileDownloadActivity.this, "manage",
					1);
			delete.setVisibility(View.GONE);
		} else {
			manage.setBackgroundResource(R.drawable.collection_manage_sure);
			PreferenceUtils.setPrefInt(ProfileDownloadActivity.this, "manage",
					0);
			delete.setVisibility(View.VISIBLE);
		}
		// Clearing the adapter makes the handler build a new one, which also empties "deleteNum",
		// so picks made in the old mode are discarded.
		newsAdapter = null;
		getNewsList(); // 获取数据。
	}

	private void initView() {
		profile_download_bg = (RelativeLayout) this
				.findViewById(R.id.profile_download_bg);
		list = (ListView) this.findViewById(R.id.download_list);
		titleBar = (RelativeLayout) this.findViewById(R.id.titlebar_layout);

		deleteBar = (RelativeLayout) findViewById(R.id.delete_bar_menu_download);
		download_delete = (LinearLayout) deleteBar
				.findViewById(R.id.download_delete);
		delete = (FrameLayout) findViewById(R.id.delete_bar_layout_download);

		manage = (ImageView) titleBar.findViewById(R.id.iv_titlebar_right);
		if (manage_y_n == 0) {
			manage.setBackgroundResource(R.drawable.collection_manage_sure);
		} else {
			manage.setBackgroundResource(R.drawable.collection_manage);
		}
		manage.setVisibility(View.VISIBLE);
		if (dayNight_y_n == 0) {
			profile_download_bg.setBackgroundColor(getResources().getColor(
					R.color.night));
		}
	}

	private void initOnclickListen() {
		download_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_delete: // 删除缓存某些新闻操作。
			delete_num = PreferenceUtils.getPrefString(
					ProfileDownloadActivity.this, "deleteNum", "");
			// An empty stored value means no row was picked, so nothing is deleted and only a
			// toast is shown.
			if (delete_num.equals("") || delete_num == null
					|| delete_num.length() <= 0) {
				Toast.makeText(this, "没有要删除的新闻！", Toast.LENGTH_SHORT).show();
			} else {
				// "deleteNum" is a comma-terminated id list such as "5,12,". The last comma is
				// dropped and the rest split. A non-numeric id makes Integer.valueOf throw.
				delete_num = delete_num.substring(0, delete_num.length() - 1);
				Log.i("cnlog", delete_num);
				String[] ids = delete_num.split(",");
				for (int j = 0; j < ids.length; j++) {
					downloadDao.deleteNews(Integer.valueOf(ids[j]));
				}
				// The rebuilt adapter clears "deleteNum", so the same ids are not sent again on
				// the next tap.
				newsAdapter = null;
				getNewsList();
			}
			break;
		}
	}

	// 第二：Activity状态
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the list each time the activity starts, including when returning from
		// DownloadNewsActivity.
		getNewsList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground puts the screen back in browse mode, overriding the icon
		// initView chose from the value read in onCreate.
		manage.setBackgroundResource(R.drawable.collection_manage);
		PreferenceUtils.setPrefInt(ProfileDownloadActivity.this, "manage", 1);
	}

	/**
	 * 启动一个线程，从数据库获取缓存的新闻列表
	 */
	private void getNewsList() {
		// The dialog is shown on the calling main thread; only the database read is moved to the
		// worker thread, and its result comes back through h.
		progress.setMessage("正在获取数据...");
		progress.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// 读取全部缓存的新闻
				List<NewsDownload> newsList = downloadDao.getAllNews();
				// 创建一个Message
				Message msg = h.obtainMessage();

				if (newsList != null) {
					msg.arg1 = MSG_SUCCESS;
					msg.obj = newsList;
				} else {
					msg.arg2 = MSG_FAILED;
				}
				// 发送信息到handler
				h.sendMessage(msg);
			}
		});
		t.start();
	}

}
