/*
 * Shows the about screen with a custom back title bar. It then prefixes each of the three message
 * views' existing text with EMPTY_STR to indent their first lines.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.pelvirex.view.TitleBarStyle;

public class SettingAboutActivity extends Activity {

	/**
	 * Prepended to each message's text rather than set as padding, so only the first line of each
	 * paragraph is indented.
	 */
	private static final String EMPTY_STR = "　　";
	private TextView tv_msg1;
	private TextView tv_msg2;
	private TextView tv_msg3;
	private TextView tv_msg4;
	private TextView tv_msg5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting_about);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "关于我们",
				null);
		initView();
		addEmpty();
	}

	/**
	 * Only the first three message views are looked up; tv_msg4 and tv_msg5 stay null.
	 */
	private void initView () {
		tv_msg1 = (TextView) findViewById(R.id.tv_setting_about_msg1);
		tv_msg2 = (TextView) findViewById(R.id.tv_setting_about_msg2);
		tv_msg3 = (TextView) findViewById(R.id.tv_setting_about_msg3);
	}
	
	/**
	 * Must run after initView, since it reads each view's existing layout text and writes it back
	 * with the prefix.
	 */
	private void addEmpty() {
		tv_msg1.setText(EMPTY_STR+tv_msg1.getText());
		tv_msg2.setText(EMPTY_STR+tv_msg2.getText());
		tv_msg3.setText(EMPTY_STR+tv_msg3.getText());
	}
}
