/*
 * Lists saved news from CollectionsDao and lets the user delete some of them. A manage flag stored
 * in preferences switches between two modes: browsing, where tapping a row opens the news detail,
 * and delete mode, which shows a delete bar. The title button toggles the flag, and onResume
 * resets it to browsing. Each load reads all saved news on a worker thread and hands the list to
 * handler h on the main thread. h builds a new adapter when newsAdapter is null and otherwise
 * replaces its data. Deletion reads comma-ended ids from the deleteNum preference, deletes each
 * one, then reloads.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvirex.adapter.NewsAdapter;
import com.pelvirex.bean.News;
import com.pelvirex.sqlite.CollectionsDao;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.view.MyProgressDialog;
import com.pelvirex.view.TitleBarStyle;

import java.util.List;

public class ProfileCollectionActivity extends Activity  implements View.OnClickListener {
	private static final int MSG_SUCCESS = 1;// 获取数据成功的标识
	private static final int MSG_FAILED = 0;// 获取数据失败的标识
	private ListView list;
	private ImageView manage;
	private FrameLayout delete;
	private ProgressDialog progress;
	private NewsAdapter newsAdapter;
	private RelativeLayout profile_collection_bg,titleBar,deleteBar;
	private LinearLayout collection_delete;
	/**
	 * Mirrors the manage preference. 1 is browsing, where row taps open details; 0 is delete mode
	 * with the delete bar shown.
	 */
	private int manage_y_n;
	private int dayNight_y_n;// 夜间模式判断 0为夜间 1为日间
	CollectionsDao collectionsDao = new CollectionsDao(this);
	private String delete_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_profile_collection);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back,"我的收藏", null);
		// Each visit starts with no ids marked for deletion.
		PreferenceUtils.setPrefString(this, "deleteNum", "");
		dayNight_y_n = PreferenceUtils.getPrefInt(this, "dayNight", 0);
		manage_y_n = PreferenceUtils.getPrefInt(this, "manage", 0);
		initView();
		initOnclickListen();
		progress = new MyProgressDialog(this);
	}
	/*用于响应标题栏右侧按钮动作*/
	public void title_right(View v){
		manage_y_n=PreferenceUtils.getPrefInt(this, "manage", 0);
		// Flips the flag: 0 becomes 1 and hides the delete bar, while 1 becomes 0 and shows it.
		// The icon changes with the flag.
		if (manage_y_n == 0) {
			manage.setBackgroundResource(R.drawable.collection_manage);
			PreferenceUtils.setPrefInt(this, "manage", 1);
			delete.setVisibility(View.GONE);
		}else {
			manage.setBackgroundResource(R.drawable.collection_manage_sure);
			PreferenceUtils.setPrefInt(this, "manage", 0);
			delete.setVisibility(View.VISIBLE);
		}
		// Nulling the adapter makes h build a fresh one, which also clears deleteNum, so marks
		// from the previous mode are dropped.
		newsAdapter = null;
		getNewsList();
	}
	private void initView() {
		profile_collection_bg = (RelativeLayout) findViewById(R.id.profile_collection_bg);
		list = (ListView) findViewById(R.id.collection_list);
		titleBar = (RelativeLayout) findViewById(R.id.titlebar_layout);
		deleteBar = (RelativeLayout) findViewById(R.id.delete_bar_menu);
		collection_delete = (LinearLayout) deleteBar.findViewById(R.id.collection_delete);
		delete = (FrameLayout) findViewById(R.id.delete_bar_layout);
		manage = (ImageView) titleBar.findViewById(R.id.iv_titlebar_right);
		// manage_y_n was read in onCreate before this call, so the icon matches the stored mode
		// until onResume sets browsing.
		if (manage_y_n == 0) {
			manage.setBackgroundResource(R.drawable.collection_manage_sure);
		}else {
			manage.setBackgroundResource(R.drawable.collection_manage);
		}
		manage.setVisibility(View.VISIBLE);
		if (dayNight_y_n == 0) {
			profile_collection_bg.setBackgroundColor(getResources().getColor(R.color.night));		
		}
	}

	private void initOnclickListen() {
		collection_delete.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection_delete:
			delete_num = PreferenceUtils.getPrefString(ProfileCollectionActivity.this, "deleteNum","");
			// An empty string, the default when nothing is stored, shows the toast and deletes
			// nothing.
			if (delete_num.equals("")||delete_num==null||delete_num.length()<=0) {
				Toast.makeText(this, "没有要删除的新闻！", Toast.LENGTH_SHORT).show();
			}else {
				// This drops the last comma; the rest must be comma-separated integers. For
				// example, "12,15," gives "12,15", which deletes ids 12 and 15. A non-numeric
				// piece throws NumberFormatException.
				delete_num = delete_num.substring(0, delete_num.length()-1);
				String[] ids = delete_num.split(",");
				for (int j = 0; j < ids.length; j++) {
					collectionsDao.deleteNews(Integer.valueOf(ids[j]));
				}
				// A null adapter makes h rebuild the list and clear deleteNum, so the deleted ids
				// are not deleted again.
				newsAdapter = null;
				getNewsList();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reloads each time the screen becomes visible, so changes made on other screens show up here.
	 */
	protected void onStart() {
		super.onStart();
		getNewsList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume returns to browsing mode and stores 1, so the next title press enters delete
		// mode.
		manage.setBackgroundResource(R.drawable.collection_manage);
		PreferenceUtils.setPrefInt(this, "manage", 1);
	}
	private void getNewsList() {
		progress.setMessage("正在获取数据...");
		progress.show();
		// The database read runs off the main thread; the progress dialog shown above is dismissed
		// in h.
		Thread t = new Thread(new Runnable() {
			public void run() {
				List<News> newsList = collectionsDao.getAllNews();
				Message msg = h.obtainMessage();
				// On a null result msg.obj stays null, and h passes that null list to the adapter.
				if (newsList != null) {
					msg.arg1 = MSG_SUCCESS;
					msg.obj = newsList;
				} else {
					msg.arg2 = MSG_FAILED;
				}
				h.sendMessage(msg);
			}
		});
		t.start();
	}
	/**
	 * Created with the activity on the main thread, so the list and dialog are updated there.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progress.dismiss();
			List<News> newsList = (List<News>) msg.obj;
			if (newsAdapter == null) {
				// New rows show nothing picked, so the stored selection starts empty too.
				PreferenceUtils.setPrefString(ProfileCollectionActivity.this, "deleteNum", "");
				newsAdapter = new NewsAdapter(ProfileCollectionActivity.this,newsList, 0);
				list.setAdapter(newsAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView,View view, int position, long l) {
						// The flag is reread on each tap, so taps in delete mode open nothing
						// here.
						manage_y_n = PreferenceUtils.getPrefInt(ProfileCollectionActivity.this,"manage", 0);
						if (manage_y_n == 1 ) {
							Intent intent = new Intent(ProfileCollectionActivity.this,NewsDetail2Activity.class);
							News n = newsAdapter.getItem(position);
							Bundle bundle = new Bundle();
							bundle.putSerializable("news", n);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						}
				}});
			} else {
				// With an adapter already in place only the data is swapped, and the click
				// listener set at first build stays.
				newsAdapter.setData(newsList);
				newsAdapter.notifyDataSetChanged();
			}
		};
	};
}
