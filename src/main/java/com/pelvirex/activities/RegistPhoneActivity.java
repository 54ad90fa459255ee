/*
 * Phone-number registration screen: submit() checks the form fields in a fixed order and then
 * regist() asks the server in a background thread whether the number is already taken, opening a
 * RegistSuccessDialog with the entered values when it is not. The resend link runs the same
 * existence query, then starts a 60-second countdown and requests a verification code. The
 * countdown thread feeds the shared handler, which relabels the link each second and makes it
 * clickable again at zero. Focus loss on the number field triggers another existence check, and
 * the shared progress dialog is dismissed by both regist() and judgeUserExist().
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.Util;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.RegistSuccessDialog;
import com.pelvirex.view.TitleBarStyle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 功能:手机注册
 */
public class RegistPhoneActivity extends Activity implements OnClickListener,
	OnFocusChangeListener {

    private TextView tv_resend, tv_mail, tv_server;
    private Button btn_submit;
    private EditText et_pwd, et_rpwd, et_code, et_username;
    private CheckBox cb_agree;

    private ProgressDialog dialog;

    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must come before setContentView, since Android rejects window feature requests once content
	// has been added.
	this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	setContentView(R.layout.activity_regist_phone);

	TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "讯享注册",
		null);

	initView();
	initEvent();
    }

    private void initView() {
	tv_resend = (TextView) findViewById(R.id.tv_regist_phone_resend);
	tv_mail = (TextView) findViewById(R.id.tv_regist_phone_head_mail);
	tv_server = (TextView) findViewById(R.id.tv_regist_phone_server);
	btn_submit = (Button) findViewById(R.id.btn_regist_phone_submit);
	et_pwd = (EditText) findViewById(R.id.et_regist_phone_pwd);
	et_rpwd = (EditText) findViewById(R.id.et_regist_phone_rpwd);
	et_code = (EditText) findViewById(R.id.et_regist_phone_check);
	et_username = (EditText) findViewById(R.id.et_regist_phone_username);
	cb_agree = (CheckBox) findViewById(R.id.cb_regist_phone_agree);

	Util.setUnderLine(tv_resend);

	// One progress dialog is shared by regist() and judgeUserExist(); each dismisses it after
	// reading the server reply.
	dialog = new ProgressDialog(this);
	dialog.setCancelable(true);
	dialog.setMessage("正在注册，请稍候...");
    }

    private void initEvent() {
	tv_resend.setOnClickListener(this);
	btn_submit.setOnClickListener(this);
	tv_mail.setOnClickListener(this);
	et_username.setOnFocusChangeListener(this);
	tv_server.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tv_regist_phone_head_mail:
	    toRegistMailActivity();
	    break;
	case R.id.tv_regist_phone_resend:
	    // Both network actions proceed only when JudgeInternet.isNetActive returns true; otherwise
	    // the click does nothing here.
	    if (JudgeInternet.isNetActive(this, 1)) {
		resend();
	    }
	    break;
	case R.id.tv_regist_phone_server:
	    toServerInfoActivity();
	    break;
	case R.id.btn_regist_phone_submit:
	    if (JudgeInternet.isNetActive(this, 1)) {
		submit();
	    }
	    break;
	default:
	    break;
	}
    }

    private void submit() {
	// Checks run in order and stop at the first failure with a toast: agreement box, non-empty
	// number, number pattern, both passwords non-empty, both lengths 6 to 20, passwords equal,
	// code non-empty.
	if (cb_agree.isChecked()) {
	    String username = et_username.getText().toString();
	    if (username != null && !"".equals(username)) {
		// Accepts exactly 11 digits starting with 13x, 145, 147, 15x except 154, 170, 176-179 or
		// 18x; for example "13812345678" matches, while "15412345678" and "1381234567" do not.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[57])|(15[^4,\\D])|(17[0,6-9])|(18[0-9]))\\d{8}$");
		// 创建匹配给定输入与此模式的匹配器。
		Matcher matcher = pattern.matcher(username);
		if (matcher.matches()) {
		    String pwd = et_pwd.getText().toString();
		    String rpwd = et_rpwd.getText().toString();
		    if (pwd != null && !"".equals(pwd) && rpwd != null
			    && !"".equals(rpwd)) {
			// A 5-character password such as "abc12" fails here even if both fields match.
			if (pwd.length() >= MIN_LENGTH
				&& pwd.length() <= MAX_LENGTH
				&& rpwd.length() >= MIN_LENGTH
				&& rpwd.length() <= MAX_LENGTH) {
			    if (pwd.equals(rpwd)) {
				String input_code = et_code.getText()
					.toString();
				// The code is only checked for being non-empty; its value is passed on to the
				// success dialog unverified here.
				if ("".equals(input_code)) {
				    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
				    regist();
				}
			    } else {
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			    }
			} else {
			    Toast.makeText(this, "密码长度应在6-20位之间", Toast.LENGTH_SHORT)
				    .show();
			}
		    } else {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		    }
		} else {
		    Toast.makeText(this, "您的手机号不合法", Toast.LENGTH_SHORT).show();
		}
	    } else {
		Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
	    }
	} else {
	    Toast.makeText(this, "请同意服务条款", Toast.LENGTH_SHORT).show();
	}
    }

    private void regist() {
	// The check runs off the main thread; the progress dialog is dismissed once "msg" is read, or
	// with an error toast if the reply does not parse or lacks "msg".
	dialog.show();
	// Field values are read on the main thread before the worker starts, since views should not be
	// touched from the worker.
	final String username = et_username.getText().toString();
	final String password = et_pwd.getText().toString();
	final String input_code = et_code.getText().toString();

	new Thread() {
	    @Override
	    public void run() {
		// A Looper is prepared because Toast.makeText needs one on the calling thread.
		Looper.prepare();
	String jsonresult = WebUtil.post(handleExistParam(username));
	try {
	    // 字符串转Json
	    JSONObject obj = new JSONObject(jsonresult);
	    String msg = obj.getString("msg");
	    dialog.dismiss();
	    // A "success" reply with result true means the number is taken; result false means it is
	    // free, and only then is the dialog opened, on the UI thread.
	    if (msg.equals("success")) {
		Boolean result = obj.getBoolean("result");
		Log.i("cnlog", result + "");
		if (result) {
		    Toast.makeText(RegistPhoneActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
		} else runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    showRegistSuccessDialog(username, password, input_code);
		    }
		});
	    } else {
		Toast.makeText(RegistPhoneActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    dialog.dismiss();
	    Toast.makeText(RegistPhoneActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
	}
		// quitSafely before loop lets loop run the messages already due, such as toast callbacks,
		// and then return so the thread can end.
		Looper.myLooper().quitSafely();
		Looper.loop();
	    }
	}.start();
    }

    private String handleExistParam(String username) {
	// The exists query embeds the raw number, e.g. "13812345678" gives
	// ...'user':{'phone':'13812345678'}... in the payload.
	return "{'operate':'exists','resourceItem':'user','user':{'phone':'"
		+ username + "'},'version':'1.0'}";
    }

    private String handleCodeParam(String username) {
	return "{'operate':'sendAuthcode','resourceItem':'user','version':'1.0','user':{'phone':'"
		+ username + "'}}";
    }

    /**
     * 向后台发送验证码请求
     * 
     * @return 成功true,失败false
     */
    private boolean sendCode() {
	// Stays false when the reply cannot be parsed or lacks "msg"; that path shows no toast.
	boolean sent = false;
	String username = et_username.getText().toString();

	// The code request goes through postSaveCookie with this activity, unlike the exists query,
	// which uses plain post.
	String jsonresult = WebUtil.postSaveCookie(handleCodeParam(username),
		this);
	try {
	    // 字符串转Json
	    JSONObject obj = new JSONObject(jsonresult);
	    String msg = obj.getString("msg");
	    if (msg.equals("success")) {
		boolean result = obj.getBoolean("result");
		if (result) {
		    Toast.makeText(this, "发送验证码成功", Toast.LENGTH_SHORT).show();
		    sent = true;
		} else {
		    Toast.makeText(this, "账号错误或发送过于频繁", Toast.LENGTH_SHORT).show();
		}
	    } else {
		Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return sent;
    }

    /**
     * 注册成功dialog显示
     */
    private void showRegistSuccessDialog(String username, String password,
	    String input_code) {
	RegistSuccessDialog dialog = new RegistSuccessDialog(this,
		R.style.ForgetDialog, username, password, input_code, "phone");
	// The dialog is shown first because its window attributes are adjusted afterwards; padding is
	// cleared and the width set to the screen width.
	dialog.show();

	// 获取窗口管理器
	WindowManager windowManager = getWindowManager();
	// 获取屏幕显示管理
	Display display = windowManager.getDefaultDisplay();
	// 获取对话框窗口本身的窗口管理
	LayoutParams lp = dialog.getWindow().getAttributes();
	// 窗口消除padding
	dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
	// 设置对话框宽度为屏幕宽度
	lp.width = display.getWidth();
	// 用WM参数将设置好的值传入
	dialog.getWindow().setAttributes(lp);
    }

    private void toRegistMailActivity() {
	Intent intent = new Intent(this, RegistMailActivity.class);
	startActivity(intent);
	// finish() removes this screen, so Back from the mail registration does not return here.
	finish();
    }

    private void toServerInfoActivity() {
	Intent intent = new Intent(this, RegistServerActivity.class);
	// This screen stays on the back stack, so Back from the terms screen returns to the filled-in
	// form.
	startActivity(intent);
    }

    private void resend() {
	final String username = et_username.getText().toString();
	// Repeats only the number checks from submit(), since the password fields do not matter for
	// sending a code.
	if ("".equals(username)) {
	    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
	} else {
	    Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[57])|(15[^4,\\D])|(17[0,6-9])|(18[0-9]))\\d{8}$");
	    Matcher matcher = pattern.matcher(username);
	    if (matcher.matches()) {
		// The requests run off the main thread; the resend link is changed back on it.
		new Thread() {
		    @Override
		    public void run() {
			Looper.prepare();
		// A taken number gets a toast and no code; otherwise the link is disabled and the
		// countdown started on the UI thread while sendCode runs on this worker.
		if (judgeUserExist(username)) {
		    Toast.makeText(RegistPhoneActivity.this, "用户名已存在", Toast.LENGTH_SHORT)
			    .show();
		} else {
		    runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    tv_resend.setClickable(false);
		    handleTime();
			}
		    });
		    // The countdown is already running here whatever sendCode returns, so the link stays
		    // disabled for 60 seconds even when the request fails.
		    sendCode();
		}
			Looper.myLooper().quitSafely();
			Looper.loop();
		    }
		}.start();
	    } else {
		Toast.makeText(this, "您的手机号不合法", Toast.LENGTH_SHORT).show();
	    }
	}
    }

    /**
     * 判断用户名是否存在
     * 
     * @return 存在true,不存在false
     */
    private boolean judgeUserExist(String username) {
	// Any non-"success" reply or parse failure leaves this false, so errors count as "does not
	// exist" to callers.
	boolean exists = false;
	String jsonresult = WebUtil.post(handleExistParam(username));
	try {
	    // 字符串转Json
	    JSONObject obj = new JSONObject(jsonresult);
	    String msg = obj.getString("msg");
	    // Dismissed even when the caller never showed it, as in resend() and onFocusChange().
	    dialog.dismiss();
	    if (msg.equals("success")) {
		Boolean result = obj.getBoolean("result");
		Log.i("cnlog", result + "");
		if (result) {
		    exists = true;
		}
	    } else {
		Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return exists;
    }

    /**
     * 60秒倒计时，每秒通知handler刷新
     */
    private void handleTime() {
	new Thread() {
	    @Override
	    public void run() {
		// Sends 61 messages, arg1 from 60 down to 0, about one second apart, and the thread then
		// ends.
		for (int i = 60; i >= 0; i--) {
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
     * Built with the no-argument constructor during field initialization, so it is bound to the
     * main thread's looper and may update the views.
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    if (msg.what == 0) {
		// While seconds remain the link shows "(N s)" in the disabled colour; underline is
		// reapplied because setText replaces the styled text.
		if (msg.arg1 > 0) {
		    tv_resend.setText("(" + msg.arg1 + "s)后重新发送验证码");
		    tv_resend.setTextColor(getResources().getColorStateList(
			    R.color.login_btn_text));
		    Util.setUnderLine(tv_resend);
		} else {
		    tv_resend.setText("重新发送验证码");
		    tv_resend.setTextColor(getResources().getColorStateList(
			    R.color.login_test_regist));
		    Util.setUnderLine(tv_resend);
		    // Zero is the only message that makes the link clickable again after resend() disabled
		    // it.
		    tv_resend.setClickable(true);
		}
	    }
	};
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
	switch (v.getId()) {
	case R.id.et_regist_phone_username:
	    // Only losing focus triggers the query, not gaining it.
	    if (!hasFocus) {
		final String username = et_username.getText().toString();
		// Runs whenever the field loses focus, even when the text is empty or not a valid phone
		// number; the check runs off the main thread.
		new Thread() {
		    @Override
		    public void run() {
			Looper.prepare();
		// Only the "exists" outcome gives a toast here; a free number produces none.
		if (judgeUserExist(username)) {
		    Toast.makeText(RegistPhoneActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
		}
			Looper.myLooper().quitSafely();
			Looper.loop();
		    }
		}.start();
	    }
	    break;
	default:
	    break;
	}
    }

}
