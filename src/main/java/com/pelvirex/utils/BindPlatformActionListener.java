package com.pelvirex.utils;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 三方账号绑定回调类
 *
 */
public class BindPlatformActionListener implements PlatformActionListener {
	private Context context;
	
	/**
	 * This constructor is package-private, so only classes in com.pelvirex.utils can create the
	 * listener.
	 */
	BindPlatformActionListener(Context context) {
		this.context = context;
	}

	@Override
	public void onError(Platform platform, int flag, Throwable throwable) {
        Log.i("cnlog", "绑定失败,flag = "+flag);
        Log.i("cnlog", "失败原因:"+throwable.getMessage());
        // Looper.prepare lets the toast show on a thread without a Looper. A thread that already
        // has one keeps it; a Looper prepared here is quit, so loop() returns and frees the thread.
        boolean prepared = Looper.myLooper() == null;
        if (prepared) Looper.prepare();  
        Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
        if (prepared) { Looper.myLooper().quitSafely(); Looper.loop(); }
	}

	@Override
	public void onComplete(Platform platform, int flag, HashMap<String, Object> map) {
        Log.i("cnlog", "绑定成功,flag = "+flag);
        boolean prepared = Looper.myLooper() == null;
        if (prepared) Looper.prepare();  
        Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
        if (prepared) { Looper.myLooper().quitSafely(); Looper.loop(); }
	}

	@Override
	public void onCancel(Platform platform, int flag) {
        Log.i("cnlog", "绑定取消,flag = "+flag);
	}

}
