/*
 * Shows a three-page welcome pager the first time, or, once the stored "is_show" flag is "1",
 * fetches the news categories and moves on to NewsMainActivity. onCreate first stores a
 * User-Agent, then picks a path with judgeIsShow. On the fetch path a Timer waits one second and
 * hops to the UI thread. There toNewsListActivity writes default reading preferences and shows the
 * progress dialog, and initData then queries the categories on a worker thread. The category list
 * is cached in preferences as a "name,id;" string for later screens.
 */
package com.pelvirex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.adapter.WelcomeVpAdapter;
import com.pelvirex.bean.NewsCategory;
import com.pelvirex.utils.AppApplication;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.view.MyProgressDialog;
import com.pelvirex.view.WelcomeFram1;
import com.pelvirex.view.WelcomeFram2;
import com.pelvirex.view.WelcomeFram3;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面动画
 */
public class AnimWelcomeActivity extends FragmentActivity {

	private ViewPager vp_main;
	private List<Fragment> framList;
	private PagerAdapter adapter;
	private WelcomeFram1 fram1;
	private WelcomeFram2 fram2;
	private WelcomeFram3 fram3;
	private AppApplication mApplication;
	private ProgressDialog progress;

	/** 新闻分类列表 */
	private List<NewsCategory> newsCategoryList = null;

	private String[] newsCategoryName = new String[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUserAgent();
		setContentView(R.layout.activity_anim_welcome);
		if (judgeIsShow()) {
			progress = new MyProgressDialog(AnimWelcomeActivity.this);
			mApplication = (AppApplication) getApplication();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The dialog is shown on the UI thread, which later dismisses it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toNewsListActivity();
						}
					});
				}
			};
			Timer timer = new Timer();
			// One-shot delay of 1000 ms. The TimerTask runs on the Timer's own thread, which is
			// why it posts its work to the UI thread.
			timer.schedule(task, 1000);
		} else {
			initView();
		}

	}

	private void initView() {
		framList = new ArrayList<Fragment>();
		vp_main = (ViewPager) findViewById(R.id.vp_anim_welcome);
		// Keeps one page on each side of the current page alive, so with three pages the
		// neighbours of the visible page stay built.
		vp_main.setOffscreenPageLimit(1);
		fram1 = new WelcomeFram1();
		framList.add(fram1);
		fram2 = new WelcomeFram2();
		framList.add(fram2);
		// Only the third page is given a reference to this activity.
		fram3 = new WelcomeFram3(AnimWelcomeActivity.this);
		framList.add(fram3);
		adapter = new WelcomeVpAdapter(getSupportFragmentManager(), framList);
		vp_main.setAdapter(adapter);
	}

	/**
	 * 判断欢迎页是否已经显示过
	 * 
	 * @return true表示已显示过 | false表示未显示过
	 */
	private boolean judgeIsShow() {
		// Defaults to "0" when nothing is stored, so a fresh install returns false and gets the
		// pager.
		String is_show = ShareUtil.getUserInfo(AnimWelcomeActivity.this,
				"is_show", "0");
		if ("1".equals(is_show)) {
			return true;
		}
		return false;
	}

	private void toNewsListActivity() {
		// These defaults overwrite whatever was stored each time this path runs.
		// DownloadNewsActivity reads "size", "textSize", "imageView" and "dayNight" back, with 15
		// as the base font size.
		PreferenceUtils.setPrefInt(this, "size", 15);
		PreferenceUtils.setPrefString(this, "textSize", "小号");
		PreferenceUtils.setPrefInt(this, "imageView", 1);
		PreferenceUtils.setPrefInt(this, "dayNight", 1);
		PreferenceUtils.setPrefInt(this, "manage", 1);
		PreferenceUtils.setPrefInt(this, "wifiImg", 1);
		// Shown before the worker thread starts; each branch of initData dismisses it.
		progress.show();
		initData();
	}

	private void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 获取新闻分类
				Type t = new TypeToken<List<NewsCategory>>() {
				}.getType();
				String path = "{\"operate\":\"getAllCategory\","
						+ "\"resourceItem\":\"news\"," + "\"version\":\"1.0\"}";
				// The key "newsCategory", the list type and 0 are passed through to
				// Constants.getList. Its returned string must be a JSON object with a "result"
				// member.
				String value = Constants.getList(AnimWelcomeActivity.this,
						path, "newsCategory", t, 0);
				Gson gson = new Gson();
				// 获取json对象中的result属性值
				String result = "";
				// If value is not valid JSON or has no "result", result stays empty. Gson returns
				// null for empty input, so the failure branch below runs.
				try {
					JSONObject object = new JSONObject(value);
					result = object.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The TypeToken type lets Gson build a typed List<NewsCategory> rather than
				// generic maps.
				newsCategoryList = gson.fromJson(result, t);
				String newsCategoryPref = "";
				// On failure the progress dialog is closed and this activity is not finished.
				if (newsCategoryList == null || newsCategoryList.size() == 0) {
					// 后台线程没有Looper，Toast需在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							Toast toast = Toast.makeText(
									AnimWelcomeActivity.this, "服务器连接失败",
									Toast.LENGTH_LONG);
							toast.show();
						}
					});
				} else {
					// 缓存新闻分类的名称和id到sharePreferences
					for (int i = 0; i < newsCategoryList.size(); i++) {
						Log.i("test", "新闻类别=" + newsCategoryList.get(i).getName()
								+ "--" + newsCategoryList.get(i).getId());
						newsCategoryPref = newsCategoryPref
								+ newsCategoryList.get(i).getName() + ","
								+ newsCategoryList.get(i).getId() + ";";
					}
					Log.i("test", "新闻类别22=" + newsCategoryPref);
					PreferenceUtils.setPrefString(
							AnimWelcomeActivity.this,
							"newsCategoryName", newsCategoryPref);
					progress.dismiss();
					Intent intent = new Intent(AnimWelcomeActivity.this,
							NewsMainActivity.class);
					startActivity(intent);
					// finish removes this screen, so Back from the news list does not return here.
					finish();
				}

			}
		}).start();
	}

	private void initUserAgent() {
		// Acts only when no User-Agent is stored. A throwaway WebView supplies the platform's
		// default agent string, and the app suffix is appended before saving, so later launches
		// skip creating the WebView.
		if (ShareUtil.getUserInfo(AnimWelcomeActivity.this, "User-Agent", "")
				.equals("")) {
			WebView webview = new WebView(this);
			// Gives the unattached WebView a zero-size layout; only its settings are read.
			webview.layout(0, 0, 0, 0);
			WebSettings settings = webview.getSettings();
			String userAgent = settings.getUserAgentString();
			ShareUtil.saveUserInfo(AnimWelcomeActivity.this, "User-Agent",
					userAgent + " pgywxy-app-v1-test/product");
		}
	}

}
