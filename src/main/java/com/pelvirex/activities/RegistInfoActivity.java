/*
 * After registration, lets the user set a nickname and an avatar, or skip straight to
 * NewsMainActivity. The avatar comes from the gallery or the camera and is then passed through the
 * crop activity, which returns a 200 by 200 bitmap under IMAGE_RESULT and sets isGetPic. submit
 * uploads the bitmap, if any, and then posts the name and icon file name, each on a worker thread
 * with its own Looper so toasts can be shown. Meanwhile initData fetches the news categories and
 * stores them in a preference. Both the skip link and a successful submit go through
 * toNewsListActivity, which seeds default display preferences.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.bean.NewsCategory;
import com.pelvirex.utils.AppApplication;
import com.pelvirex.utils.CheckNickname;
import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.Util;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.RegistInfoDialog;
import com.pelvirex.view.TitleBarStyle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册完填写个人信息的Activity
 * 
 */
public class RegistInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Fresh for each upload: 32 hex characters from a random UUID with its hyphens removed, passed
	 * to WebUtil.postFile.
	 */
	private static String uuid;
	// 传图片要用的参数
	private static final String PHOTO_TYPE = "image/*";// 图片类型
	/**
	 * Request codes for startActivityForResult: PHOTO_ZOOM is the gallery pick, PHOTO_GRAPH the
	 * camera shot, IMAGE_RESULT the crop result.
	 */
	private static final int PHOTO_ZOOM = 1; // 缩放
	private static final int IMAGE_RESULT = 2; // 结果
	private static final int PHOTO_GRAPH = 3; // 拍照

	/**
	 * Static, like date, so the camera file name written in getPicture and the one rebuilt in
	 * onActivityResult come from the same pattern and instant.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyyMMdd_HHmmSS");
	/**
	 * Set when the camera is launched; static and also saved in onSaveInstanceState so the file
	 * name can be rebuilt when the result reaches a new instance.
	 */
	private static Date date;

	/**
	 * The cropped avatar returned under IMAGE_RESULT; submit uploads it only when isGetPic is
	 * true.
	 */
	private Bitmap bitmap;
	private String imgpath;
	private ProgressDialog pDialog;
	private Button btn_submit;
	private TextView tv_jump;
	private ImageView iv_icon;
	private EditText et_name;
	private AppApplication mApplication;
	private RegistInfoDialog dialog;

	/**
	 * Per screen, like the bitmap it stands for.
	 */
	private boolean isGetPic = false;

	private List<NewsCategory> newsCategoryList = null;
	private String[] newsCategoryName = new String[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		mApplication = (AppApplication) getApplication();
		if (date == null && savedInstanceState != null) { // 进程重启后恢复拍照时间
			date = (Date) savedInstanceState.getSerializable("date");
		}
		setContentView(R.layout.activity_regist_info);
		TitleBarStyle.setStyleWithBack(RegistInfoActivity.this,
				R.drawable.title_back, "个人信息", null);
		// initData only starts a thread and returns, so the views are found right after in
		// initView.
		initData();
		initView();
		initEvent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("date", date); // 拍照时间，用于找回照片文件
	}

	private void initView() {
		tv_jump = (TextView) findViewById(R.id.tv_regist_info_jump);
		btn_submit = (Button) findViewById(R.id.btn_regist_info_submit);
		iv_icon = (ImageView) findViewById(R.id.iv_regist_info_icon);
		et_name = (EditText) findViewById(R.id.et_regist_info_name);

		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(true);
		pDialog.setMessage("信息保存中，请稍候...");

		Util.setUnderLine(tv_jump);
	}

	private void initEvent() {
		tv_jump.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头像
		case R.id.iv_regist_info_icon:
			getPicture();
			break;
		// 提交
		case R.id.btn_regist_info_submit:
			submit();
			break;
		// 跳过
		case R.id.tv_regist_info_jump:
			toNewsListActivity();
			break;
		}
	}

	private void initData() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The anonymous TypeToken subclass captures List<NewsCategory> so Gson can build a
				// typed list.
				Type t = new TypeToken<List<NewsCategory>>() {
				}.getType();
				String path = "{\"operate\":\"getAllCategory\",\"resourceItem\":\"news\",\"version\":\"1.0\"}";
				String value = Constants.getList(RegistInfoActivity.this, path,
						"newsCategory", t, 0);
				Gson gson = new Gson();
				JSONObject obj;
				String token = "";
				try {
					obj = new JSONObject(value);
					// On a parse failure token stays empty; Gson turns an empty string into null,
					// so the failure toast below is shown.
					token = obj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				newsCategoryList = gson.fromJson(token, t);

				String newsCategoryPref = "";
				if (newsCategoryList == null || newsCategoryList.size() == 0) {
					Toast.makeText(RegistInfoActivity.this, "服务器连接失败",
							Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < newsCategoryList.size(); i++) {
						Log.i("test", "新闻类别="
								+ newsCategoryList.get(i).getName());
						// Each category adds "name,id;", so categories A (id 3) and B (id 7) give
						// "A,3;B,7;".
						newsCategoryPref += newsCategoryList.get(i).getName() + ","
								+ newsCategoryList.get(i).getId() + ";";
					}
					Log.i("test", "新闻类别22=" + newsCategoryPref);
					PreferenceUtils.setPrefString(RegistInfoActivity.this,
							"newsCategoryName", newsCategoryPref);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();// 子线程中弹出Toast需要Looper
			}
		});
		t.start();
	}

	/**
	 * 提交item信息
	 */
	private void submit() {
		final String name = et_name.getText().toString().trim();
		// An empty name with no picture is treated like skipping; a picture with an empty name
		// still goes through the nickname check.
		if ("".equals(name) && !isGetPic) {
			toNewsListActivity();
		} else if (CheckNickname.check(name)) {
			pDialog.show();
			if (isGetPic) { // 需要上传图片
				new Thread() {

					public void run() {
						Looper.prepare();
						uuid = UUID.randomUUID().toString().replaceAll("-", "");
						// 上传文件，并返回一个文件名
						String jsonresult = WebUtil.postFile(bitmap, uuid);
						try {
							JSONObject obj = new JSONObject(jsonresult); // 带有文件名的json
							if (obj.getString("msg").equals("success")) {
								String head_file_name = obj
										.getString("result").split(",")[0]; // 文件名
								// Name and file name are stored locally before the profile
								// request, so they stay stored even if that request fails.
								ShareUtil.saveUserInfo(RegistInfoActivity.this,
										"sys_name", name); // 存昵称
								ShareUtil.saveUserInfo(RegistInfoActivity.this,
										"sys_head", head_file_name); // 存文件名
								String submit_jsonresult = WebUtil
										.postSendCookie(
												handleParam(name,
														head_file_name),
												RegistInfoActivity.this);
								Log.i("cnlog", submit_jsonresult);
								Log.i("cnlog", head_file_name);
								JSONObject obj1 = new JSONObject(
										submit_jsonresult);
								if (obj1.getString("msg").equals("success")) {
									pDialog.dismiss();
									Toast.makeText(RegistInfoActivity.this,
											"设置成功", Toast.LENGTH_SHORT).show();
									toNewsListActivity();
								} else {
									Toast.makeText(RegistInfoActivity.this,
											"系统错误，请稍后重试",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(RegistInfoActivity.this,
										"系统错误，请稍后重试", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegistInfoActivity.this,
									"系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
						}
						pDialog.dismiss(); // 失败时也关闭进度框
						Looper.myLooper().quitSafely();
						Looper.loop();// 子线程中弹出Toast需要Looper
					}
				}.start();
			} else {
				// With no picture, the profile is saved with an empty icon name, also off the main thread.
				new Thread() {

					public void run() {
						Looper.prepare();
				String submit_jsonresult = WebUtil.postSendCookie(
						handleParam(name, ""), RegistInfoActivity.this);
				Log.i("cnlog", submit_jsonresult);
				JSONObject obj1;
				try {
					obj1 = new JSONObject(submit_jsonresult);
					if (obj1.getString("msg").equals("success")) {
						pDialog.dismiss();
						Toast.makeText(RegistInfoActivity.this, "设置成功", Toast.LENGTH_SHORT)
								.show();
						toNewsListActivity();
					} else {
						Toast.makeText(RegistInfoActivity.this, "系统错误，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegistInfoActivity.this, "系统错误，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
						pDialog.dismiss(); // 失败时也关闭进度框
						Looper.myLooper().quitSafely();
						Looper.loop();// 子线程中弹出Toast需要Looper
					}
				}.start();
			}
		} else {
			Toast.makeText(this, "您的昵称含有非法字符", Toast.LENGTH_SHORT).show();
		}
	}

	private String handleParam(String nickName, String head) {
		// Builds a single-quoted, JSON-like body by concatenation; for name "Tom" and no picture
		// it gives
		// {'operate':'modifyNameAndIcon','resourceItem':'user','user':{'icon':'','name':'Tom'},'version':'1.0'}.
		return "{'operate':'modifyNameAndIcon','resourceItem':'user','user':{'icon':'"
				+ head
				+ "','name':'"
				+ nickName
				+ "'},'version':'1.0'}";
	}

	/**
	 * 获得图片
	 */
	private void getPicture() {
		dialog = new RegistInfoDialog(this, R.style.ForgetDialog,
				new RegistInfoDialog.RegistInfoDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// 从相册中获取
						case R.id.rl_dialog_regist_info_get:
							// Picks an image from external media; the returned content Uri goes on
							// to the crop step under PHOTO_ZOOM.
							Intent get_intent = new Intent(Intent.ACTION_PICK,
									null);
							get_intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									PHOTO_TYPE);
							startActivityForResult(get_intent, PHOTO_ZOOM); // 运行
																			// PHOTO_ZOOM
																			// 结果码
							dialog.dismiss();
							break;

						// 点击拍照
						case R.id.rl_dialog_regist_info_take:
							// 如果没有该路径，就创建
							File imgdir = new File(
									Environment.getExternalStorageDirectory()
											+ "/xunx");
							if (!imgdir.exists()) {
								imgdir.mkdirs();

							}
							Intent take_intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The timestamp is stored before launching, because the camera writes
							// to IMG_<timestamp>.png and onActivityResult must build the same path
							// from it.
							date = new Date();
							take_intent
									.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													Environment
															.getExternalStorageDirectory(),
													"/xunx/IMG_"
															+ format.format(date)
															+ ".png")));
							startActivityForResult(take_intent, PHOTO_GRAPH);
							dialog.dismiss();
							break;
						case R.id.rl_dialog_regist_info_cancle:
							dialog.dismiss();
							break;
						}
					}
				});
		dialog.show();

		// 设置宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// 透明背景
		ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
		dialog.getWindow().setBackgroundDrawable(dw);
		dialog.getWindow().getDecorView().setPadding(20, 0, 20, 20);
		// Stretches the dialog to the full display width and pins it to the bottom edge.
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored without a message.
		if (resultCode == RESULT_OK) {
			// 判断SD卡是否存在
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 点击照相，并存放在指定路径下
				if (requestCode == PHOTO_GRAPH) {
					File imgdir = new File(
							Environment.getExternalStorageDirectory() + "/xunx");
					if (!imgdir.exists()) {
						imgdir.mkdirs();

					}
					// Same pattern and stored date as in getPicture, so this is the file the
					// camera wrote; it is then sent to the crop step.
					File imageFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/xunx/IMG_" + format.format(date)
									+ ".png");
					startPhotoZoom(Uri.fromFile(imageFile));
				}
				if (requestCode == PHOTO_ZOOM) {
					// The gallery Uri is sent to crop first; its file path is then looked up
					// through the DATA column and kept in imgpath.
					Uri uri = data.getData();
					startPhotoZoom(uri);
					// 获取图片路径
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					imgpath = cursor.getString(column_index);
				}
				if (requestCode == IMAGE_RESULT) {
					Bundle extras = data.getExtras();
					// "return-data" was requested in startPhotoZoom, so the cropped bitmap arrives
					// in the "data" extra.
					bitmap = extras.getParcelable("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
					iv_icon.setImageBitmap(bitmap);
					// Marks that an avatar exists, which makes submit take the upload branch.
					isGetPic = true;
				}
			} else {
				Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/** Start crop activity for the image, returns the cropped data */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 200 by 200 pixels and
		// returned as data under IMAGE_RESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, PHOTO_TYPE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_RESULT);
	}

	private void toNewsListActivity() {
		// Seeds default settings for the main screen: text size 15 labelled "小号", images and Wi-Fi
		// images on, dayNight 1 (not the 0 night value) and manage 1, the browse mode of the
		// download list.
		PreferenceUtils.setPrefInt(this, "size", 15);
		PreferenceUtils.setPrefString(this, "textSize", "小号");
		PreferenceUtils.setPrefInt(this, "imageView", 1);
		PreferenceUtils.setPrefInt(this, "dayNight", 1);
		PreferenceUtils.setPrefInt(this, "manage", 1);
		PreferenceUtils.setPrefInt(this, "wifiImg", 1);
		Intent intent = new Intent(this, NewsMainActivity.class);
		startActivity(intent);
		// After CloseMe's instance is told to close, this activity is finished so Back does not
		// return to it.
		CloseMe.getInstance().Close();
		finish();
	}
}
