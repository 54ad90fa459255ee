/*
 * Shows three icons that each start account binding for one third-party service through
 * ThirdShareUtil: the weibo icon calls SinaBind, weixin calls WXBind and qqZone calls QQBind.
 * onCreate reads the dayNight flag before initView, which applies the night background when the
 * flag is 0. initView also scales every icon to a 180 by 180 base size with AdapterImgUtil.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ThirdShareUtil;
import com.pelvirex.view.TitleBarStyle;

@SuppressLint("NewApi")
public class SettingShareActivity extends Activity implements OnClickListener {

	private ImageView weibo, weixin, qqZone;
	private RelativeLayout setting_share_bg;
	private int dayNight_y_n;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting_share);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "分享绑定", null);

		dayNight_y_n = PreferenceUtils.getPrefInt(SettingShareActivity.this,
				"dayNight", 0);
		initView();
		initOnclickListen();
	}

	private void initView() {
		setting_share_bg = (RelativeLayout) findViewById(R.id.setting_share_bg);

		weibo = (ImageView) findViewById(R.id.share_weibo);
		weixin = (ImageView) findViewById(R.id.share_weixin);
		qqZone = (ImageView) findViewById(R.id.share_qqzone);
		
		
		if (dayNight_y_n == 0) {
			setting_share_bg.setBackgroundColor(getResources().getColor(
					R.color.night));
		}

		AdapterImgUtil.changeImageView(SettingShareActivity.this, weibo, 180, 180);
		AdapterImgUtil.changeImageView(SettingShareActivity.this, weixin, 180, 180);
		AdapterImgUtil.changeImageView(SettingShareActivity.this, qqZone, 180, 180);
		
	}

	/**
	 * Must run after initView, since the icons it wires are only found there.
	 */
	private void initOnclickListen() {
		weibo.setOnClickListener(this);
		weixin.setOnClickListener(this);
		qqZone.setOnClickListener(this);
	}
	

	// 授权登录验证方法
	public void loginWeixin() {
		ThirdShareUtil.WXBind(this);
	}
	public void loginQQ() {
		ThirdShareUtil.QQBind(this);
	}
	public void loginSina() {
		ThirdShareUtil.SinaBind(this);
	}


	@Override
	public void onClick(View v) {
		// Each icon id goes to one login helper, and any other id is ignored.
		switch (v.getId()) {
		case R.id.share_weibo:
			loginSina();
			break;
		case R.id.share_weixin:
			loginWeixin();
			break;
		case R.id.share_qqzone:
			loginQQ();
			break;
		default:
			break;

		}

	}
}
