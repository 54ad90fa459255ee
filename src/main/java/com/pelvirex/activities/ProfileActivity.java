/*
 * Shows the profile screen. On create it picks the logged-in or logged-out panel from the is_login
 * preference. For a logged-in user whose login_method is system, it loads details in the
 * background. One worker thread posts a getUserInfo request, fills user and headFileName, and puts
 * the name on screen through runOnUiThread. It then starts a second worker that downloads the head
 * image by that file name and hands the bitmap to the main thread through handler. Clicks on the
 * entries open other screens, and the user info screen receives the loaded user and bitmap.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.bean.User;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.TitleBarStyle;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements android.view.View.OnClickListener{
	
	/**
	 * Written by the download thread and read on the main thread, both when handler gets message 1
	 * and when the user info entry is clicked; it is null until a decode succeeds.
	 */
	private Bitmap user_head_btm;
	private String headFileName;
	private Button btn_toLogin;
	private User user;
	private ImageView iv_userhead;
	private TextView userInfo,collection,message,tv_user_name;
	private LinearLayout ll_unlogin,ll_login;
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Message 1 means
	 * the head download ended; it is sent even when download or decode failed, and the view then
	 * shows whatever user_head_btm holds.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				iv_userhead.setImageBitmap(user_head_btm);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_profile);
		TitleBarStyle.setStyleWithBack(this,R.drawable.title_back,"个人中心","设置");
		// initView must run first, because the listeners and judgeIsLogin both use the views it
		// looks up.
		initView();
		initOnclickListen();
		if(judgeIsLogin()){
			initData();
		}
	}
	/*用于响应标题栏右侧按钮动作*/
	public void title_right(View v){
		Intent intent =new Intent(this,SettingActivity.class);
		startActivity(intent);
	}

	private void initView(){
		userInfo= (TextView) findViewById(R.id.profile_userinfo);
		collection= (TextView) findViewById(R.id.profile_collection);
		message=(TextView) findViewById(R.id.profile_message);
		iv_userhead=(ImageView) findViewById(R.id.profile_user_img);
		btn_toLogin=(Button) findViewById(R.id.btn_profile_tologin);
		ll_unlogin=(LinearLayout) findViewById(R.id.ll_profile_unlogin);
		ll_login=(LinearLayout) findViewById(R.id.ll_profile_login);
		tv_user_name=(TextView) findViewById(R.id.tv_profile_user_name);
	}

	private void initData(){
		// A missing value counts as system, so a logged-in user with nothing stored takes the
		// request path below.
		String login_method = ShareUtil.getUserInfo(this, "login_method", "system");
		if("system".equals(login_method)){
			// The user info post runs off the main thread; the name is set back on it.
			new Thread(){
				public void run() {
			if(getSysUserInfo()){
				runOnUiThread(new Runnable(){public void run(){setUserName();}});
				// Called on the worker after the name update is posted. It starts its own thread
				// and needs headFileName, which getSysUserInfo has just set.
				setSysUserHead();
			}
				};
			}.start();
		}else if("qq".equals(login_method)){

		}else if("sina".equals(login_method)){

		}else if("weixin".equals(login_method)){

		}
	}

	private boolean getSysUserInfo(){
		boolean result=false;
		// The network call runs on the calling thread, which is the worker started in initData.
		String jsonResult=WebUtil.postSendCookie(handleGetUserinfoParam(),this);
		try {
			JSONObject obj=new JSONObject(jsonResult);
			String msg=obj.getString("msg");
			// Only a msg of success fills user and returns true. Any other msg shows an error
			// toast on the main thread, and a JSONException only prints the trace; both return
			// false.
			if("success".equals(msg)){
				String userJson=obj.getString("result");
				Type type=new TypeToken<User>(){}.getType();
				Gson gson=new Gson();
				user=gson.fromJson(userJson, type);
				headFileName=user.getIcon();
				result=true;
			}else{
				runOnUiThread(new Runnable(){public void run(){Toast.makeText(ProfileActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();}});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void setSysUserHead(){
		new Thread(){
			public void run() {
				try {
					byte[] buff=WebUtil.download(handleHeadParam());
					user_head_btm=BitmapFactory.decodeByteArray(buff, 0, buff.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			};
		}.start();
	}

	private String handleHeadParam(){
		// Builds single-quoted request text around the stored file name, so a headFileName of
		// a.png ends the string with 'filename':'a.png'}.
		return "{'operate':'download','resourceItem':'file','version':'1.0','filename':'"+headFileName+"'}";
	}

	private void setUserName(){
		tv_user_name.setText(user.getName());
	}

	private String handleGetUserinfoParam(){
		return "{'operate':'getUserInfo','resourceItem':'user','version':'1.0'}";
	}

	private void initOnclickListen(){
		userInfo.setOnClickListener(this);
		collection.setOnClickListener(this);
		message.setOnClickListener(this);
		btn_toLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each entry gets the pressed background before its screen opens. The message entry opens
		// SettingActivity, the same screen as the title button.
		switch (v.getId())
		{
		case R.id.profile_userinfo:
			userInfo.setBackgroundResource(R.drawable.layout_profile_click);
			// user and user_head_btm carry what the background loads have stored so far, which is
			// null if they have not finished.
			startActivity(new Intent(this, SettingUserInfoActivity.class).putExtra("user", user).putExtra("user_head_btm", user_head_btm));
			break;
		case R.id.profile_collection:
			collection.setBackgroundResource(R.drawable.layout_profile_click);
			startActivity(new Intent(this, ProfileCollectionActivity.class));
			break;
		case R.id.profile_message:
			message.setBackgroundResource(R.drawable.layout_profile_click);
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.btn_profile_tologin:
			toLoginActivity();
			break;
		default:
			break;
		}
	}

	private void toLoginActivity(){
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
		// finish removes this screen, so backing out of the login screen does not return to it.
		finish();
	}

	private boolean judgeIsLogin(){
		boolean is_login;
		// A missing value defaults to 0, and any stored value other than 0 counts as logged in.
		String str=ShareUtil.getUserInfo(this, "is_login", "0");
		Log.i("cnlog", str);
		if("0".equals(str)){
			is_login=false;
			ll_unlogin.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.INVISIBLE);
			tv_user_name.setText("您还未登录");
		}else{
			is_login=true;
			ll_unlogin.setVisibility(View.INVISIBLE);
			ll_login.setVisibility(View.VISIBLE);
		}
		return is_login;
	}
}
