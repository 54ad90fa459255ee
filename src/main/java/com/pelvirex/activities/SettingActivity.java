/*
 * Shows the app's settings screen and applies each choice as it is made. onCreate first reads the
 * saved text-size label and the wifiImg and dayNight flags from PreferenceUtils, and initView uses
 * those flags to set the switch image and the colours. One onClick switch then handles every row:
 * toggling the switch, clearing the ACache store, picking a text size from a popup list, opening
 * the share, feedback and about screens, checking the version on a background thread, and logging
 * out. The toggle and size changes are saved to preferences and announced with the "daynight" and
 * "setting" broadcasts.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirex.adapter.MyspinnerAdapter;
import com.pelvirex.utils.ACache;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.TitleBarStyle;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SettingActivity extends Activity implements OnClickListener{

	private LinearLayout wifiImage, cache, size, share, feedback, version,
			about;
	private Button btn_logout;
	private TextView wifiImage_tv, cache_tv, cache_tv2, size_tv, size_tv2,
			share_tv, feedback_tv, version_tv, version_tv2, about_tv;
	private RelativeLayout setting_bg;
	private ImageView wifiImg;
	/**
	 * Preference flags kept as 0 or 1; imageView_y_n is read here but no code in this class reads
	 * it.
	 */
	private int imageView_y_n, wifiImg_y_n, dayNight_y_n;
	private PopupWindow popupWindow;
	private ListView listView;
	/**
	 * Size labels whose index order matches the positions that onItemClick maps to 15, 20 and 25.
	 */
	private ArrayList<String> list;
	private MyspinnerAdapter adapter;
	/**
	 * Current text-size label; starts as the saved "textSize" value, or an empty string if none
	 * was saved.
	 */
	private String ts;
	private LinearLayout sizeLayout;
	private long cacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "设置",
				null);

		// These reads must run before initView, which styles the views from wifiImg_y_n and
		// dayNight_y_n.
		ts = PreferenceUtils.getPrefString(SettingActivity.this, "textSize", "");
		imageView_y_n = PreferenceUtils.getPrefInt(SettingActivity.this,
				"imageView", 0);
		wifiImg_y_n = PreferenceUtils.getPrefInt(SettingActivity.this,
				"wifiImg", 0);
		dayNight_y_n = PreferenceUtils.getPrefInt(SettingActivity.this,
				"dayNight", 0);
		initView();
		initOnclickListen();
		// Runs last because it writes into text views found by initView and builds the adapter
		// that showWindow needs.
		initData();
	}

	private void initView() {
		setting_bg = (RelativeLayout) findViewById(R.id.setting_bg);

		wifiImage = (LinearLayout) findViewById(R.id.setting_wifiimg);
		wifiImage_tv = (TextView) findViewById(R.id.setting_wifiimg_tv);

		cache = (LinearLayout) findViewById(R.id.setting_cache);
		cache_tv = (TextView) findViewById(R.id.setting_cache_tv);
		cache_tv2 = (TextView) findViewById(R.id.setting_cache_tv2);

		size = (LinearLayout) findViewById(R.id.setting_textsize);
		size_tv = (TextView) findViewById(R.id.setting_textsize_tv);
		size_tv2 = (TextView) findViewById(R.id.setting_textsize_tv2);

		share = (LinearLayout) findViewById(R.id.setting_share);
		share_tv = (TextView) findViewById(R.id.setting_share_tv);

		feedback = (LinearLayout) findViewById(R.id.setting_feedback);
		feedback_tv = (TextView) findViewById(R.id.setting_feedback_tv);

		version = (LinearLayout) findViewById(R.id.setting_version);
		version_tv = (TextView) findViewById(R.id.setting_version_tv);
		version_tv2 = (TextView) findViewById(R.id.setting_version_tv2);

		about = (LinearLayout) findViewById(R.id.setting_aboutus);
		about_tv = (TextView) findViewById(R.id.setting_aboutus_tv);

		wifiImg = (ImageView) findViewById(R.id.setting_switch_wifiimg);

		// Scales the switch image to a 148 by 70 base size through AdapterImgUtil.
		AdapterImgUtil.changeImageView(SettingActivity.this, wifiImg, 148, 70);

		// A stored 1 shows switch_off and 0 (the default) shows switch_on, the same mapping
		// onClick uses after a toggle.
		if (wifiImg_y_n == 1) {
			wifiImg.setBackgroundResource(R.drawable.switch_off);
		} else {
			wifiImg.setBackgroundResource(R.drawable.switch_on);
		}
		// The night colours apply when dayNight is 0, which is also the default when nothing is
		// stored.
		if (dayNight_y_n == 0) {
			setting_bg.setBackgroundColor(getResources().getColor(R.color.night));
			wifiImage.setBackgroundColor(getResources().getColor(R.color.night2));
			share.setBackgroundColor(getResources().getColor(R.color.night2));
			cache.setBackgroundColor(getResources().getColor(R.color.night2));
			feedback.setBackgroundColor(getResources().getColor(R.color.night2));
			about.setBackgroundColor(getResources().getColor(R.color.night2));
			size.setBackgroundColor(getResources().getColor(R.color.night2));
			version.setBackgroundColor(getResources().getColor(R.color.night2));
			wifiImage_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			cache_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			cache_tv2.setTextColor(getResources().getColor(R.color.tv_bg_3));
			size_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			size_tv2.setTextColor(getResources().getColor(R.color.tv_bg_3));
			share_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			feedback_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			version_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			version_tv2.setTextColor(getResources().getColor(R.color.tv_bg_3));
			about_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
		}

		btn_logout = (Button) findViewById(R.id.setting_user_cancellation);
	}

	private void initData() {
		ACache mCache = ACache.get(SettingActivity.this);
		cacheSize = mCache.getCacheSize();
		// An empty cache skips CalculateSize and shows a plain "0B".
		if (cacheSize == 0) {
			cache_tv2.setText("0B");
		}else{
			cache_tv2.setText(CalculateSize(cacheSize));
		}
		
		list = new ArrayList<String>();
		list.add("小号");
		list.add("中号");
		list.add("大号");
		adapter = new MyspinnerAdapter(this, list);

		size_tv2.setText(ts);

	}

	/**
	 * Picks the largest binary unit below the size and formats the quotient with two decimals,
	 * e.g. 1536 gives 1536/1024 = 1.5 and prints "1.50KB", and 3145728 divided by 1048576 prints
	 * "3.00M".
	 */
	public String CalculateSize(long size) {
		String sizeSum;

		// "#.00" always prints two decimals but may drop the leading zero, so values under 1 print
		// as ".xx".
		DecimalFormat df = new DecimalFormat("#.00");

		if (size < 1024) {
			sizeSum = df.format((double) size) + "B";
		} else if (size < 1048576) {
			sizeSum = df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			sizeSum = df.format((double) size / 1048576) + "M";
		} else {
			sizeSum = df.format((double) size / 1073741824) + "G";
		}

		return sizeSum;
	}

	private void initOnclickListen() {
		size.setOnClickListener(this);
		cache.setOnClickListener(this);
		share.setOnClickListener(this);
		feedback.setOnClickListener(this);
		about.setOnClickListener(this);
		version.setOnClickListener(this);
		wifiImg.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_switch_wifiimg:
			// Re-reads the stored value rather than trusting the field, so the toggle flips
			// whatever is saved now.
			wifiImg_y_n = PreferenceUtils.getPrefInt(SettingActivity.this,
					"wifiImg", 0);
			if (wifiImg_y_n == 1) {
				PreferenceUtils.setPrefInt(SettingActivity.this, "wifiImg", 0);
				wifiImg.setBackgroundResource(R.drawable.switch_on);
			} else {
				PreferenceUtils.setPrefInt(SettingActivity.this, "wifiImg", 1);
				wifiImg.setBackgroundResource(R.drawable.switch_off);
			}

			// The "daynight" broadcast goes out after every toggle, whichever way the switch went.
			Intent intent = new Intent("daynight");
			sendBroadcast(intent);
			break;
		case R.id.setting_cache:
			ACache.get(SettingActivity.this).clear();
			// The label is set straight to "0B" after clear() without measuring the cache again.
			cache_tv2.setText("0B");
			Toast.makeText(SettingActivity.this, "清除缓存！",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_textsize:
			showWindow(v);
			break;
		case R.id.setting_share:
			Intent share_intent = new Intent(SettingActivity.this,
					SettingShareActivity.class);
			startActivity(share_intent);
			break;
		case R.id.setting_feedback:
			Intent feedback_intent = new Intent(SettingActivity.this,
					ProfileFeedbackActivity.class);
			startActivity(feedback_intent);
			break;
		case R.id.setting_version:
			// The check runs off the main thread; its Looper lets it make the toast and then ends.
			new Thread(){
				public void run() {
			Looper.prepare();
			// Fixed JSON request body that asks the server for the latest version.
			String version_url = "{\"operate\":\"getLatestVersion\",\"resourceItem\":\"version\",\"version\":\"1.0\"}";
			String version_message = WebUtil.postSendCookie(version_url,
					SettingActivity.this);
			String version_message_msg = "";
			String version_message_info = "";
			// If the reply does not parse or lacks "msg" or "result", msg stays empty and the
			// failure toast is shown.
			try {
				JSONObject version_mjson = new JSONObject(version_message);
				version_message_msg = version_mjson.getString("msg");
				version_message_info = version_mjson.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (version_message_msg.equals("success")) {
				Toast.makeText(SettingActivity.this,
						"检测成功，当前最新版本" + version_message_info + "！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SettingActivity.this, "检测失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
				};
			}.start();
			break;
		case R.id.setting_aboutus:
			Intent about_intent = new Intent(SettingActivity.this,
					SettingAboutActivity.class);
			startActivity(about_intent);
			break;
		case R.id.setting_user_cancellation:
			toLoginActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the user as logged out through ShareUtil, opens LoginActivity, then calls CloseMe's
	 * Close and finishes this screen.
	 */
	private void toLoginActivity() {
		ShareUtil.saveUserInfo(this, "is_login", "0");
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		startActivity(intent);
		CloseMe.getInstance().Close();
		finish();
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	public void showWindow(View v) {
		sizeLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.mypinner_dropdown, null);
		listView = (ListView) sizeLayout.findViewById(R.id.listView);
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(size_tv2.getWidth());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable and focusable so that taps
		// outside and the back key can dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(sizeLayout);
		popupWindow.showAsDropDown(v, size_tv.getWidth(), 5);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0, 1 or other maps to 15, 20 or 25 and the matching label. The number
				// is saved as "size" and the label as "textSize" before the "setting" broadcast.
				size_tv2.setText(list.get(position));
				int size;
				if (position == 0) {
					size = 15;
					ts = "小号";
				} else if (position == 1) {
					size = 20;
					ts = "中号";
				} else {
					size = 25;
					ts = "大号";
				}
				PreferenceUtils.setPrefInt(SettingActivity.this, "size", size);
				PreferenceUtils.setPrefString(SettingActivity.this, "textSize",
						ts);
				Intent intent = new Intent("setting");
				sendBroadcast(intent);

				popupWindow.dismiss();
				// Cleared so the next showWindow call builds a fresh popup.
				popupWindow = null;
			}
		});
	}
}
