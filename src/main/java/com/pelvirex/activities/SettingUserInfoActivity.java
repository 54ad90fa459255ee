/*
 * Shows and edits the signed-in user's profile: it fills the screen from the "user" and "method"
 * intent extras and stored values, then lets "system" users change their nickname and avatar and
 * save them. onCreate runs setup in a fixed order: views, listeners, getUserInfo, judgeClickble,
 * then setUserInfo, because the later steps read the user and method that getUserInfo sets. A new
 * avatar comes from a gallery pick or a camera shot passed to the crop activity, whose bitmap
 * lands in user_head_btm. Saving runs on a worker thread: it may upload the bitmap, then posts the
 * name and icon file name to the server. On success it pushes the new avatar and name into static
 * views of DrawerView and NewsMainActivity and finishes.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirex.bean.User;
import com.pelvirex.utils.CheckNickname;
import com.pelvirex.utils.DateUtils;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.DrawerView;
import com.pelvirex.view.RegistInfoDialog;
import com.pelvirex.view.TitleBarStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 * 
 */
public class SettingUserInfoActivity extends Activity implements View.OnClickListener{
	/**
	 * Deserialized from the "user" intent extra. setUserInfo calls getName on it for every method,
	 * so the extra must be present.
	 */
	private User user;
	private String head_url;//用戶頭像的url
	/**
	 * Compared against "system", "qq", "sina" and "weixin"; getUserInfo sets it to "system" when
	 * the extra is missing or empty.
	 */
	private String method;//用戶註冊的方式
	private Button  btn_save;
	/**
	 * Avatar shown and uploaded. It comes from the intent extra, decoded stored Base64 text for
	 * weixin, or the crop result.
	 */
	private Bitmap user_head_btm;//獲取用戶頭像返回的Bitmap圖片
	private RelativeLayout profile_userinfo_bg;
	private LinearLayout profile_userinfo_head;
	private TextView profile_userinfo_head_tv;
	private LinearLayout profile_userinfo_nickname;
	private TextView profile_userinfo_nickname_tv;
	private ImageView iv_userhead;
	private EditText et_name;
	private TextView profile_userinfo_username_tv;
	private TextView tv_username;
	private LinearLayout profile_userinfo_username;
	private TextView profile_userinfo_city_tv;
	private TextView tv_city;
	private LinearLayout profile_userinfo_city;
	private TextView profile_userinfo_school_tv;
	private TextView tv_school;
	private LinearLayout profile_userinfo_school;
	private TextView profile_userinfo_year_tv;
	private TextView tv_year;
	private LinearLayout profile_userinfo_year;
	private TextView profile_userinfo_edu_tv;
	private TextView tv_edu;
	private LinearLayout profile_userinfo_edu;
	private TextView profile_userinfo_pro_tv;
	private TextView tv_pro;
	private LinearLayout profile_userinfo_pro;
	private static String uuid;//合成用户头像名字
	private String  imgpath;
	private ProgressDialog pDialog;
	private int dayNight_y_n;//白天或黑夜模式
	private RegistInfoDialog dialog;
	/**
	 * Static so the camera branch of getPicture and the PHOTO_GRAPH branch of onActivityResult
	 * format the same timestamp into the file name.
	 */
	private static Date date;
	private static SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmSS");
	/**
	 * Decides in saveUserInfo whether to upload the avatar first. It is set true by a crop result
	 * or a decoded weixin avatar. Being static, its value carries over to later instances of this
	 * activity in the same process.
	 */
	private static boolean isGetPic=false;//獲取圖片的開關
	//從相冊選取圖片
	private static final int PHOTO_ZOOM = 1;
	// 圖片返回結果
	private static final int IMAGE_RESULT = 2;
	/** 拍照 */
	private static final int PHOTO_GRAPH = 3;
	/** 定义IMAGE类型CODE */
	private static final String PHOTO_TYPE = "image/*";

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs there and may touch
	 * iv_userhead. Only what == 1 is handled, which setUserInfo sends on the weixin path.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(user_head_btm!=null){
				iv_userhead.setImageBitmap(user_head_btm);
				isGetPic=true;
				}else{
					iv_userhead.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
					isGetPic=false;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_profile_userinfo);
		// 设置标题
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "个人资料",null);
		// Reads 0 when the preference was never written, so the night colors in initView are also
		// the default.
		dayNight_y_n=PreferenceUtils.getPrefInt(SettingUserInfoActivity.this, "dayNight", 0);
		initView();
		//监听事件
		initOnclickListen();
		//获取到用户信息
		getUserInfo();
		// Reads method, so it must run after getUserInfo.
		judgeClickble();
		//初始化用户信息
		setUserInfo();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		profile_userinfo_bg=(RelativeLayout) findViewById(R.id.profile_userinfo_bg);
		profile_userinfo_head=(LinearLayout) findViewById(R.id.profile_userinfo_head);
		profile_userinfo_head_tv=(TextView) findViewById(R.id.profile_userinfo_head_tv);
		iv_userhead=(ImageView) findViewById(R.id.iv_userinfo_head);
		profile_userinfo_nickname=(LinearLayout) findViewById(R.id.profile_userinfo_nickname);
		profile_userinfo_nickname_tv=(TextView) findViewById(R.id.profile_userinfo_nickname_tv);
		et_name=(EditText) findViewById(R.id.et_userinfo_name);
		profile_userinfo_username=(LinearLayout) findViewById(R.id.profile_userinfo_username);
		profile_userinfo_username_tv=(TextView) findViewById(R.id.profile_userinfo_username_tv);
		tv_username=(TextView) findViewById(R.id.tv_userinfo_username);
		profile_userinfo_city=(LinearLayout) findViewById(R.id.profile_userinfo_city);
		profile_userinfo_city_tv=(TextView) findViewById(R.id.profile_userinfo_city_tv);
		tv_city=(TextView) findViewById(R.id.tv_userinfo_city);
		profile_userinfo_school=(LinearLayout) findViewById(R.id.profile_userinfo_school);
		profile_userinfo_school_tv=(TextView) findViewById(R.id.profile_userinfo_school_tv);
		tv_school=(TextView) findViewById(R.id.tv_userinfo_school);
		profile_userinfo_year=(LinearLayout) findViewById(R.id.profile_userinfo_year);
		profile_userinfo_year_tv=(TextView) findViewById(R.id.profile_userinfo_year_tv);
		tv_year=(TextView) findViewById(R.id.tv_userinfo_year);
		profile_userinfo_edu=(LinearLayout) findViewById(R.id.profile_userinfo_edu);
		profile_userinfo_edu_tv=(TextView) findViewById(R.id.profile_userinfo_edu_tv);
		tv_edu=(TextView) findViewById(R.id.tv_userinfo_edu);
		profile_userinfo_pro=(LinearLayout) findViewById(R.id.profile_userinfo_pro);
		profile_userinfo_pro_tv=(TextView) findViewById(R.id.profile_userinfo_pro_tv);
		tv_pro=(TextView) findViewById(R.id.tv_userinfo_pro);
		
		// A value of 0 applies the dark background and text colors; any other value keeps the
		// layout's own colors.
		if(dayNight_y_n==0){//夜间模式
			profile_userinfo_bg.setBackgroundColor(getResources().getColor(R.color.night));
			profile_userinfo_head.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_nickname.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_username.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_city.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_school.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_year.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_edu.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_pro.setBackgroundColor(getResources().getColor(R.color.night2));
			profile_userinfo_head_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			profile_userinfo_nickname_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			et_name.setTextColor(getResources().getColor(R.color.tv_bg_3));
			profile_userinfo_username_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			tv_username.setTextColor(getResources().getColor(R.color.tv_bg_3));
			profile_userinfo_city_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			tv_city.setTextColor(getResources().getColor(R.color.tv_bg_3));
			profile_userinfo_school_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			tv_school.setTextColor(getResources().getColor(R.color.tv_bg_3));
			profile_userinfo_year_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			tv_year.setTextColor(getResources().getColor(R.color.tv_bg_3));
			profile_userinfo_edu_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			tv_edu.setTextColor(getResources().getColor(R.color.tv_bg_3));
			profile_userinfo_pro_tv.setTextColor(getResources().getColor(R.color.tv_bg_3));
			tv_pro.setTextColor(getResources().getColor(R.color.tv_bg_3));
		}
		
		btn_save=(Button) findViewById(R.id.profile_userinfo_save);
		// 创建进度条
		pDialog = new ProgressDialog(SettingUserInfoActivity.this);
		// Lets the user dismiss the dialog with back while a save thread is still running.
		pDialog.setCancelable(true);
		pDialog.setMessage("信息保存中，请稍候...");
	}
	
	private void initOnclickListen(){
		btn_save.setOnClickListener(this);
		//修改头像
		profile_userinfo_head.setOnClickListener(this);
		et_name.setOnClickListener(this);
		// Moves the cursor after the last character whenever the nickname box gains focus, as
		// onClick does on a tap.
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(hasFocus){
					et_name.setSelection(et_name.length());
					
				}
			}
		});
	}
	
	/**
	 * 从上一个界面获得用户的信息包括头像，用户名，所在城市，所在学校，就读年份，学历，专业,还有获取用户注册方式
	 */
	private void getUserInfo(){
		Intent intent=getIntent();
		user=(User) intent.getSerializableExtra("user");
		method=intent.getStringExtra("method");
		//用户注册方式出现错误时，默认为系统
		if(method==null||"".equals(method)){
			method="system";
		}
		// Weixin users get their avatar URL from stored values; others take the bitmap passed by
		// the caller.
		if(method.equals("weixin")){
			head_url=ShareUtil.getUserInfo(this, "wx_head", "");
		}else{
		user_head_btm=intent.getParcelableExtra("user_head_btm");
		}
	}
	
	/**
	 * 判断用户信息按钮是否能够点击
	 */
	private void judgeClickble(){
		// Every method other than "system" makes the avatar and nickname rows unreachable and
		// hides Save. onClick then never starts getPicture or saveUserInfo for them.
		if(!"system".equals(method)){
			profile_userinfo_head.setClickable(false);
			profile_userinfo_head.setFocusable(false);
			profile_userinfo_nickname.setClickable(false);
			profile_userinfo_nickname.setFocusable(false);
			et_name.setClickable(false);
			et_name.setFocusable(false);
			btn_save.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 初始化用户信息
	 */
	@SuppressLint("NewApi")
	private void setUserInfo(){
		// Weixin avatars are stored as Base64 text. An empty string means none, and the handler
		// then shows the launcher icon.
		if(method.equals("weixin")){
			String imageString=ShareUtil.getUserInfo(this, "user_head_string", "");
			if("".equals(imageString)){
				user_head_btm=null;
			}else{
				byte[] byteArray=Base64.decode(imageString, Base64.DEFAULT);
				ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(byteArray);
				user_head_btm=BitmapFactory.decodeStream(byteArrayInputStream);
			}
			Message msg=new Message();
			msg.what=1;
			handler.sendMessage(msg);
		}else{
			if(user_head_btm==null){
				iv_userhead.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			}else{
				iv_userhead.setImageBitmap(user_head_btm);
			}
		}
		// Shown for every method; the other fields depend on the method.
		et_name.setText(user.getName());
		if("system".equals(method)){
			tv_username.setText(ShareUtil.getUserInfo(this, "sys_username", ""));
			// Assumes the user has a college with an address; a missing one throws here.
			tv_city.setText(user.getCollege().getAddress().getProvinceName());
			tv_school.setText(user.getCollege().getName());
			tv_year.setText(DateUtils.getYearFromTime(user.getJoinTime()));
			tv_edu.setText(user.getEduBackgroud());
			tv_pro.setText(user.getMajor());
		}else{
			//用户名显示
			if("qq".equals(method)){
				tv_username.setText(ShareUtil.getUserInfo(this, "qq_id", ""));
			}else if("sina".equals(method)){
				tv_username.setText(ShareUtil.getUserInfo(this, "sina_id", ""));
			}else if("weixin".equals(method)){
				tv_username.setText(ShareUtil.getUserInfo(this, "wx_id", ""));
			}
			// Third-party logins carry no school data, so these fields are cleared.
			tv_city.setText("");
			tv_school.setText("");
			tv_year.setText("");
			tv_edu.setText("");
			tv_pro.setText("");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//通过 相冊或者攝像頭改頭像
		case R.id.profile_userinfo_head:
			getPicture();
			break;
		case R.id.et_userinfo_name:
			et_name.setSelection(et_name.length());
			break;
		//保存用户修改的信息
		case R.id.profile_userinfo_save:
			// Saving starts only when JudgeInternet reports an active network.
			if(JudgeInternet.isNetActive(this, 1)){
				saveUserInfo();
			}
			break;
		default:
			break;
		}
	}
	
	/**弹出对话框，选择图片获取方式*/
	private void getPicture() {
		// A bottom sheet with three rows: pick from gallery (request PHOTO_ZOOM), take a photo
		// (request PHOTO_GRAPH), or cancel. Each row dismisses the dialog.
		dialog=new RegistInfoDialog(SettingUserInfoActivity.this,R.style.ForgetDialog,new RegistInfoDialog.RegistInfoDialogListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_dialog_regist_info_get:
					Intent get_intent = new Intent(Intent.ACTION_PICK, null);
					get_intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							PHOTO_TYPE);
					startActivityForResult(get_intent, PHOTO_ZOOM);
					dialog.dismiss();
					break;
				case R.id.rl_dialog_regist_info_take:
					// The camera writes to /xunx/IMG_<timestamp>.png on external storage.
					// onActivityResult rebuilds the same path to find the shot.
					File imgdir = new File(Environment.getExternalStorageDirectory()+"/xunx");
					// if this "/xunx" dir does not exit
					if (!imgdir.exists())
						imgdir.mkdirs();
					// create new intent
					Intent take_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					date = new Date();
					// selective save the img
					take_intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"/xunx/IMG_" + format.format(date) + ".png")));
					startActivityForResult(take_intent, PHOTO_GRAPH);
					dialog.dismiss();
					break;
				case R.id.rl_dialog_regist_info_cancle:
						dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The alpha byte is zero, so the window background is transparent.
		ColorDrawable dw = new ColorDrawable(0xffffff);
		dialog.getWindow().setBackgroundDrawable(dw);
		dialog.getWindow().getDecorView().setPadding(20, 0, 20, 20);
		// Stretches the dialog to the full display width; BOTTOM gravity then pins it to the
		// screen's lower edge.
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A back-out from the picker, camera or cropper leaves the current avatar and isGetPic
		// unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (resultCode == RESULT_OK) {

			// No result code is handled while external storage is unmounted, and that includes the
			// crop result.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED) == false) {
				Toast.makeText(SettingUserInfoActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The camera returns no data intent content here, so the photo is found by its
				// rebuilt file path and sent to cropping.
				if (requestCode == PHOTO_GRAPH) {
					File imgdir = new File(Environment.getExternalStorageDirectory()+"/xunx");
					if (!imgdir.exists())
						imgdir.mkdirs();
					// This path must match the EXTRA_OUTPUT file built when the camera was
					// launched. Both use format.format(date) on the same static date, which a
					// restarted process has lost; a fresh date then stands in.
					if (date == null) date = new Date();
					File file1 = new File(Environment.getExternalStorageDirectory()
							+ "/xunx/IMG_" + format.format(date) + ".png");

					startPhotoZoom(Uri.fromFile(file1));
				}
				// 保存圖像的路徑
				if (requestCode == PHOTO_ZOOM) {
					// The picked image URI goes to cropping first. Its file path is then looked up
					// through the MediaStore DATA column and kept in imgpath.
					Uri uri = data.getData();
					startPhotoZoom(uri);

					String[] proj = { MediaStore.Images.Media.DATA };

					// 好像是android多媒體數據庫的封裝接口，具體的看Android文檔
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					// getColumnIndexOrThrow throws if the provider lacks the DATA column.
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					imgpath = cursor.getString(column_index);
				}

				if (requestCode == IMAGE_RESULT) {

					// Because startPhotoZoom asks for return-data, the cropped bitmap arrives
					// under the "data" extra. It becomes the new avatar and marks it for upload.
					Bundle extras = data.getExtras();
					user_head_btm = extras.getParcelable("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					user_head_btm.compress(Bitmap.CompressFormat.PNG, 50, baos);
					iv_userhead.setImageBitmap(user_head_btm);
					isGetPic=true;
				}
			}
		}
	}

	// 相片的剪裁
	public void startPhotoZoom(Uri uri) {
		// Both the gallery and camera paths end here. The crop result comes back with request code
		// IMAGE_RESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, PHOTO_TYPE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// Makes the cropper return the 200x200 bitmap in the result intent rather than writing it
		// to a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);

	}
	
	/**
	 * 保存用户信息
	 */
	private void saveUserInfo(){
		// Trimmed first, so a name of only spaces counts as empty.
		final String name=et_name.getText().toString().trim();
		if("".equals(name)){
			Toast.makeText(this, "您未填写昵称", Toast.LENGTH_SHORT).show();
		}else{
			// CheckNickname decides which characters are allowed; a rejected name never reaches
			// the network.
			if(CheckNickname.check(name)==true){
				pDialog.show();
				//上传头像后提交用户信息
				if(isGetPic==true){
					// The upload runs off the main thread. Looper.prepare lets the Toast calls on
					// this thread work, and Looper.loop then runs what is queued and ends. When a
					// picture was uploaded, handleSubmit runs here; otherwise on a thread of its own.
					new Thread(){
						public void run() {
							Looper.prepare();
							// A random UUID without its four hyphens gives 32 hex characters,
							// passed to postFile with the bitmap.
							uuid=UUID.randomUUID().toString().replaceAll("-", "");
							String jsonresult=WebUtil.postFile(user_head_btm, uuid);
							try {
								JSONObject obj=new JSONObject(jsonresult);
								if(obj.getString("msg").equals("success")){
									// The file name is the part of "result" before the first
									// comma; for example, "a1.png,x" gives "a1.png".
									String head_file_name=obj.getString("result").split(",")[0];
									// Name and icon are stored locally before the profile submit,
									// so they are kept even if that submit fails.
									ShareUtil.saveUserInfo(SettingUserInfoActivity.this, "sys_name", name);
									ShareUtil.saveUserInfo(SettingUserInfoActivity.this, "sys_head", head_file_name);
									handleSubmit(name,head_file_name);
								}else{
									Toast.makeText(SettingUserInfoActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								
							}
							Looper.myLooper().quitSafely();
							Looper.loop();
						};
					}.start();
				}else{
					new Thread(){
						public void run() {
							Looper.prepare();
					handleSubmit(name,"");
							Looper.myLooper().quitSafely();
							Looper.loop();
						};
					}.start();
				}
			}else{
				Toast.makeText(this, "您的昵称含有非法字符", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 把用户修改的信息保存到服务器
	 * @param name 用戶昵稱
	 */
	private void handleSubmit(final String name,String head_filename) {
		// Runs on the worker thread started by saveUserInfo. The network call blocks that thread,
		// not the UI.
		final String submit_param=handleSaveParam(name,head_filename);
		final String submit_jsonresult=WebUtil.postSendCookie(submit_param,SettingUserInfoActivity.this);
		Log.i("cnlog", submit_jsonresult);
		try {
			JSONObject obj=new JSONObject(submit_jsonresult);
			// Only msg "success" closes the progress dialog and leaves the screen; other replies
			// only show an error toast.
			if(obj.getString("msg").equals("success")){
				pDialog.dismiss();
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
				// This runs on a worker thread, and views may only be touched on the main one.
				runOnUiThread(new Runnable(){public void run(){toNewsListActivity();}});
			}else{
				Toast.makeText(this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void toNewsListActivity() {
		// Writes straight into static fields and views of DrawerView and NewsMainActivity, which
		// must already be set. Those screens then show the new avatar and name without reloading.
		DrawerView.user_head_btm=user_head_btm;
		DrawerView.user.setName(et_name.getText().toString());
		DrawerView.iv_userhead.setImageBitmap(user_head_btm);
		DrawerView.tv_user_name.setText(et_name.getText().toString());
		NewsMainActivity.iv_user_head.setImageBitmap(user_head_btm);
		NewsMainActivity.user_head_btm=user_head_btm;
		finish();
	}
	
	/**
	 * 生成保存信息的对应json参数
	 * @param nickName 用戶昵稱
	 * @return　json参数
	 */
	private String handleSaveParam(String nickName,String head){
		// Builds single-quoted JSON text by concatenation. For example, name "Tom" and head ""
		// give 'user':{'icon':'','name':'Tom'}, with operate modifyNameAndIcon and version 1.0
		// around it.
		return "{'operate':'modifyNameAndIcon',"+
				"'resourceItem':'user',"+
				"'user':{'icon':'"+head+"','name':'"+nickName+"'},"+
				"'version':'1.0'"+
				"}";
	}
	
}
