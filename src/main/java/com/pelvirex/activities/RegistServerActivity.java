/*
 * Shows the terms-of-service screen: it requests a custom title, loads its layout and sets a
 * titled bar with a back icon.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.pelvirex.view.TitleBarStyle;

public class RegistServerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_regist_server);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "服务条款",
				null);
		initView();
		addEmpty();
	}

	private void initView() {
		
	}
	
	private void addEmpty() {
		
	}

}
