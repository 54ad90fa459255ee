/*
 * Runs the last step of password recovery: it takes the account and verification code from the
 * launching Intent's extras, checks that both typed passwords match, and sends a modifyPassword
 * request on a worker thread through WebUtil.postSendCookie. On a reply of msg "success" it shows
 * a Toast, calls CloseMe.Close and finishes.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.TitleBarStyle;

import org.json.JSONObject;

public class ForgetSubmitActivity extends Activity implements View.OnClickListener{
	private Button btn_submit;
	private EditText et_pwd,et_rpwd;
	private String username;
	private String input_active_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_forget_submit);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "找回密码", null);
		initView();
		initEvent();
	}
	
	private void initView(){
		btn_submit=(Button)findViewById(R.id.btn_forget_submit_submit);
		et_pwd=(EditText)findViewById(R.id.et_forget_submit_pwd);
		et_rpwd=(EditText)findViewById(R.id.et_forget_submit_rpwd);
		// Read once here; handleParam uses them on every submit.
		username=getIntent().getStringExtra("username");
		input_active_code=getIntent().getStringExtra("input_active_code");
	}
	
	private void initEvent(){
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget_submit_submit:
			if(JudgeInternet.isNetActive(this, 1)){
				submit();
			}
			break;

		default:
			break;
		}
	}
	
	private void submit(){
		final String pwd=et_pwd.getText().toString();
		String rpwd=et_rpwd.getText().toString();
		// An empty first field is rejected before comparison, so two empty fields never reach the
		// server; otherwise the match is exact, case included.
		if("".equals(pwd)){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(pwd.equals(rpwd)){
			updatePassword(pwd);
		}else{
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		}
	}
	private void updatePassword(String pwd){
		// Same value as pwd, since submit has just read this field.
		final String password=et_pwd.getText().toString();
		// 请求在子线程中发送
		new Thread(){
			public void run(){
				// Gives the worker thread a Looper so its Toast calls can be created.
				Looper.prepare();
		String jsonresult=WebUtil.postSendCookie(handleParam(username,password),ForgetSubmitActivity.this);
		try{
			JSONObject obj=new JSONObject(jsonresult);
			// Only msg is checked; result is not read.
			if (obj.getString("msg").equals("success")){
				Toast.makeText(ForgetSubmitActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
				CloseMe.getInstance().Close();
				finish();
			}else{
				Toast.makeText(ForgetSubmitActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	/**
	 * Puts the account under "email" when it contains "@", otherwise under "phone".
	 */
	private String handleParam(String username,String password){
		String url;
		// user input is escaped as JSON string literals
		if (username.indexOf("@")>-1){
			url="{\"authcode\":"+JSONObject.quote(input_active_code)+
					",\"operate\":\"modifyPassword\",\"resourceItem\":\"user\",\"user\":{\"email\":"+JSONObject.quote(username)+
					",\"password\":"+JSONObject.quote(password)+
					"},\"version\":\"1.0\"}";
		}else{
			url="{\"authcode\":"+JSONObject.quote(input_active_code)+
					",\"operate\":\"modifyPassword\",\"resourceItem\":\"user\",\"user\":{\"phone\":"+JSONObject.quote(username)+
					",\"password\":"+JSONObject.quote(password)+
					"},\"version\":\"1.0\"}";
		}
		return url;
	}
}
