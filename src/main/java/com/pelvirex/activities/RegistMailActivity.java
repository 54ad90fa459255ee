/*
 * Runs the email registration screen. Clicks are routed through onClick. The resend link checks
 * the email with the server and, if the address is free, mails a verification code. A 60-second
 * countdown then runs on that link. The submit button validates the form and checks the email
 * again on a worker thread. When the address is still free, it opens RegistSuccessDialog with the
 * email, password and code. The shared progress dialog is shown by regist and dismissed after the
 * server replies.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirex.utils.Code;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.Util;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.RegistSuccessDialog;
import com.pelvirex.view.TitleBarStyle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistMailActivity extends Activity implements OnClickListener{
	/**
	 * Password length bounds are inclusive: 6 and 20 characters pass, 5 or 21 fail. Both password
	 * fields are checked against them.
	 */
	private static final int MIN_LENGTH = 6;
	private static final int MAX_LENGTH = 20;
	private TextView tv_phone;
	private TextView tv_server;
	private Button btn_submit;
	private EditText et_username;
	private EditText et_pwd;
	private EditText et_rpwd;
	private TextView tv_resend;
	private CheckBox cb_agree;
	private EditText et_code;
	private ImageView iv_check;
	private String check_code = "zjks";
	private Button btn_change;
	private ImageView iv_code_clean;
	/**
	 * Shared by regist, which shows it, and by judgeUserExist and the regist worker thread, which
	 * dismiss it once a response is parsed.
	 */
	private ProgressDialog dialog;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
   	super.onCreate(savedInstanceState);
   	// Android requires window features to be requested before setContentView. TitleBarStyle then
   	// fills the custom title with a back button.
   	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
   	setContentView(R.layout.activity_regist_mail);
   	TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "讯享注册", null);
   	initView();
   	initEvent();
   }
   private void initView(){
	   tv_phone = (TextView) findViewById(R.id.tv_regist_mail_head_phone);
	   tv_server = (TextView) findViewById(R.id.tv_regist_mail_server);
	   btn_submit = (Button) findViewById(R.id.btn_regist_mail_submit);
	   et_username = (EditText) findViewById(R.id.et_regist_mail_username);
	   et_pwd = (EditText) findViewById(R.id.et_regist_mail_pwd);
	   et_rpwd = (EditText) findViewById(R.id.et_regist_mail_rpwd);
	   cb_agree = (CheckBox) findViewById(R.id.cb_regist_mail_agree);
	   tv_resend = (TextView) findViewById(R.id.tv_regist_mail_resend);
	   et_code = (EditText) findViewById(R.id.et_regist_mail_check);
	   Util.setUnderLine(tv_resend);
	   dialog = new ProgressDialog(this);
	   dialog.setCancelable(true);
	   dialog.setMessage("正在注册，请稍候...");
   }
   private void initEvent(){
	   tv_resend.setOnClickListener(this);
	   btn_submit.setOnClickListener(this);
	   tv_phone.setOnClickListener(this);
	   tv_server.setOnClickListener(this);
   }
 
   
	/**
	 * Only the two server actions, resend and submit, are gated by the network check. The other
	 * two ids just navigate.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_regist_mail_head_phone:
				toRegistPhoneActivity();
				break;
			case R.id.tv_regist_mail_resend:
				if(JudgeInternet.isNetActive(this, 1)){
					resend();
				}
				break;
			case R.id.tv_regist_mail_server:
				toServerInfoActivity();
				break;
			case R.id.btn_regist_mail_submit:
				if(JudgeInternet.isNetActive(this, 1)){
					submit();
				}
				break;
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. arg1 is the seconds left, sent by handleTime. From 60 down to 1 it shows the
	 * countdown. At 0 it restores the text and colour and makes the link clickable again, undoing
	 * setClickable(false) in resend.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			if(msg.what==0){
				if(msg.arg1>0){
					tv_resend.setText("("+msg.arg1+"s)后重新发送验证码");
					tv_resend.setTextColor(getResources().getColorStateList(R.color.login_btn_text));
					Util.setUnderLine(tv_resend);
				}else{
					tv_resend.setText("重新发送验证码");
					tv_resend.setTextColor(getResources().getColorStateList(R.color.login_test_regist));
					Util.setUnderLine(tv_resend);
					tv_resend.setClickable(true);	
				}
			}
		}
	};
	 
	private void resend(){
		
		final String username = et_username.getText().toString();
		if("".equals(username)){
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		}else{
			String email_regex = 
					"^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(email_regex);
			Matcher matcher = pattern.matcher(username);
			if(matcher.matches()){
				// 查询与发送验证码的请求在子线程中进行，界面改动回到主线程
				new Thread(){
					public void run(){
						// Looper.prepare gives this worker thread a Looper, which Toast needs when
						// shown off the main thread.
						Looper.prepare();
				if(judgeUserExist(username)){
					Toast.makeText(RegistMailActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
				}else{
					// View changes are posted to the UI thread, while sendCode stays here because
					// it does network I/O. handleTime starts its own thread, so the countdown runs
					// alongside the send.
					runOnUiThread(new Runnable(){
						public void run(){
					tv_resend.setClickable(false);
					handleTime();
						}
					});
					sendCode();
				}
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}.start();
			}else{
				Toast.makeText(this, "您的邮箱地址不合法", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Sends with postSaveCookie and the activity, unlike the existence check, which uses plain
	 * post. Returns true only when msg is "success" and result is true. A parse failure, such as a
	 * non-JSON reply, is only printed, giving false without any toast.
	 */
	private boolean sendCode(){
		boolean flag = false;
		String username = et_username.getText().toString();
		String jsonresult = WebUtil.postSaveCookie(handleCodeParam(username), this);
		
		try {
			JSONObject obj = new JSONObject(jsonresult);
			String msg = obj.getString("msg");
			if(msg.equals("success")){
				boolean result = obj.getBoolean("result");
				if(result){
					Toast.makeText(this, "发送验证码成功", Toast.LENGTH_SHORT).show();
					flag = true;
				}else{
					Toast.makeText(this, "账号错误或发送过于频繁", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	// 处理时间
	private void handleTime(){
		// 开启线程处理倒计时
		new Thread(){
			public void run(){
				// Counts 60 down to 0, which is 61 messages one second apart. The link therefore
				// unlocks about 60 seconds after it was disabled. The thread is not tied to the
				// activity's lifecycle.
				for(int i=60;i>=0;i--){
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
	 * Returns true only when the server answers msg "success" with result true, meaning the email
	 * is taken. A non-success msg shows a toast and returns false. A parse failure also returns
	 * false, the same as a free name.
	 */
	private boolean judgeUserExist(String username){
		boolean flag = false;
		String jsonresult = WebUtil.post(handleExistParam(username));
		
		try {
			JSONObject obj = new JSONObject(jsonresult);
			String msg = obj.getString("msg");
			
			dialog.dismiss();
			if(msg.equals("success")){
				Boolean result =  obj.getBoolean("result"); 
				Log.i("cnlog", ""+result);
				if(result){
					flag = true;
				}
			}else{
				Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Checks run in a fixed order: agreement box, non-empty email, email pattern, both passwords
	 * non-empty, length bounds, then equality, then a non-empty code. The first failure shows its
	 * toast and stops. For example, "abc123" and "abc124" pass the length check but stop at
	 * equality. The code is only checked for presence and is passed on to regist unverified.
	 */
	private void submit(){
		/*
		 * 注册按钮触发
		 */
		if(cb_agree.isChecked()){
			String username = et_username.getText().toString();
			if(username == null || "".equals(username)){
				Toast.makeText(this, "邮箱地址不能为空", Toast.LENGTH_SHORT).show();
			}else{
				String email_regex = 
						"^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				Pattern pattern = Pattern.compile(email_regex);
				Matcher matcher = pattern.matcher(username);
				if(matcher.matches()){
					String pwd = et_pwd.getText().toString();
					String rpwd = et_rpwd.getText().toString();
					if(pwd == null || "".equals(pwd) || rpwd == null || "".equals(rpwd)){
						Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					}else if(pwd.length() < MIN_LENGTH || pwd.length() > MAX_LENGTH 
							|| rpwd.length() < MIN_LENGTH || rpwd.length() > MAX_LENGTH){
						Toast.makeText(this, "密码长度应在"+MIN_LENGTH+"-"+MAX_LENGTH+"位之间", Toast.LENGTH_SHORT).show();
					}else{
						if(pwd.equals(rpwd)){
							String input_code = et_code.getText().toString();
							if("".equals(input_code)){
								Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
							}else{
								regist();
							}
							
						}else{
							Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(this, "您的邮箱地址不合法", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			Toast.makeText(this, "请同意服务条款", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * The field values are read here on the main thread and captured as finals before the worker
	 * thread starts.
	 */
	private void regist(){
		dialog.show();
		// 注册
		final String username = et_username.getText().toString();
		final String password = et_pwd.getText().toString();
		final String input_code = et_code.getText().toString();
		
		// The name is checked for existence again here, off the main thread, and the success dialog
		// opens only when the server reports it free.
		new Thread(){
			public void run(){
				Looper.prepare();
		String jsonresult = WebUtil.post(handleExistParam(username));
		try {
			JSONObject obj = new JSONObject(jsonresult);
			String msg = obj.getString("msg");
			
			// Dismissing before the branch closes the progress dialog for every parsed reply. The
			// catch block dismisses it for failures.
			dialog.dismiss();
			if(msg.equals("success")){
				Boolean result =  obj.getBoolean("result"); 
				if(result){
					Toast.makeText(RegistMailActivity.this, "用户名已存在", Toast.LENGTH_SHORT).show();
				}else{
					// The success dialog is a view operation, so it is posted back to the UI
					// thread.
					runOnUiThread(new Runnable(){
						public void run(){
					showRegistSuccessDialog(username, password, input_code);
						}
					});
				}
			}else{
				Toast.makeText(RegistMailActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			Toast.makeText(RegistMailActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
		}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	/**
	 * The local dialog shadows the progress-dialog field. Width and padding are applied after show
	 * so the window attributes exist. This makes the dialog span the full display width, with
	 * "email" telling it which registration path it came from.
	 */
	private void showRegistSuccessDialog(String username,String password,String checkCode){
		RegistSuccessDialog dialog = new RegistSuccessDialog(this, R.style.ForgetDialog, username, password, checkCode,"email");		
		dialog.show();
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
	}
	
	private String handleCodeParam(String username){
		// The email is inserted verbatim into single-quoted JSON-like text that WebUtil posts as
		// the request body.
		return "{'operate':'sendAuthcode','resourceItem':'user','version':'1.0','user':{'email':'"+username+"'}}";
	}
	private String handleExistParam(String username){
		return "{'operate':'exists','resourceItem':'user','user':{'email':'"+username+"'},'version':'1.0'}";
	}
	
	private void toRegistPhoneActivity() {
		Intent intent = new Intent(this, RegistPhoneActivity.class);
		startActivity(intent);
		// finish() removes this screen, so Back from the phone registration does not return here.
		// The server-info screen leaves it on the stack.
		finish();
	}
	
	private void toServerInfoActivity() {
		Intent intent = new Intent(this, RegistServerActivity.class);
		startActivity(intent);
	}
	private void changeCode(){
		iv_check.setImageBitmap(Code.getInstance().createBitmap());
		check_code = Code.getInstance().getCode();
	}
}
