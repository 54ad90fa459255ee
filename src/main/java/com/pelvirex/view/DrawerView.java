/*
 * Builds a sliding menu on the right side of the news main activity and runs it. initSlidingMenu
 * creates and attaches the menu and inflates its layout. Next, initView binds the views and paints
 * them from two stored integer preferences, initOnclickListen sends every click to onClick, and
 * judgeIsLogin shows either the logged-in or the logged-out panel. onClick opens other screens, or
 * flips the "dayNight" or "imageView" preference and repaints right away. A receiver registered in
 * the constructor reruns initView on "setting2" and "daynight2" broadcasts, and the static user
 * fields and two static views are shared by every instance.
 */
package com.pelvirex.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.ProfileCollectionActivity;
import com.pelvirex.activities.ProfileCommentsActivity;
import com.pelvirex.activities.ProfileDownloadActivity;
import com.pelvirex.activities.R;
import com.pelvirex.activities.SettingActivity;
import com.pelvirex.activities.SettingUserInfoActivity;
import com.pelvirex.bean.User;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.BitmapUtils;
import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滑动菜单视图类
 * 
 */
public class DrawerView implements View.OnClickListener {
	/**
	 * Host activity: it supplies preferences, resources and receiver registration, and it starts
	 * every screen opened from the menu.
	 */
	private final NewsMainActivity activity;

	private LinearLayout userInfo_bg, collection_bg, download_bg, message_bg,
			imageView, dayNight, ll_login, ll_unlogin;
	private TextView userInfo, collection, message, imageView_tv, dayNight_tv,
			offline_tv, night_mode_text, tv_download;
	private RelativeLayout profile_bg, setting_btn;
	private Button btn_toLogin;
	private ImageView setting, iv_offline, iv_hasimg, iv_daynight;
	/**
	 * Static, so other classes can reach it; each initView call points it at the view of the
	 * latest menu, replacing any earlier instance's view.
	 */
	public static ImageView iv_userhead;
	public static TextView tv_user_name;
	private SwitchButton night_mode_btn;
	/**
	 * Cached copies of the "imageView" and "dayNight" preferences; onClick only ever writes 1 or
	 * 0, and any value other than 1 is painted the same as 0.
	 */
	private int imageView_y_n, dayNight_y_n;
	/**
	 * Static state shared with other code; onClick passes user, user_head_btm and method to the
	 * user-info screen, and they stay null until something assigns them.
	 */
	public static User user;
	public static Bitmap user_head_btm;
	public static String method;
	private String userName;
	private String head_url;
	private String headFileName;
	/**
	 * 滑动菜单
	 */
	SlidingMenu slidingMenu;

	/**
	 * initView reads both preferences again, so these first values only matter until the menu is
	 * built.
	 */
	public DrawerView(NewsMainActivity activity) {
		imageView_y_n = PreferenceUtils.getPrefInt(activity, "imageView", 0);
		dayNight_y_n = PreferenceUtils.getPrefInt(activity, "dayNight", 0);
		this.activity = activity;
		// The receiver field is declared further down, but instance initializers run before the
		// constructor body, so it is already set here. Its handler runs initView through
		// slidingMenu, so neither action may arrive before initSlidingMenu has run.
		this.activity.registerReceiver(broadcastReceiver, new IntentFilter("setting2"));
		this.activity.registerReceiver(broadcastReceiver, new IntentFilter("daynight2"));
	}

	/**
	 * 初始化滑动菜单
	 */
	public SlidingMenu initSlidingMenu() {
		slidingMenu = new SlidingMenu(activity);
		// RIGHT puts the menu on the right edge, and TOUCHMODE_MARGIN lets a drag open it only
		// from the screen margin; 0.35 sets how strongly the menu fades as it slides.
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadowright);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35F);
		// SLIDING_WINDOW slides the whole window, action bar included, rather than only the
		// content area.
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		// setMenu inflates activity_profile. It has to run before initView, because every
		// findViewById there goes through slidingMenu.
		slidingMenu.setMenu(R.layout.activity_profile);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			public void onOpened() {
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			public void onClosed() {
			}
		});
		initView();
		initOnclickListen();
		// judgeIsLogin must follow initView because it uses ll_login, ll_unlogin and tv_user_name,
		// which are bound there.
		judgeIsLogin();
		return slidingMenu;
	}

	/**
	 * 获取用户信息,如果是系统用户,解析json数据,三方只需获取用户名及头像url
	 */
	private void initData() {
		String loginMethod = ShareUtil.getUserInfo(activity, "login_method",
				"system");
		if ("system".equals(loginMethod)) {
			method = "system";
			boolean result = getSysUserInfo();
			if (result)
				setSysUserHead();
		} else {
			user = new User();
			if ("qq".equals(loginMethod)) {
				method = "qq";
				userName = ShareUtil.getUserInfo(activity, "qq_name", "");
				head_url = ShareUtil.getUserInfo(activity, "qq_head_big", "");
			} else if ("sina".equals(loginMethod)) {
				method = "sina";
				userName = ShareUtil.getUserInfo(activity, "sina_name", "");
				head_url = ShareUtil.getUserInfo(activity, "sina_head", "");
			} else if ("weixin".equals(loginMethod)) {
				method = "weixin";
				userName = ShareUtil.getUserInfo(activity, "wx_name", "");
				head_url = ShareUtil.getUserInfo(activity, "wx_head", "");
			}
			user.setName(userName);
			new Thread() {
				public void run() {
					user_head_btm = BitmapUtils.getbitmap(head_url);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	/**
	 * 获取系统用户信息,解析json
	 * 
	 * @return
	 */
	private boolean getSysUserInfo() {
		boolean result = false;
		String resultJson = WebUtil.post(handleGetUserinfoParam());
		try {
			JSONObject resultObject = new JSONObject(resultJson);
			String msg = resultObject.getString("msg");
			if ("success".equals(msg)) {
				String userJson = resultObject.getString("result");
				Type type = new TypeToken<User>() {
				}.getType();
				Gson gson = new Gson();
				user = gson.fromJson(userJson, type);
				headFileName = user.getIcon();
				result = true;
			} else {
				Toast.makeText(activity, "系统错误，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				result = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取用户头像,开新线程,通知handler更新页面
	 */
	private void setSysUserHead() {
		new Thread() {
			public void run() {
				try {
					byte[] data = WebUtil.download(handleHeadParam());
					if (data == null || data.length == 0) {
						user_head_btm = null;
					} else {
						user_head_btm = BitmapFactory.decodeByteArray(data, 0,
								data.length);
					}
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
	 * 下载用户头像参数
	 * 
	 * @return
	 */
	private String handleHeadParam() {
		return "{'operate':'download','resourceItem':'file','version':'1.0',"
				+ "'filename':'" + headFileName + "'}";
	}

	private String handleGetUserinfoParam() {
		return "{'operate':'getUserInfo','resourceItem':'user',"
				+ "'version':'1.0'}";
	}

	/**
	 * 处理UI返回的消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				tv_user_name.setText(user.getName());
				if (user_head_btm != null) {
					iv_userhead.setImageBitmap(user_head_btm);
				} else {
					iv_userhead.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.ic_launcher));
				}
			}
		};
	};

	/**
	 * Runs once from initSlidingMenu and again every time the receiver fires, so it must stay
	 * repeatable: each call finds the same views again and overwrites their text and colors
	 * instead of adding to them.
	 */
	private void initView() {
		profile_bg = (RelativeLayout) slidingMenu
				.findViewById(R.id.profile_bg);
		userInfo_bg = (LinearLayout) slidingMenu
				.findViewById(R.id.profile_userinfo_layout);
		collection_bg = (LinearLayout) slidingMenu
				.findViewById(R.id.profile_collection_layout);
		download_bg = (LinearLayout) slidingMenu
				.findViewById(R.id.profile_download_layout);
		tv_download=(TextView)slidingMenu
				.findViewById(R.id.profile_download);
		message_bg = (LinearLayout) slidingMenu
				.findViewById(R.id.profile_message_layout);
		userInfo = (TextView) slidingMenu.findViewById(R.id.profile_userinfo);
		collection = (TextView) slidingMenu
				.findViewById(R.id.profile_collection);
		message = (TextView) slidingMenu.findViewById(R.id.profile_message);
		setting = (ImageView) slidingMenu.findViewById(R.id.profile_setting_iv);
		imageView = (LinearLayout) slidingMenu
				.findViewById(R.id.profile_imageview);
		dayNight = (LinearLayout) slidingMenu.findViewById(R.id.profile_daynight);
		offline_tv = (TextView) slidingMenu.findViewById(R.id.profile_offline_tv);
		imageView_tv = (TextView) slidingMenu
				.findViewById(R.id.profile_imageview_tv);
		dayNight_tv = (TextView) slidingMenu.findViewById(R.id.profile_daynight_tv);
		ll_login = (LinearLayout) slidingMenu.findViewById(R.id.ll_profile_login);
		ll_unlogin = (LinearLayout) slidingMenu
				.findViewById(R.id.ll_profile_unlogin);
		iv_userhead = (ImageView) slidingMenu.findViewById(R.id.profile_user_img);
		tv_user_name = (TextView) slidingMenu
				.findViewById(R.id.tv_profile_user_name);
		btn_toLogin = (Button) slidingMenu.findViewById(R.id.btn_profile_tologin);

		// Read again instead of taken from the constructor, so a rerun after "setting2" or
		// "daynight2" picks up values changed elsewhere.
		imageView_y_n = PreferenceUtils.getPrefInt(activity, "imageView", 0);
		dayNight_y_n = PreferenceUtils.getPrefInt(activity, "dayNight", 0);

		// A stored 1 gives the label "无图模式" and anything else gives "有图模式"; onClick uses the same
		// pairing when it flips the value.
		if (imageView_y_n == 1) {
			imageView_tv.setText("无图模式");
		} else {
			imageView_tv.setText("有图模式");
		}
		// A stored 1 uses the label "夜间模式" with day2, day, tv_bg_1 and tv_bg_2; any other value
		// uses "日间模式" with night, night2 and tv_bg_3. The profile_daynight case in onClick repeats
		// these colors, so any change must be made in both places.
		if (dayNight_y_n == 1) {
			dayNight_tv.setText("夜间模式");
			profile_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.day2));
			tv_user_name.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_2));
			userInfo_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.day));
			userInfo.setTextColor(activity.getResources()
					.getColor(R.color.tv_bg_1));
			download_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.day));
			tv_download.setTextColor(activity.getResources()
					.getColor(R.color.tv_bg_1));
			collection_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.day));
			collection.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_1));
			message_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.day));
			message.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_1));
			offline_tv.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_2));
			imageView_tv.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_2));
			dayNight_tv.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_2));
		} else {
			dayNight_tv.setText("日间模式");
			profile_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.night));
			tv_user_name.setTextColor(activity.getResources().getColor(
					R.color.day));
			userInfo_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.night2));
			userInfo.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_3));
			download_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.night2));
			tv_download.setTextColor(activity.getResources()
					.getColor(R.color.tv_bg_3));
			collection_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.night2));
			collection.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_3));
			message_bg.setBackgroundColor(activity.getResources().getColor(
					R.color.night2));
			message.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_3));
			offline_tv.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_3));
			imageView_tv.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_3));
			dayNight_tv.setTextColor(activity.getResources().getColor(
					R.color.tv_bg_3));
		}

		// The three option icons are bound here and then, together with the head image and the
		// setting button, passed to AdapterImgUtil with fixed width and height pairs.
		iv_offline = (ImageView) slidingMenu.findViewById(R.id.iv_activity_profile_offline);
		iv_daynight = (ImageView) slidingMenu.findViewById(R.id.iv_activity_profile_daynight);
		iv_hasimg=(ImageView)slidingMenu.findViewById(R.id.iv_activity_profile_hasimg);
		AdapterImgUtil.changeImageView(activity, iv_offline, 168.0F, 168.0F);
		AdapterImgUtil.changeImageView(activity, iv_daynight, 168.0F, 168.0F);
		AdapterImgUtil.changeImageView(activity, iv_hasimg, 168.0F, 168.0F);
		AdapterImgUtil.changeButtonImage(activity, iv_userhead, 300.0F, 286.0F);
		AdapterImgUtil.changeButtonImage(activity, setting, 80.0F, 80.0F);
		
	}

	/**
	 * All eight views share this object as their listener, so onClick tells them apart by view id;
	 * a new clickable view needs both a line here and a case there.
	 */
	private void initOnclickListen() {
		userInfo_bg.setOnClickListener(this);
		collection_bg.setOnClickListener(this);
		download_bg.setOnClickListener(this);
		message_bg.setOnClickListener(this);
		setting.setOnClickListener(this);
		imageView.setOnClickListener(this);
		dayNight.setOnClickListener(this);
		btn_toLogin.setOnClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Ids with no case fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.profile_setting_iv:
			// The activity is handed to CloseMe before the settings screen starts; toLoginActivity
			// does the same, but after starting.
			CloseMe.getInstance().Add(activity);
			Intent intentSetting = new Intent(activity, SettingActivity.class);
			activity.startActivity(intentSetting);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			break;
		case R.id.btn_profile_tologin:
			toLoginActivity();
			break;
		case R.id.profile_userinfo_layout:
			Intent intent = new Intent(activity, SettingUserInfoActivity.class);
			// putExtra compiles with a User, so User is Serializable or Parcelable. The bitmap is
			// left out only when method is "weixin"; a null method still adds it, because equals
			// on the literal returns false for null.
			intent.putExtra("user", user);
			if (!"weixin".equals(method)) {
				intent.putExtra("user_head_btm", user_head_btm);
			}
			intent.putExtra("method", method);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			break;

		case R.id.profile_download_layout:
			Intent intentDownload = new Intent(activity,
					ProfileDownloadActivity.class);
			activity.startActivity(intentDownload);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			break;
		case R.id.profile_collection_layout:
			Intent intentCollection = new Intent(activity,
					ProfileCollectionActivity.class);
			activity.startActivity(intentCollection);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		case R.id.profile_message_layout:

			Intent intentComments = new Intent(activity,
					ProfileCommentsActivity.class);
			activity.startActivity(intentComments);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.profile_daynight:
			// This broadcast goes out before the preference is flipped, whereas the image toggle
			// below broadcasts only after writing its new value.
			activity.sendBroadcast(new Intent("daynight"));
			// Read from preferences, not the cached field, then inverted: a stored 1 becomes 0 and
			// the night colors are applied, and anything else becomes 1 with the day colors. Both
			// branches match initView for the new value, so the menu repaints now instead of
			// waiting for a broadcast.
			dayNight_y_n = PreferenceUtils.getPrefInt(activity, "dayNight", 0);
			if (dayNight_y_n == 1) {
				PreferenceUtils.setPrefInt(activity, "dayNight", 0);
				dayNight_tv.setText("日间模式");
				profile_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.night));
				tv_user_name.setTextColor(activity.getResources().getColor(
						R.color.day));
				userInfo_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.night2));
				userInfo.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_3));
				collection_bg.setBackgroundColor(activity.getResources()
						.getColor(R.color.night2));
				collection.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_3));
				download_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.night2));
				tv_download.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_3));
				message_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.night2));
				message.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_3));
				offline_tv.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_3));
				imageView_tv.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_3));
				dayNight_tv.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_3));

			} else {
				PreferenceUtils.setPrefInt(activity, "dayNight", 1);
				dayNight_tv.setText("夜间模式");
				profile_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.day2));
				tv_user_name.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_2));
				userInfo_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.day));
				userInfo.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_1));
				collection_bg.setBackgroundColor(activity.getResources()
						.getColor(R.color.day));
				collection.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_1));
				download_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.day));
				tv_download.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_1));
				message_bg.setBackgroundColor(activity.getResources().getColor(
						R.color.day));
				message.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_1));
				offline_tv.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_2));
				imageView_tv.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_2));
				dayNight_tv.setTextColor(activity.getResources().getColor(
						R.color.tv_bg_2));
			}
			break;
		case R.id.profile_imageview:
			// Same flip for "imageView": a stored 1 becomes 0 with "有图模式", anything else becomes 1
			// with "无图模式", and the "setting" broadcast is sent after the new value is saved.
			imageView_y_n = PreferenceUtils.getPrefInt(activity, "imageView", 0);
			if (imageView_y_n == 1) {
				PreferenceUtils.setPrefInt(activity, "imageView", 0);
				imageView_tv.setText("有图模式");
			} else {
				PreferenceUtils.setPrefInt(activity, "imageView", 1);
				imageView_tv.setText("无图模式");
			}
			activity.sendBroadcast(new Intent("setting"));
			break;
		}
	}

	/**
	 * 跳转到登录界面
	 */
	private void toLoginActivity() {
		// Starts the login screen without the slide animation the other menu targets use, then
		// passes the activity to CloseMe.
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		CloseMe.getInstance().Add(activity);
	}

	/**
	 * 判断用户是否已经登录
	 * 
	 * @return
	 */
	private boolean judgeIsLogin() {
		// The user counts as logged out only when "is_login" is exactly "0", which is also the
		// default when nothing is stored; any other string counts as logged in. INVISIBLE keeps
		// the hidden panel's space in the layout, unlike GONE.
		boolean result = false;
		String is_login = ShareUtil.getUserInfo(activity, "is_login", "0");
		if ("0".equals(is_login)) {
			ll_unlogin.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.INVISIBLE);
			// Only the logged-out branch writes tv_user_name, showing a prompt in the hint color;
			// the logged-in branch leaves whatever text and color it already has.
			tv_user_name.setText("您还未登录");
			tv_user_name.setTextColor(activity.getResources().getColorStateList(
					R.color.regist_info_et_hint));
			result = false;
		} else {
			ll_unlogin.setVisibility(View.INVISIBLE);
			ll_login.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	/**
	 * 判断session是否有效
	 * 
	 * @return
	 */
	private boolean judgeSession() {
		boolean result = false;
		String json = WebUtil.postSendCookie(handleGetUserinfoParam(), activity);
		JSONObject object;
		try {
			object = new JSONObject(json);
			String msg = object.getString("msg");
			if ("success".equals(msg)) {
				result = true;
			} else {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A single instance is registered for both actions, and each one triggers the same full rebind
	 * in initView, which rereads both preferences.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			initView();
		}
	};

}
