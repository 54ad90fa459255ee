/*
 * Runs the first step of password recovery: the user enters an account (email or phone) and a
 * picture captcha, and the screen asks the server whether the account exists and then asks it to
 * send a verification code. The captcha is checked locally against check_code. Once it passes,
 * both requests run in order on one worker thread through WebUtil.postSaveCookie, and a
 * ForgetDialog reporting success or failure is shown back on the UI thread.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.Code;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.ForgetDialog;
import com.pelvirex.view.TitleBarStyle;

import org.json.JSONObject;

public class ForgetSendActivity extends Activity implements View.OnClickListener{
	private Button btn_change,btn_submit;
	private EditText et_check;
	private EditText et_username;
	private ImageView iv_check;
	/**
	 * Static, so it is shared by every instance of this screen; it holds what Code.getCode
	 * returned when the current image was drawn.
	 */
	private static String check_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_forget_send);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "找回密码", null);
		initView();
		initEvent();
	}
	
	private void initView(){
		btn_change=(Button)findViewById(R.id.btn_forget_send_change);
		btn_submit=(Button)findViewById(R.id.btn_forget_send_submit);
		et_check=(EditText)findViewById(R.id.et_forget_send_check);
		et_username=(EditText)findViewById(R.id.et_forget_send_username);
		iv_check=(ImageView)findViewById(R.id.iv_forget_send_check);
		check_code="zjks";
		// The image is drawn before getCode is read, in the same order changeCode uses.
		iv_check.setImageBitmap(Code.getInstance().createBitmap());
		check_code=Code.getInstance().getCode();
	}
	
	private void initEvent(){
		btn_submit.setOnClickListener(this);
		btn_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget_send_change:
			changeCode();
			break;
		case R.id.btn_forget_send_submit:
			// Submitting is skipped when JudgeInternet reports no active network; refreshing the
			// captcha needs none.
			if(JudgeInternet.isNetActive(this, 1)){
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void submit(){
		String check=et_check.getText().toString();
		// Case is ignored on both sides, so "ab3k" passes when check_code is "AB3K"; on a mismatch
		// nothing is sent.
		if (check.toLowerCase().equals(check_code.toLowerCase())){
			final String username=et_username.getText().toString();
			if("".equals(username)){
				Toast.makeText(this, "请输入您的账号", Toast.LENGTH_SHORT).show();
			}else{
				// 请求在子线程中发送，对话框回到主线程显示
				new Thread(){
					public void run(){
						// The worker thread needs its own Looper so that the Toast calls
						// checkUsername and sendCode make on it can be created.
						Looper.prepare();
				// A code is requested only after the account is confirmed; any false result from
				// checkUsername, including a server error, leads to the failure dialog.
				if(checkUsername(username)){
					if(sendCode()){
						runOnUiThread(new Runnable(){
							public void run(){
						 CloseMe.getInstance().Add(ForgetSendActivity.this);
						ForgetDialog dialog=new ForgetDialog(ForgetSendActivity.this,R.style.ForgetDialog,getString(R.string.forget_dialog_title_success),getString(R.string.forget_dialog_msg_success),R.drawable.dialog_title_yes,username);
						dialog.show();
						WindowManager manager = getWindowManager(); 
						Display display = manager.getDefaultDisplay(); 
						WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
						// Zeroing the decor padding and setting the width to the display width
						// after show() stretches the dialog across the screen.
						dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
						lp.width = display.getWidth();
						dialog.getWindow().setAttributes(lp);
							}
						});
					}else{
						Toast.makeText(ForgetSendActivity.this, "账号错误或发送过于频繁", Toast.LENGTH_SHORT).show();
					}
				}else runOnUiThread(new Runnable(){
					public void run(){
					ForgetDialog dialog=new ForgetDialog(ForgetSendActivity.this,R.style.ForgetDialog,getString(R.string.forget_dialog_title_fail),getString(R.string.forget_dialog_msg_fail),R.drawable.dialog_title_no,"");
					dialog.show();
					Display display = getWindowManager().getDefaultDisplay();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
					lp.width = display.getWidth();
					dialog.getWindow().setAttributes(lp);
					}
				});
						// Calling quitSafely before loop means loop handles only messages already
						// due and then returns, so the thread can end.
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}.start();
			}
		}else{
			Toast.makeText(this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Returns true only when the reply has msg "success" and a true result; a different msg also
	 * shows a Toast, and any parse or missing-key exception is printed and yields false.
	 */
	private boolean sendCode(){
		boolean result=false;
		final String username=et_username.getText().toString();
		String param;
		
		if (username.indexOf("@")>-1){
			param=handleEmailCodeParam(username);
		}else{
			param=handlePhoneCodeParam(username);
		}
		String jsonresult=WebUtil.postSaveCookie(param, this);
		try{
			JSONObject obj=new JSONObject(jsonresult);
			if (obj.getString("msg").equals("success")){
				boolean sent=obj.getBoolean("result");
				if(sent){
					result=true;
				}
			}else{
				Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
				return result;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	private String handlePhoneCodeParam(String username){
		return "{\"operate\":\"sendAuthcode\",\"resourceItem\":\"user\",\"version\":\"1.0\",\"user\":{\"phone\":"+JSONObject.quote(username)+"}}";
	}
	private String handleEmailCodeParam(String username){
		return "{\"operate\":\"sendAuthcode\",\"resourceItem\":\"user\",\"version\":\"1.0\",\"user\":{\"email\":"+JSONObject.quote(username)+"}}";
	}
	/**
	 * Uses the same reply rules as sendCode, applied to the exists request built by handleParam.
	 */
	private boolean checkUsername(String username){
		boolean result=false;
		String jsonresult=WebUtil.postSaveCookie(handleParam(username),this);
		Log.i("cnlog",jsonresult);
		try{
			JSONObject obj=new JSONObject(jsonresult);
			if (obj.getString("msg").equals("success")){
				boolean exists=obj.getBoolean("result");
				if(exists){
					result=true;
				}
			}else{
				Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
				return result;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	private String handleParam(String username){
		String url;
		if (username.indexOf("@")>-1){
			url="{\"operate\":\"exists\",\"resourceItem\":\"user\",\"user\":{\"email\":"+JSONObject.quote(username)+"},\"version\":\"1.0\"}";
		}else{
			url="{\"operate\":\"exists\",\"resourceItem\":\"user\",\"user\":{\"phone\":"+JSONObject.quote(username)+"},\"version\":\"1.0\"}";
		}
		return url;
	}
	/**
	 * Draws a new captcha and replaces check_code, so text from an earlier image no longer passes.
	 */
	private void changeCode(){
		iv_check.setImageBitmap(Code.getInstance().createBitmap());
		check_code=Code.getInstance().getCode();
	}
	
}
