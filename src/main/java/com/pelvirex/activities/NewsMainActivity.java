/*
 * Runs the main news screen: a scrolling row of category tabs kept in step with a ViewPager of
 * NewsFragment pages, a sliding side drawer, and a title-bar avatar for the logged-in user.
 * Categories come from a preference string of "name,id" entries joined by semicolons, and tab i
 * and page i are both built from entry i. When the stored login flag is set, initData loads the
 * user on background threads and posts message 1 to the handler, which fills the title bar and
 * DrawerView's static fields and caches the profile. Without network, initLocalData rebuilds the
 * user from that cache instead. A "setting" or "daynight" broadcast rebuilds the pages and
 * recolours the tab strip.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelvirex.adapter.DragAdapter;
import com.pelvirex.adapter.NewsFragmentPagerAdapter;
import com.pelvirex.bean.Address;
import com.pelvirex.bean.College;
import com.pelvirex.bean.User;
import com.pelvirex.fragment.NewsFragment;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.AppApplication;
import com.pelvirex.utils.BitmapUtils;
import com.pelvirex.utils.DateUtils;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.CircularImage;
import com.pelvirex.view.ColumnHorizontalScrollView;
import com.pelvirex.view.DrawerView;
import com.pelvirex.view.TitleBarStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsMainActivity extends FragmentActivity {
	
	private RelativeLayout titleBar;
	/**
	 * These are static so that the static setUserHeadHidden and other classes can reach the avatar
	 * views, bitmap and user; they hold whatever the most recently created instance last stored.
	 */
	public static CircularImage iv_user_head;
	public static ImageView iv_user_head_normal;
	public static User user;
	public static Bitmap user_head_btm;
	/**
	 * The server's icon name for a system user, set in getSysUserInfo and sent by handleHeadParam;
	 * it must be assigned before setSysUserHead runs.
	 */
	private String headFileName;
	private String head_url;
	
	public static int flag = 0;
	
	protected SlidingMenu side_drawer;

	/**
	 * Each entry must contain a comma followed by an integer id, because initTabColumn reads
	 * name[0] and initFragment parses name[1] with Integer.valueOf.
	 */
	private String newsCategoryPref = "";
	/**
	 * One of "system", "qq", "sina" or "weixin", set by initData or initLocalData; saveHeadToShare
	 * branches on it and the handler copies it to DrawerView.
	 */
	private String method;
	public ImageView img_shade_left, img_shade_right;

	private ColumnHorizontalScrollView newsColumnHorizontalScrollView;
	LinearLayout ll_colunms_RadioGroup_content;
	private ViewPager newsViewPager;
	private LinearLayout news_main_bg;
	private LinearLayout newsCategoryName_bg;
	/**
	 * Set by selectTab and read back by the broadcast receiver, so the same tab stays selected
	 * after the pages are rebuilt.
	 */
	private int columnSelectIndex = 0;
	private ImageView button_more_columns;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private PopupWindow popupWindow;
	private RelativeLayout columnsLayout;
	private GridView columnsGrid;
	private DragAdapter adapter;
	LinearLayout.LayoutParams params;
	private ArrayList<String> list;
	TextView tv_columnname;

	private String[] newsCategoryName;

	/**
	 * A value of 1 selects day colours; any other value, including the default 0, selects night
	 * colours.
	 */
	private int dayNight_y_n;
	
	private AppApplication mApplication;
	
	/**
	 * The time of the last back press that showed the exit toast; onKeyDown compares against it.
	 */
	private long mExitTime;

	private String user_id;
	
	private String userName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		newsCategoryPref = PreferenceUtils.getPrefString(NewsMainActivity.this,
				"newsCategoryName", "");
		newsCategoryName = newsCategoryPref.split(";");
		Log.i("test", "全局变量返回的值=" + newsCategoryPref);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news_main);
		TitleBarStyle.setStyleWithBack(this,null, "讯享", R.drawable.user);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Six tabs fill the screen width, so a 1080 px wide display gives each tab 180 px.
		mItemWidth = mScreenWidth / 6;
		// initView must run before judgeIsLogin below, because it looks up iv_user_head and
		// iv_user_head_normal, which judgeIsLogin and setUserHeadShow use.
		initView();
		initSlidingMenu();

		// One receiver handles both actions; onDestroy unregisters it once.
		IntentFilter filter = new IntentFilter("setting");
		registerReceiver(broadcastReceiver, filter);

		IntentFilter filter2 = new IntentFilter("daynight");
		registerReceiver(broadcastReceiver, filter2);
		// A logged-out user keeps the default icon that judgeIsLogin sets; a logged-in user gets
		// fresh data when online, otherwise the cached profile.
		if (judgeIsLogin()) {
			if (JudgeInternet.isNetActive(this, 1)) {
				initData();
			}else {
				initLocalData();
			}
		}
		
		
		
	}
	
	
	
	/**
	 * Rebuilds the user from the values saveHeadToShare cached, decoding the Base64 PNG back into
	 * a bitmap. user and DrawerView.user end up sharing one User instance.
	 */
	private void initLocalData(){
		
		String user_id = ShareUtil.getUserInfo(this, "user_id", "123456789");
		String imageString = ShareUtil.getUserInfo(this,
				"user_head_string", "");
		
		String username = ShareUtil.getUserInfo(this, "user_name", "");
		String city = ShareUtil.getUserInfo(this, "user_city", "");
		String eduback =  ShareUtil.getUserInfo(this, "user_education", "");
		String profesion = ShareUtil.getUserInfo(this, "user_profesion", "");
		String school = ShareUtil.getUserInfo(this, "user_school", "");
		String year = ShareUtil.getUserInfo(this, "user_year", "");
		byte[] byteArray = Base64.decode(imageString, Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				byteArray);
		user_head_btm = BitmapFactory.decodeStream(byteArrayInputStream);
		iv_user_head.setImageBitmap(user_head_btm);
				setUserHeadShow();
				DrawerView.iv_userhead.setImageBitmap(user_head_btm);
				DrawerView.user_head_btm = user_head_btm;
				DrawerView.tv_user_name.setText(username);

				DrawerView.tv_user_name.setTextColor(getResources()
						.getColorStateList(R.color.login_test_regist));

				// When no method was stored, this falls back to "system".
				method = ShareUtil.getUserInfo(this, "login_method", "system");

				DrawerView.method = method;
		
				User localuser = new User();
				College college = new College();
				Address address = new Address();
				address.setProvinceName(city);
				college.setName(school);
				localuser.setId(user_id);
				localuser.setName(username);
				// only system logins store a join year
				if (!"".equals(year)) {
					localuser.setJoinTime(DateUtils.getTimeFormYear(year));
				}
				localuser.setEduBackgroud(eduback);
				localuser.setMajor(profesion);
				college.setAddress(address);
				localuser.setCollege(college);
				
				user = localuser;
				DrawerView.user = localuser;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Toggles the side drawer: it closes when open and opens when closed.
	 */
	public void title_right(View v) {
		if (side_drawer.isMenuShowing()) {
			side_drawer.showContent();
		} else {
			side_drawer.showMenu();

		}
	}

	protected void initSlidingMenu() {
		side_drawer = new DrawerView(this).initSlidingMenu();

	}

	/**
	 * Back first closes any open drawer. Otherwise two presses within 2000 ms finish the activity:
	 * a press at t shows the toast, a press at t+1500 finishes, and a press at t+2500 shows the
	 * toast again. The menu key is consumed and every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (side_drawer.isMenuShowing()
					|| side_drawer.isSecondaryMenuShowing()) {
				side_drawer.showContent();
			} else {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(NewsMainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();

                } else {
                    finish();
                }	
			}

		}else if(keyCode == KeyEvent.KEYCODE_MENU){
            result = true;
        } else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initView() {
		news_main_bg = (LinearLayout) findViewById(R.id.news_main_bg);
		newsColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		newsCategoryName_bg = (LinearLayout) findViewById(R.id.newsCategoryName_bg);

		ll_colunms_RadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		button_more_columns = (ImageView) findViewById(R.id.button_more_columns);
		newsViewPager = (ViewPager) findViewById(R.id.mViewPager);
		img_shade_left = (ImageView) findViewById(R.id.shade_left);
		img_shade_right = (ImageView) findViewById(R.id.shade_right);

		// The list is rebuilt on each click in the same order as the tabs, so a grid position
		// equals a page index.
		button_more_columns.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				list = new ArrayList<String>();
				for (int i = 0; i < newsCategoryName.length; i++) {
					String[] name = newsCategoryName[i].split(",");
					list.add(name[0]);
				}
				adapter = new DragAdapter(NewsMainActivity.this, list);
				showWindow(ll_colunms_RadioGroup_content);
			}
		});

		dayNight_y_n = PreferenceUtils
				.getPrefInt(NewsMainActivity.this, "dayNight", 0);
		if (dayNight_y_n == 1) {
			newsCategoryName_bg.setBackgroundColor(getResources().getColor(
					R.color.day2));
			img_shade_right.setVisibility(View.VISIBLE);
		} else {
			newsCategoryName_bg.setBackgroundColor(getResources().getColor(
					R.color.night2));
			img_shade_right.setVisibility(View.GONE);
		}

		// This relies on newsCategoryName having been split in onCreate before initView runs.
		setChannelView();
		
		titleBar = (RelativeLayout) findViewById(R.id.titlebar_layout);
		
		iv_user_head = (CircularImage) titleBar.findViewById(R.id.iv_titlebar_userhead);
		iv_user_head_normal = (ImageView) titleBar.findViewById(R.id.iv_titlebar_right);
		
	}

	/**
	 * Shows the category grid in a full-size popup. The background drawable, together with outside
	 * touch and focus, lets a touch outside the popup dismiss it.
	 */
	public void showWindow(View v) {
		columnsLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.channel, null);
		columnsGrid = (GridView) columnsLayout.findViewById(R.id.gridView);
		columnsGrid.setAdapter(adapter);
		popupWindow = new PopupWindow(v);

		popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.setContentView(columnsLayout);

		popupWindow.showAsDropDown(v);

		columnsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moving the pager also fires pageListener, and selectTab here updates the tabs
				// directly as well.
				newsViewPager.setCurrentItem(position);
				selectTab(position);
				popupWindow.dismiss();
				// The popup is dropped after use; the next open builds a new one.
				popupWindow = null;
			}
		});
	}

	private void setChannelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * This field is only the loop counter for initTabColumn; the click listener declares its own
	 * i, so it never reads this field.
	 */
	int i;
	
	private void initTabColumn() {
		// Clearing first keeps repeated calls from adding duplicate tabs.
		ll_colunms_RadioGroup_content.removeAllViews();
		int count = newsCategoryName.length;
		newsColumnHorizontalScrollView.setParam(this, mScreenWidth,
				ll_colunms_RadioGroup_content, img_shade_left, img_shade_right);

		for (i = 0; i < count; i++) {
			params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			tv_columnname = new TextView(this);
			tv_columnname.setTextAppearance(NewsMainActivity.this,
					R.style.top_category_scroll_view_item_text);
			tv_columnname.setGravity(Gravity.CENTER);
			tv_columnname.setPadding(5, 5, 5, 5);
			// Each tab's view id is its index.
			tv_columnname.setId(i);

			String[] name = newsCategoryName[i].split(",");

			tv_columnname.setText(name[0]);
			tv_columnname.setTextSize(16 * AdapterImgUtil.getTextRate(this));
			tv_columnname.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			// Only the tab at columnSelectIndex starts out selected.
			if (columnSelectIndex == i) {
				tv_columnname.setSelected(true);
			}
			// The clicked view is found by identity among the children, and its index becomes the
			// pager page; the pager's page listener then runs selectTab.
			tv_columnname.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int i = 0; i < ll_colunms_RadioGroup_content
							.getChildCount(); i++) {
						View localView = ll_colunms_RadioGroup_content
								.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							newsViewPager.setCurrentItem(i);
						}
					}
				}
			});
			ll_colunms_RadioGroup_content.addView(tv_columnname, i, params);
		}
	}

	/**
	 * Records the selection, scrolls the strip to the chosen tab, and then marks that tab alone as
	 * selected.
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < ll_colunms_RadioGroup_content.getChildCount(); i++) {
			View checkView = ll_colunms_RadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// scroll so that the selected tab is centred on screen
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			// With a 1080 px screen, a tab whose left edge is at 540 and whose width is 180 gives
			// 540 + 90 - 540 = 90.
			newsColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// Clears the selected state on every other tab so that only tab_postion stays highlighted.
		for (int j = 0; j < ll_colunms_RadioGroup_content.getChildCount(); j++) {
			View checkView = ll_colunms_RadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
	
	/**
	 * Builds one NewsFragment per category entry, each given its integer id as "newsCategoryId",
	 * and installs a new pager adapter over them. The list is cleared first so rebuilds do not
	 * stack pages.
	 */
	private void initFragment() {

		fragments.clear();
		int count = newsCategoryName.length;
		for (int i = 0; i < count; i++) {
			String[] name = newsCategoryName[i].split(",");
			Bundle data = new Bundle();

			// A non-numeric second field throws NumberFormatException here.
			data.putInt("newsCategoryId", Integer.valueOf(name[1]));
			NewsFragment newfragment = new NewsFragment(this);
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}

		NewsFragmentPagerAdapter pagerAdapter = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		newsViewPager.setAdapter(pagerAdapter);
		newsViewPager.setOnPageChangeListener(pageListener);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			newsViewPager.setCurrentItem(position);
			selectTab(position);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Rebuilds the pages from the newsCategoryName array built in onCreate, because the preference
	 * string is not read again here, and then reapplies the day or night colour.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {


			initFragment();

			dayNight_y_n = PreferenceUtils.getPrefInt(NewsMainActivity.this,
					"dayNight", 0);
			if (dayNight_y_n == 1) {
				newsCategoryName_bg.setBackgroundColor(getResources().getColor(
						R.color.day2));
			} else {
				newsCategoryName_bg.setBackgroundColor(getResources().getColor(
						R.color.night2));
				img_shade_right.setVisibility(View.GONE);
			}
			// Installing a new adapter returns the pager to page 0, so the previous selection is
			// restored here.
			newsViewPager.setCurrentItem(columnSelectIndex);
			selectTab(columnSelectIndex);

		}
	};
	
	/**
	 * When logged in, repaints the title-bar and drawer avatars and the name from DrawerView's
	 * static copies rather than from this class's fields. It requires DrawerView.user to be
	 * non-null.
	 */
	protected void onRestart(){
		Log.i("cnlog", "NewMain onRestart");
		super.onRestart();
		if (judgeIsLogin()) {
			
			setUserHeadShow();
			if (DrawerView.user_head_btm==null) {
				iv_user_head.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				DrawerView.iv_userhead.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			}else {
				iv_user_head.setImageBitmap(DrawerView.user_head_btm);
				DrawerView.iv_userhead.setImageBitmap(DrawerView.user_head_btm);
			}
			DrawerView.tv_user_name.setText(DrawerView.user.getName());
			
		}
	}
	

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. Message 1 is sent by
	 * both fetch paths after user_head_btm has been assigned, and a null bitmap falls back to the
	 * launcher icon.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (user_head_btm != null) {
					iv_user_head.setImageBitmap(user_head_btm);
					// The profile is cached only when a bitmap exists, because saveHeadToShare
					// compresses it.
					saveHeadToShare();
				} else {
					iv_user_head.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				}
				setUserHeadShow();
				DrawerView.user = user;
				if (user_head_btm == null) {
					DrawerView.iv_userhead.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_launcher));
				} else {
					DrawerView.iv_userhead.setImageBitmap(user_head_btm);
				}

				DrawerView.user_head_btm = user_head_btm;
				// A null or empty name shows the placeholder nickname.
				if (user.getName() != null && !"".equals(user.getName())) {
					DrawerView.tv_user_name.setText(user.getName());
				} else {
					DrawerView.tv_user_name.setText("昵称");
				}

				DrawerView.tv_user_name.setTextColor(getResources()
						.getColorStateList(R.color.login_test_regist));

				DrawerView.method = method;

			}
		}
	};
	
	
	/**
	 * Picks the fetch path from the stored login method. System accounts log in to the server and
	 * download the avatar. qq, sina and weixin accounts build the user from the stored name and id
	 * and fetch the stored avatar URL.
	 */
	private void initData() {

		Log.i("cnlog", "init head");


		String loginMethod = ShareUtil.getUserInfo(this, "login_method",
				"system");
		if ("system".equals(loginMethod)) {

			method = "system";

			// The login and user-info posts run off the main thread, like the avatar fetches.
			new Thread() {
				@Override
				public void run() {
			// This runs blocking network posts. On success it starts a second thread for the
			// avatar download; on failure it shows the default icon and clears is_login on the UI
			// thread, so the next launch is treated as logged out.
			boolean isLogin = getSysUserInfo();
			if (isLogin) {
				
				setSysUserHead();
			}else runOnUiThread(new Runnable() {
				@Override
				public void run() {
				setUserHeadShow();
				iv_user_head.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				ShareUtil.saveUserInfo(NewsMainActivity.this, "is_login", "0");
				}
			});
				}
			}.start();
			

		} else {
			// An unrecognised method leaves userName, head_url and user_id holding their previous
			// values, which are null on first use.
			user = new User();
			if ("qq".equals(loginMethod)) {

				method = "qq";

				userName = ShareUtil.getUserInfo(this, "qq_name", "");

				head_url = ShareUtil.getUserInfo(this, "qq_head_big", "");

				user_id = ShareUtil.getUserInfo(this, "qq_id", "");
			} else if ("sina".equals(loginMethod)) {

				method = "sina";

				userName = ShareUtil.getUserInfo(this, "sina_name", "");

				head_url = ShareUtil.getUserInfo(this, "sina_head", "");

				user_id = ShareUtil.getUserInfo(this, "sina_id", "");
			} else if ("weixin".equals(loginMethod)) {

				method = "weixin";

				userName = ShareUtil.getUserInfo(this, "wx_name", "");

				head_url = ShareUtil.getUserInfo(this, "wx_head", "");

				user_id = ShareUtil.getUserInfo(this, "wx_id", "");
			}
			user.setName(userName);
			user.setId(user_id);
			
			new Thread() {
				@Override
				public void run() {
					user_head_btm = BitmapUtils.getbitmap(head_url);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
		}

	}
	
	/**
	 * Downloads the avatar on a background thread. An empty response yields a null bitmap, and an
	 * exception is logged with the message still sent, so the handler runs in every case.
	 */
	private void setSysUserHead() {
		new Thread(){
			public void run() {
				try {
				
					byte[] headBytes = WebUtil.download(handleHeadParam());
					user_head_btm = headBytes.length == 0 ? null : BitmapFactory.decodeByteArray(headBytes, 0, headBytes.length);
			
					} catch (Exception e) {
					e.printStackTrace();
				}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * headFileName is inserted between single quotes as is.
	 */
	private String handleHeadParam(){
		return "{'operate':'download','resourceItem':'file','version':'1.0','filename':'"
				+ headFileName + "'}";
	}

	/**
	 * Logs in with the stored credentials, saving the session cookie, and then asks for user info
	 * with that cookie. The result is true only when "msg" is "success", in which case user is
	 * replaced by the Gson-parsed "result". Empty credentials return false without any request,
	 * and a JSONException also returns false.
	 */
	private boolean getSysUserInfo() {

		boolean isLogin = false;
		String username = ShareUtil.getUserInfo(this, "sys_username", "");
		String password = ShareUtil.getUserInfo(this, "sys_password", "");

		if (!"".equals(username) && !"".equals(password)) {

			WebUtil.postSaveCookie(
					handleLoginParam(username, password), this);
			String jsonResult = WebUtil.postSendCookie(
					handleGetUserinfoParam(), this);

			try {
				JSONObject obj = new JSONObject(jsonResult);
				String msg = obj.getString("msg");
				if ("success".equals(msg)) {
					String userJson = obj.getString("result");
					Type type = new TypeToken<User>() {
					}.getType();
					Gson gson = new Gson();
					user = gson.fromJson(userJson, type);
					headFileName = user.getIcon();
					Log.i("cnlog", "server userhead:" + headFileName);
					isLogin = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				isLogin = false;
			}
		}
		return isLogin;
	}

	public String handleLoginParam(String username, String password) {
		String url;
		if (username.indexOf("@") > -1) {
			url = "{" + "\"operate\":\"login\"," + "\"resourceItem\":\"user\","
					+ "\"user\":{\"email\":" + JSONObject.quote(username)
					+ ",\"password\":" + JSONObject.quote(password) + "},"
					+ "\"version\":\"1.0\"" + "}";
		} else {
			url = "{" + "\"operate\":\"login\"," + "\"resourceItem\":\"user\","
					+ "\"user\":{\"phone\":" + JSONObject.quote(username)
					+ ",\"password\":" + JSONObject.quote(password) + "}," + "\"version\":"
					+ "\"1.0\"" + "}";
		}
		return url;
	}

	private String handleGetUserinfoParam() {
		return "{'operate':'getUserInfo','resourceItem':'user','version':'1.0'}";
	}
	
	
	/**
	 * Only the value "0", which is also the default when nothing is stored, means logged out. In
	 * that case it also shows the circular view with the launcher icon.
	 */
	private boolean judgeIsLogin() {
		boolean isLogin = false;
		String is_login = ShareUtil.getUserInfo(this, "is_login", "0");
		Log.i("cnlog", is_login);
		if ("0".equals(is_login)) {
			setUserHeadShow();
			iv_user_head.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			isLogin = false;
		} else {
			isLogin = true;
		}
		return isLogin;
	}
	
	/**
	 * Hides both avatar views; INVISIBLE keeps the circular view's space in the layout, while GONE
	 * removes the plain view's space.
	 */
	public static void setUserHeadHidden(){
		iv_user_head_normal.setVisibility(View.GONE);
		iv_user_head.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Swaps the plain title-bar image for the circular avatar view.
	 */
	public void setUserHeadShow(){
		iv_user_head_normal.setVisibility(View.INVISIBLE);
		iv_user_head.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Caches the avatar as a Base64 PNG together with the profile, under the keys that
	 * initLocalData reads. PNG is lossless, so the quality value of 50 has no effect.
	 */
	public void saveHeadToShare() {
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
		user_head_btm.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		String imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
		
		ShareUtil.saveUserInfo(this, "user_head_string", imageString);
		ShareUtil.saveUserInfo(this, "user_name", user.getName());
		String user_id = "";
		// Only system users store the extra profile fields, which requires their college and
		// address to be non-null. Third-party users re-read their stored id, with the method name
		// used as the fallback.
		if ("system".equals(method)) {
			user_id = String.valueOf(user.getId());
			ShareUtil.saveUserInfo(this, "user_city", user.getCollege().getAddress().getProvinceName());
			ShareUtil.saveUserInfo(this, "user_school", user.getCollege().getName());
			ShareUtil.saveUserInfo(this, "user_year", DateUtils.getYearFromTime(user.getJoinTime()));
			ShareUtil.saveUserInfo(this, "user_education", user.getEduBackgroud());
			ShareUtil.saveUserInfo(this, "user_profesion", user.getMajor());
		}else if ("qq".equals(method)) {
			user_id = ShareUtil.getUserInfo(this, "qq_id", "qq");
		}else if ("sina".equals(method)) {
			user_id = ShareUtil.getUserInfo(this, "sina_id", "sina");
		}else if ("weixin".equals(method)) {
			user_id = ShareUtil.getUserInfo(this, "wx_id", "weixin");
		}
		ShareUtil.saveUserInfo(this, "user_id", user_id);
	}

	
	
}
