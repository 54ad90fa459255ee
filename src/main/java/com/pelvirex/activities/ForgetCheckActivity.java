/*
 * Second step of password recovery: collects the verification code sent to the username from the
 * previous screen and passes both to ForgetSubmitActivity. A background thread counts down from 60
 * seconds, posting one message per second to handler, which updates the resend label and
 * re-enables it at zero. Resend disables the label, restarts the countdown and posts a
 * sendAuthcode request. The request body depends on whether the username contains "@". Both
 * actions first check connectivity through JudgeInternet.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.Util;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.TitleBarStyle;

import org.json.JSONObject;

/**
 * 找回密码输入验证码的界面
 */
public class ForgetCheckActivity extends Activity implements View.OnClickListener {

	private TextView tv_resend;
	private Button btn_next;
	private EditText et_code;
	/**
	 * Static and never changed here, so every countdown starts at 60 and sends 61 messages, from
	 * 60 down to 0.
	 */
	private static int seconds = 60;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_forget_check);
		TitleBarStyle.setStyleWithBack(ForgetCheckActivity.this,
				R.drawable.title_back, "找回密码", null);
		initView();
		initEvent();
		// The countdown starts on creation, so resending is blocked for the first 60 seconds.
		handleTime();
	}

	private void initView() {
		tv_resend = (TextView) findViewById(R.id.tv_forget_check_resend);
		btn_next = (Button) findViewById(R.id.btn_forget_check_next);
		et_code = (EditText) findViewById(R.id.et_forget_check_code);
		username = getIntent().getStringExtra("username");
		Util.setUnderLine(tv_resend);
	}

	private void initEvent() {
		tv_resend.setOnClickListener(this);
		// Must follow setOnClickListener, which makes a view clickable. The handler turns clicking
		// back on when the countdown reaches 0.
		tv_resend.setClickable(false);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_forget_check_resend:
			if (JudgeInternet.isNetActive(ForgetCheckActivity.this, 1)) {
				resend();
			}
			break;
		case R.id.btn_forget_check_next:
			if (JudgeInternet.isNetActive(ForgetCheckActivity.this, 1)) {
				next();
			}
			break;
		}
	}

	private void next() {
		String input_active_code = et_code.getText().toString();
		if (!"".equals(input_active_code)) {
			Intent intent = new Intent(ForgetCheckActivity.this,
					ForgetSubmitActivity.class);
			intent.putExtra("username", username);
			intent.putExtra("input_active_code", input_active_code);
			CloseMe.getInstance().Add(this);
			startActivity(intent);
		} else {
			Toast.makeText(ForgetCheckActivity.this, "请输入激活码", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 点击重新发送激活码
	 */
	private void resend() {
		// Disabled at once, so a second tap cannot start another countdown thread before the first
		// finishes.
		tv_resend.setClickable(false);
		handleTime();
		sendCode();
	}

	/**
	 * 用邮箱或者手机发送验证码到服务器
	 */
	private void sendCode() {
		String param;
		// Any "@" selects the email form; everything else is sent as a phone number.
		if (username.indexOf("@") > -1) {// 为邮箱
			param = handleEmailCodeParam(username);
		} else {// 为手机
			param = handlePhoneCodeParam(username);
		}

		// 请求在子线程中发送
		new Thread(){
			public void run(){
				// Toast needs a Looper on the calling thread, and prepare gives this worker one.
				Looper.prepare();
		String jsonresult = WebUtil.postSaveCookie(param,
				ForgetCheckActivity.this);
		try {
			JSONObject obj = new JSONObject(jsonresult);
			// Success needs msg "success" and result true. msg "success" with result false means a
			// wrong account or too-frequent requests, and any other msg is a system error. Parse
			// errors only print a stack trace.
			if (obj.getString("msg").equals("success")) {
				boolean result = obj.getBoolean("result");
				if (result) {// 发送激活码成功
					Toast.makeText(ForgetCheckActivity.this, "发送激活码成功",
							Toast.LENGTH_SHORT).show();
				} else {// 账号错误或重复发送
					Toast.makeText(ForgetCheckActivity.this, "账号错误或发送过于频繁",
							Toast.LENGTH_SHORT).show();
				}

			} else {// 系统错误
				Toast.makeText(ForgetCheckActivity.this, "系统错误，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				// Calling quitSafely before loop lets loop handle the messages already due and
				// then return, so the thread ends instead of waiting forever.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 手机发送验证码请求
	 * 
	 * @param username
	 * @return
	 */
	private String handlePhoneCodeParam(String username) {
		// Builds a body with single-quoted keys, inserting the username as the phone value.
		return "{'operate':'sendAuthcode','resourceItem':'user','version':'1.0','user':{'phone':'"
				+ username + "'}}";
	}

	/**
	 * 邮箱发送验证码请求
	 * 
	 * @param username
	 * @return
	 */
	private String handleEmailCodeParam(String username) {
		return "{'operate':'sendAuthcode','resourceItem':'user','version':'1.0','user':{'email':'"
				+ username + "'}}";
	}

	/**
	 * 处理时间计时
	 */
	private void handleTime() {
		new Thread() {
			@Override
			public void run() {
				// With seconds at 60, messages carry arg1 60, 59, …, 0, one second apart, so the
				// label re-enables about 60 seconds after the start.
				for (int i = seconds; i >= 0; i--) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Created as the activity is built, so its messages run on the main thread, where the views
	 * can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// An arg1 above 0 shows, for example, "(42s)重新发送激活码". At 0 the plain label, its
				// color and clickability are restored.
				if (msg.arg1 > 0) {
					tv_resend.setText("(" + msg.arg1 + "s)" + "重新发送激活码");
					tv_resend.setTextColor(getResources().getColorStateList(
							R.color.login_btn_text));
					Util.setUnderLine(tv_resend);
				} else {
					tv_resend.setText("重新发送激活码");
					tv_resend.setTextColor(getResources().getColorStateList(
							R.color.login_test_regist));
					Util.setUnderLine(tv_resend);
					tv_resend.setClickable(true);
				}
			}
		}
	};
}
