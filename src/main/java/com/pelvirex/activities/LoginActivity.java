/*
 * Runs the login screen: a username and password form guarded by a locally drawn captcha, plus
 * buttons that hand off to QQ, Sina and WeChat sign-in helpers. A password login checks the
 * captcha, posts a JSON request on a worker thread, and on success records the login method and
 * credentials. It then resets the reading preferences and fetches news categories before opening
 * the news screen. The QQ and Sina listener callbacks save the provider's tokens and profile, then
 * call handleThirdLogin, which posts a similar request and joins the same success path. The
 * handler field carries failure signals and Sina profile JSON back to the main thread, and the
 * progress dialog is shown before a request and dismissed on its result paths.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.pelvirex.bean.NewsCategory;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.AppApplication;
import com.pelvirex.utils.CleanUtil;
import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.Code;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.MD5Utils;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.ThirdShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.MyProgressDialog;
import com.pelvirex.view.TitleBarStyle;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and focus listener, so each registered widget is routed by a
 * switch on its view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener{

	private Button btn_login;
	//验证码框
	private EditText et_check,et_username,et_password;
	//切换验证码按钮
	private Button btn_change;
	//验证码图片
	private ImageView iv_check,iv_code_clean;
	//验证码
	public static String check_code;
	//注册按钮
	private TextView tv_forget,tv_regist;
	//进度条等待框
	private ProgressDialog dialog,progress;
	//背景
	private RelativeLayout rl_password,rl_username;
	
	//微信第三方登录
	private Button btn_wx_login;
	private IWXAPI api;
	
	//腾讯第三方登录
	private Button btn_qq_login;
	private Tencent mTencent;
	
	//新浪第三方登录
	private Button btn_sina_login;
	private Weibo mWeibo; 
	
	public static final String SHARE_NAME = "user_info";
	/**
	 * Matches the literal key that editShare sets to 1 after a successful login.
	 */
	public static final String IS_LOGIN_KEY = "is_login";
	private SharedPreferences shared;
	
	//获取新闻分类
	private List<NewsCategory> newsCategoryList=null;
	private String newsCategoryName[]=new String[5];
	
	private AppApplication mApplication;
	/**
	 * The order matters here: the custom title feature has to be requested before setContentView,
	 * and the views that baseInit looks up exist only after the layout is inflated, so the init
	 * calls come last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the sharing SDK before any ThirdShareUtil login can be started from the
		// buttons.
		ShareSDK.initSDK(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		mApplication = (AppApplication)getApplication();
		
		setContentView(R.layout.activity_login);
		//设置标题栏样式
		TitleBarStyle.setStyleWithBack(this, R.drawable.login_cancle, "登录讯享", null);
		
		// The login paths show and dismiss this dialog; the ProgressDialog that baseInit builds is
		// kept separately in dialog.
		progress = new MyProgressDialog(this);
		
		// The result is ignored here; onClick checks connectivity again before each network
		// action.
		JudgeInternet.isNetActive(this,1);
		baseInit();
		baseInitEvent();
		
		qqInit();
		sinaInit();
		wxInit();
		
	}
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
		
		// The slide animation pair runs after the default back handling, and finish is also called
		// explicitly.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		LoginActivity.this.finish();
	}

	

	
	//微信第三方登录初始化
	public void wxInit(){
		// Each of the three third-party init methods finds its button, registers this activity as
		// the listener, and has the helper rescale the image to 180 by 180.
		btn_wx_login = (Button) findViewById(R.id.btn_login_wx);
		btn_wx_login.setOnClickListener(this);
		AdapterImgUtil.changeButtonImage(this, btn_wx_login, 180, 180);
	}
	
	//腾讯第三方登录初始化
	public void qqInit(){
		btn_qq_login = (Button) findViewById(R.id.btn_login_qq);
		btn_qq_login.setOnClickListener(this);
		AdapterImgUtil.changeButtonImage(this, btn_qq_login, 180, 180);
	}
	
	//新浪第三方登录初始化
	public void sinaInit(){
		btn_sina_login = (Button) findViewById(R.id.btn_login_sina);
		btn_sina_login.setOnClickListener(this);
		AdapterImgUtil.changeButtonImage(this, btn_sina_login, 180, 180);
	}
	
	
	//初始化
	public void baseInit(){
		
		et_username = (EditText) findViewById(R.id.et_login_username);
		et_password = (EditText) findViewById(R.id.et_login_pwd);
		et_check = (EditText) findViewById(R.id.et_login_check);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_change = (Button) findViewById(R.id.btn_login_change);
		
		iv_check = (ImageView) findViewById(R.id.iv_login_check);
		iv_code_clean = (ImageView) findViewById(R.id.iv_login_code_clean);
		
		rl_username = (RelativeLayout) findViewById(R.id.rl_login_username);
		rl_password = (RelativeLayout) findViewById(R.id.rl_login_pwd);
		
		// The field is seeded, then replaced by the code that the generator reports once
		// createBitmap has drawn the image; changeCode repeats the same two steps, and handleLogin
		// compares the input against this field.
		check_code = "zjks";
		iv_check.setImageBitmap(Code.getInstance().createBitmap());
		check_code = Code.getInstance().getCode();
		
		tv_forget = (TextView) findViewById(R.id.tv_login_forget);
		tv_regist = (TextView) findViewById(R.id.tv_login_regist);
		
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("正在登录，请稍候...");
	}
	
	
	/**
	 * Click and focus go to the same handlers, so tapping or focusing the username or password
	 * field clears the red error background that setLoginFailBackground applied; the captcha field
	 * gets only the clear-button behaviour from CleanUtil.
	 */
	public void baseInitEvent(){
		btn_login.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		et_username.setOnClickListener(this);
		et_password.setOnClickListener(this);
		et_username.setOnFocusChangeListener(this);
		et_password.setOnFocusChangeListener(this);
		tv_forget.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		CleanUtil.setCleanEvent(et_check,iv_code_clean);
	}
	
	
	@Override
	public void onClick(View v) {
		// The three provider logins and the password login check connectivity through
		// JudgeInternet with the argument 1 before acting; refreshing the captcha, restyling a
		// field and opening the other screens do not check.
		switch (v.getId()) {
		case R.id.btn_login_sina: 
			
			if(JudgeInternet.isNetActive(this,1)){
				loginSina();
			}
			
			break;
		case R.id.btn_login_qq: 
			
			if(JudgeInternet.isNetActive(this,1)){
				loginQQ();
			}
			
			break;
		case R.id.btn_login_wx: 
			
			if(JudgeInternet.isNetActive(this,1)){
				loginWeixin();
			}
			
			break;
		case R.id.et_login_username:
			
			setUsernameBackground();
			
			break;
		case R.id.et_login_pwd:
			
			setPasswordBackground();
			
			break;
		case R.id.btn_login_change:
			
			changeCode();
			break;
			
		case R.id.btn_login:
			
			if(JudgeInternet.isNetActive(this,1)){
				// The dialog is shown first because handleLogin dismisses it on a captcha mismatch
				// and on its failure paths, and initData dismisses it on success.
				progress.show();
				handleLogin();
			}
			
			break;
			
		case R.id.tv_login_forget:
			
			toForgetActivity();
			
			break;
		case R.id.tv_login_regist:
			
			toRegistActivity();
			
			break;

		default:
			break;
		}
	}
	
	//跳转忘记密码页面
	public void toForgetActivity(){
		Intent intent = new Intent(this,ForgetSendActivity.class);
		startActivity(intent);
	}
	
	//跳转注册页面
	public void toRegistActivity(){
		Intent intent = new Intent(this,RegistPhoneActivity.class);
		startActivity(intent);
		// Registers this activity with the CloseMe list, on which initData calls Close after a
		// successful login.
		CloseMe.getInstance().Add(this);
	}
	
	/**
	 * Draws a fresh captcha and updates check_code in the same order as baseInit, so the image and
	 * the expected text stay paired.
	 */
	public void changeCode(){
		iv_check.setImageBitmap(Code.getInstance().createBitmap());
		check_code = Code.getInstance().getCode();
	}
	
	
	/**
	 * Each of the three provider starters only delegates to ThirdShareUtil, with this activity as
	 * the context.
	 */
	public void loginWeixin(){
		ThirdShareUtil.WXLogin(this);
	}
	
	public void loginQQ(){
		ThirdShareUtil.QQLogin(this);
	}
	
	public void loginSina(){
		ThirdShareUtil.SinaLogin(this);
	}
	
	
	//子线程获取数据
	public void getData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits five seconds on the worker thread before the login attempt.
					Thread.sleep(5000);	//睡5秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Gives the worker thread a looper, so code that needs one, such as a Toast raised
				// inside handleLogin, can be created there.
				Looper.prepare();
				handleLogin();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
	    }).start();
	   
	    // The message text and dialog are set right away on the calling thread while the worker is
	    // still sleeping.
	    progress.setMessage("加载数据中...");
	    progress.show();
	}

	
	private  void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();	//为子线程准备消息循环
				//获取新闻分类
				Type jsontype = new TypeToken<List<NewsCategory>>(){}.getType();
				String params ="{\"operate\":\"getAllCategory\",\"resourceItem\":\"news\",\"version\":\"1.0\"}";
				// Constants.getList receives the request JSON, the name newsCategory, the list
				// type and 0; only the result member of its response is parsed afterwards.
				String response=Constants.getList(LoginActivity.this, params, "newsCategory", jsontype,0);
				
				Gson g=new Gson();
				String json="";
				try {
					// If there is no result member, json stays empty and Gson returns null for it,
					// which sends control to the failure branch below.
					json=new JSONObject(response).getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				newsCategoryList=g.fromJson(json, jsontype);
				
			
				String newsCategoryNameId="";
				if(newsCategoryList!=null && newsCategoryList.size()!=0)
				{
					for(int i=0;i<newsCategoryList.size();i++)
					{
						Log.i("test","新闻类别="+newsCategoryList.get(i).getName()+"--"+newsCategoryList.get(i).getId());
						// Builds one string of name and id pairs, each ending with a semicolon;
						// for example, categories Sports with id 3 and Tech with id 7 give
						// Sports,3;Tech,7; which is stored under newsCategoryName.
						newsCategoryNameId+=newsCategoryList.get(i).getName()+","+newsCategoryList.get(i).getId()+";";
					}
					
					Log.i("test","新闻类别22="+newsCategoryNameId);
					PreferenceUtils.setPrefString(LoginActivity.this, "newsCategoryName",newsCategoryNameId);
					
					progress.dismiss();	//取消进度条
					// On success the news screen starts, CloseMe closes the registered activities,
					// and this one finishes, so pressing back does not return to login.
					Intent intent = new Intent(LoginActivity.this, NewsMainActivity.class);
					startActivity(intent);
					CloseMe.getInstance().Close();
					LoginActivity.this.finish();
				
				}else{
					// With no categories the user stays on the login screen and sees a
					// connection-failure toast.
					progress.dismiss();	//取消进度条
					Toast.makeText(LoginActivity.this,"服务器连接失败",Toast.LENGTH_LONG).show();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();

			}
	    }).start();
	}
	
	
	//处理登录
	public void handleLogin(){
	
		
		String code = et_check.getText().toString();
		// The check ignores case: an input of ABcd matches a stored abCD because both sides are
		// lowercased.
		if(code.toLowerCase().equals(check_code.toLowerCase())){
			
			// The field values are read on the calling thread and captured as finals, so the
			// worker never touches the views for them.
			final String username = et_username.getText().toString();
			final String password = et_password.getText().toString();
			final String url = handleParam(username,password);
			// 登录请求在子线程中发送
			new Thread(new Runnable() {
				@Override
				public void run() {
			// The request runs off the main thread; the reply has to be JSON with a msg member,
			// otherwise the catch shows the system-error toast.
			String jsonresult = WebUtil.postSaveCookie(url,LoginActivity.this);
			
			try {
				
				JSONObject jsonObj = new JSONObject(jsonresult);
				String msg = jsonObj.getString("msg");
				// Only the exact text success counts; any other msg is sent to the handler as what
				// 0, which marks both fields red and dismisses the dialog.
				if(msg.equals("success"))		//登录成功
				{	
					
					// The method system and the typed username and password are saved before
					// toNewsListActivity continues on this same worker thread.
					editShare("system");
					
					//用户账号信息存入SharedPreference
					ShareUtil.saveUserInfo(LoginActivity.this,"sys_username",username);
					ShareUtil.saveUserInfo(LoginActivity.this,"sys_password",password);
					
					//跳转新闻页面
					toNewsListActivity();
					
				}else{		//登录失败
					Message sendMsg = new Message();
					sendMsg.what = 0;
					handler.sendMessage(sendMsg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();	//取消进度条
				// The toast in the catch is posted to the UI thread through runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this,"系统错误，请稍后重试",Toast.LENGTH_SHORT).show();
					}
				});
			}
				}
			}).start();
			
		}else{
			Toast.makeText(this,"验证码错误，请重新输入",Toast.LENGTH_SHORT).show();
			progress.dismiss();	//取消进度条
		}
		
		
	}
	
	//处理参数
	public String handleParam(String username,String password){
		String url = "";
		if(username.indexOf("@") > -1){
			url = "{\"operate\":\"login\",\"resourceItem\":\"user\",\"user\":{\"email\":"+JSONObject.quote(username)+",\"password\":"+JSONObject.quote(password)+"},\"version\":\"1.0\"}";
		}else{
			url = "{\"operate\":\"login\",\"resourceItem\":\"user\",\"user\":{\"phone\":"+JSONObject.quote(username)+",\"password\":"+JSONObject.quote(password)+"},\"version\":\"1.0\"}";
		}
		
		return url;
	}
	
	//处理第三方登录
	public void handleThirdLogin(String thirdId,String name,final String type,String address,String gender,String ciphertext){
		// Shared by the QQ and Sina paths; type is final because the worker also stores it as the
		// login method.
		final String url = handleThirdLoginParam(thirdId,name,type,address,gender,ciphertext);
		// 登录请求在子线程中发送
		new Thread(new Runnable() {
			@Override
			public void run() {
		String jsonresult = WebUtil.postSaveCookie(url,LoginActivity.this);
		
		try {
			
			JSONObject jsonObj = new JSONObject(jsonresult);
			String msg = jsonObj.getString("msg");
			// On success the provider name becomes login_method and the flow joins the same
			// toNewsListActivity path as a password login; any other msg shows the system-error
			// toast.
			if(msg.equals("success"))		//登录成功
			{
				editShare(type);
				//跳转新闻页面
				toNewsListActivity();
			}else runOnUiThread(new Runnable() {		//登录失败
				@Override
				public void run() {
				Toast.makeText(LoginActivity.this,"系统错误，请稍后重试",Toast.LENGTH_SHORT).show();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs after the request whatever its outcome, including after initData has been started
		// on success.
		progress.dismiss();	//取消进度条
			}
		}).start();
	}
	
	//处理第三方登录参数
	public String handleThirdLoginParam(String thirdId,String name,String type,String address,String gender,String ciphertext){
		
		// The keys are wrapped in single quotes, while the values get double quotes from
		// JSONObject.quote; ciphertext sits at the top level beside version, not inside user.
		return "{'operate':'thirdpartLogin','resourceItem':'user','user':{'thirdId':"+JSONObject.quote(thirdId)+",'name':"+JSONObject.quote(name)+",'type':"+JSONObject.quote(type)+",'address':"+JSONObject.quote(address)+",'gender':"+JSONObject.quote(gender)+"},'version':'1.0','ciphertext':"+JSONObject.quote(ciphertext)+"}";
	}
	
	
	//处理焦点改变
	@Override
	public void onFocusChange(View v, boolean isFocus) {
		// The field's error background is cleared both when it gains focus and when it loses it,
		// since isFocus is not checked.
		switch (v.getId()) {
		case R.id.et_login_username:
			
			setUsernameBackground();
			
			break;
		case R.id.et_login_pwd:
			
			setPasswordBackground();
		
			break;
		default:
			break;
		}
	}
	
	
	//编辑SharedPreference
	private void editShare(String loginMethod){
		// Stores is_login as 1 together with the method name, which is system, qq or sina
		// depending on the caller.
		ShareUtil.saveUserInfo(this,"is_login","1");
		ShareUtil.saveUserInfo(this,"login_method",loginMethod);
	}
	
	
	/**
	 * Stores the four token values from the authorization bundle; then, if the token is still
	 * valid, it requests the user profile and passes the JSON to toHandleSinaJSON.
	 */
	private void editSinaShare(Bundle values){
		String access_token = values.getString("access_token");	//token
        String expires_in = values.getString("expires_in");	//token有效期
        String uid = values.getString("uid");	//用户id
        String remind_in = values.getString("remind_in");	//过期时间
        
		ShareUtil.saveUserInfo(this,"sina_access_token",access_token);
		ShareUtil.saveUserInfo(this,"sina_expires_in",expires_in);
		ShareUtil.saveUserInfo(this,"sina_uid",uid);
		ShareUtil.saveUserInfo(this,"sina_remind_in",remind_in);
		
		Oauth2AccessToken mAccessToken = new Oauth2AccessToken(access_token, expires_in);
        if (mAccessToken.isSessionValid()) {
        	try {
                // Loads the SDK's WeiboAPI class first; a ClassNotFoundException lands in the
                // catch and skips the profile request.
                Class.forName("com.weibo.sdk.android.api.WeiboAPI");
            	//获取用户信息
                UsersAPI usersAPI = new UsersAPI(mAccessToken);
                // Long.parseLong throws NumberFormatException for a missing or non-numeric uid,
                // and the same catch absorbs it.
                usersAPI.show(Long.parseLong(uid), new RequestListener() {
				
					@Override
					public void onError(WeiboException arg0) {
					
					}
				
					@Override
					public void onComplete(String jsonobj) {
						Log.i("cnlog", jsonobj);
						toHandleSinaJSON(jsonobj);
					}
				
					@Override
					public void onIOException(IOException arg0) {
					
					}
				});
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	
	
	/**
	 * A missing key in the authorization JSON throws JSONException, and the outer catch ends the
	 * flow without a message.
	 */
	private void editQQShare(String qqJson){
		try {
			JSONObject qq_json_obj = new JSONObject(qqJson);
			//获取访问信息
			String qq_openid = qq_json_obj.getString("openid");
			String qq_access_token = qq_json_obj.getString("access_token");
			String qq_expires_in = qq_json_obj.getString("expires_in");
			String qq_pay_token = qq_json_obj.getString("pay_token");
		
			ShareUtil.saveUserInfo(this,"qq_openid",qq_openid);
			ShareUtil.saveUserInfo(this,"qq_access_token",qq_access_token);
			ShareUtil.saveUserInfo(this,"qq_expires_in",qq_expires_in);
			ShareUtil.saveUserInfo(this,"qq_pay_token",qq_pay_token);
			
			//获取用户信息
			UserInfo qq_userinfo = new UserInfo(this,mTencent.getQQToken());
			qq_userinfo.getUserInfo(new IUiListener() {
				
				@Override
				public void onError(UiError arg0) {
					Toast.makeText(LoginActivity.this,"获取用户信息失败",Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(Object arg0) {
					String qq_userinfo_json = arg0.toString();
					
					try {
						JSONObject qq_userinfo_json_obj = new JSONObject(qq_userinfo_json);
						String qq_name = qq_userinfo_json_obj.getString("nickname");
						String qq_head_small = qq_userinfo_json_obj.getString("figureurl_qq_1");
						//去掉头像地址中的反斜杠
						qq_head_small = qq_head_small.replaceAll("\\\\", "");
						String qq_head_big = qq_userinfo_json_obj.getString("figureurl_qq_2");
						qq_head_big = qq_head_big.replaceAll("\\\\", "");
						String qq_city = qq_userinfo_json_obj.getString("city");
						String qq_gender = qq_userinfo_json_obj.getString("gender");
						// Any other gender value, an empty one included, is stored as female.
						if(qq_gender.equals("男")){
							qq_gender = "male";
						}else{
							qq_gender = "female";
						}
						// The id is the second-to-last path segment of the small avatar URL: for
						// .../abc/123/40 it is 123. A URL with no slash gives index -1, throws,
						// and is caught below.
						String split[] = qq_head_small.split("/");
						String qq_id = split[split.length-2]; 
						
						ShareUtil.saveUserInfo(LoginActivity.this,"qq_name",qq_name);
						ShareUtil.saveUserInfo(LoginActivity.this,"qq_head_small",qq_head_small);
						ShareUtil.saveUserInfo(LoginActivity.this,"qq_head_big",qq_head_big);
						ShareUtil.saveUserInfo(LoginActivity.this,"qq_location",qq_city);
						ShareUtil.saveUserInfo(LoginActivity.this,"qq_gender",qq_gender);
						ShareUtil.saveUserInfo(LoginActivity.this,"qq_id",qq_id);
						
						
						// The MD5 of the id is sent as the ciphertext of the third-party login
						// request.
						String md5_result = MD5Utils.getMD5(qq_id);
						//处理第三方登录
						handleThirdLogin(qq_id,qq_name,"qq",qq_city,qq_gender,md5_result);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onCancel() {
					Toast.makeText(LoginActivity.this,"取消获取用户信息",Toast.LENGTH_SHORT).show();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * On a successful Sina authorization this shows the dialog, starts the profile fetch through
	 * editSinaShare, and records sina as the login method before the server has answered.
	 */
	private class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
        	progress.show();
			
        	//编辑SharedPreference
        	editSinaShare(values);
			editShare("sina");
		}

        @Override
        public void onError(WeiboDialogError e) {
        	Toast.makeText(LoginActivity.this,"授权失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        	Toast.makeText(LoginActivity.this,"取消授权",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	Toast.makeText(LoginActivity.this,"授权异常",Toast.LENGTH_SHORT).show();
        }
    }
	
	
	/**
	 * On a successful QQ authorization the response's string form is handed to editQQShare, which
	 * parses it as JSON.
	 */
	private class BaseUiListener implements IUiListener {
        
		@Override
        public void onError(UiError e) {
			Toast.makeText(LoginActivity.this,"授权失败",Toast.LENGTH_SHORT).show();
        }
        
		@Override
		public void onComplete(Object response) {
			editQQShare(response.toString());
		}
		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,"取消授权",Toast.LENGTH_SHORT).show();
		}
		
    }
	
	/**
	 * Wraps the profile JSON in a what 1 message under the key sina_json, so handleSinaJSON runs
	 * on the handler's thread rather than the callback's.
	 */
	public void toHandleSinaJSON(String sina_json){
		Message msg = new Message();
		msg.what = 1;
		Bundle bun = new Bundle();
		bun.putString("sina_json", sina_json);
		msg.setData(bun);
		this.handler.sendMessage(msg);
	}
	
	public void handleSinaJSON(Message msg){
		try {
			String sina_json = msg.getData().getString("sina_json");
			JSONObject sina_user_obj = new JSONObject(sina_json);
			String sina_id = sina_user_obj.getString("idstr");
			String sina_name = sina_user_obj.getString("name");
			String sina_location = sina_user_obj.getString("location");
			String sina_gender = sina_user_obj.getString("gender");
			// A gender of m maps to male and anything else to female; idstr supplies the id used
			// as thirdId and hashed for ciphertext.
			if(sina_gender.equals("m")){
				sina_gender = "male";
			}else{
				sina_gender = "female";
			}
			String sina_head = sina_user_obj.getString("avatar_large");
			
			ShareUtil.saveUserInfo(LoginActivity.this,"sina_id",sina_id);
			ShareUtil.saveUserInfo(LoginActivity.this,"sina_name",sina_name);
			ShareUtil.saveUserInfo(LoginActivity.this,"sina_location",sina_location);
			ShareUtil.saveUserInfo(LoginActivity.this,"sina_gender",sina_gender);
			ShareUtil.saveUserInfo(LoginActivity.this,"sina_head",sina_head);
			
			String md5_result = MD5Utils.getMD5(sina_id);
			//处理第三方登录
			handleThirdLogin(sina_id,sina_name,"sina",sina_location,sina_gender,md5_result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/*工具方法*/
	
	public void setLoginFailBackground(){
		// Padding is read before setBackgroundResource and restored afterwards, because a new
		// background drawable can replace the view's padding with its own.
		int left =rl_username.getPaddingLeft();
		int right =rl_username.getPaddingRight();
		int bottom =rl_username.getPaddingBottom();
		int top =rl_username.getPaddingTop();
		rl_username.setBackgroundResource(R.drawable.login_et_error);
		rl_username.setPadding(left, top, right, bottom);

		left =rl_password.getPaddingLeft();
		right =rl_password.getPaddingRight();
		bottom =rl_password.getPaddingBottom();
		top =rl_password.getPaddingTop();
		rl_password.setBackgroundResource(R.drawable.login_et_error);
		rl_password.setPadding(left, top, right, bottom);
	}
	
	public void setUsernameBackground(){
		rl_username.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setPasswordBackground(){
		rl_password.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void toNewsListActivity(){
		// Every login resets the reading preferences to fixed values, size 15, the textSize text
		// and four flags set to 1, then starts the category fetch that ends this screen.
		PreferenceUtils.setPrefInt(LoginActivity.this, "size",15);
		PreferenceUtils.setPrefString(LoginActivity.this, "textSize","小号");
		PreferenceUtils.setPrefInt(LoginActivity.this, "imageView",1);
		PreferenceUtils.setPrefInt(LoginActivity.this, "dayNight",1);
		PreferenceUtils.setPrefInt(LoginActivity.this, "manage",1);
		PreferenceUtils.setPrefInt(LoginActivity.this, "wifiImg",1);
		initData();
	}
	
	/*处理Handler事件*/
	private Handler handler = new Handler(){
		
		// Message 0 comes from a rejected password login and message 1 carries Sina profile JSON;
		// other codes are ignored. The handler is created with the activity on the main thread, so
		// both cases run there.
		public void handleMessage(Message msg) {
			if(msg.what == 0){	//登录失败结果
				setLoginFailBackground();
				progress.dismiss();
			}else if(msg.what == 1){	//处理新浪登录的结果
				handleSinaJSON(msg);
			}
			
		};
	};
	
}
