package com.pelvirex.utils;

import android.app.Application;
import android.os.StrictMode;

/**
 * 应用入口：保存实例供 WebUtil 读取服务器地址。
 * The screens call WebUtil on the UI thread, so the thread policy is relaxed here.
 */
public class AppApplication extends Application {

	private static AppApplication instance;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());
	}
}
