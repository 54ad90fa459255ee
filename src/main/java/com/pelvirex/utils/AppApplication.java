package com.pelvirex.utils;

import android.app.Application;

/**
 * 应用入口：保存实例供 WebUtil 读取服务器地址。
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
	}
}
