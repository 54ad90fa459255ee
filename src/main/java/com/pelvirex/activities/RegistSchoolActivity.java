/*
 * Collects a new user's school details and finishes registration. onCreate starts a one-shot Baidu
 * location request. Its listener fills the city field with the located (or default) province and
 * city, fills the year and education spinners from resources, and starts a worker thread. That
 * thread fetches the province list, each province's cities and the schools for the located city.
 * Clicking the city field opens SelectCityDialog over provinces and citys, merged once by
 * handleCitys. The next button validates the form, posts a registration with the selected
 * college's id, and on success logs in, stores login state and moves on to RegistInfoActivity.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.bean.College;
import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.DateUtils;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.SelectCityDialog;
import com.pelvirex.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistSchoolActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {
	private Button btn_next;
	/**
	 * Static, so it refers to the view of the most recently created instance of this activity.
	 */
	public static EditText et_city;
	private Spinner sp_year;
	private Spinner sp_edu;
	private Spinner sp_school;

	private EditText et_proname;
	private ArrayAdapter<String> year_adapter;
	private ArrayAdapter<String> edu_adapter;
	private ArrayAdapter<String> school_adapter;

	private String user_year;
	private String user_edu;
	private String user_proname;
	private String[] years;
	private String[] edus;
	/**
	 * Built by getSchoolsFromWeb in the same order as schools, so a school spinner position
	 * indexes both; handleRegistParam depends on that.
	 */
	public static List<College> school_list;
	private String[] schools;
	private List<String> province_list;
	private String[] provinces;
	/**
	 * citys[i] lists the cities of provinces[i]. Slot 0 is the located province with only the
	 * located city until handleCitys merges it with that province's full list.
	 */
	private String[][] citys;
	private String input_code;
	private String username;
	private String password;
	private String registType;
	private Long joinTime;
	private String user_city_code;

	/**
	 * Cleared by handleCitys so the merge and padding run only once. They rewrite provinces and
	 * citys, so a second run would drop one more province and append one more empty entry.
	 */
	private boolean isFirst;
	private ProgressDialog dialog;
	private String user_schname;
	private static String auto_cityname;
	private static String auto_province;
	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_regist_school);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "院校信息",
				null);
		initView();
		initData();
		//先不要初始化数据，初始化数据在自动定位回调中
		initEvent();
	}

	private void initView() {
		btn_next = (Button) findViewById(R.id.btn_regist_school_next);
		et_city = (EditText) findViewById(R.id.et_regist_school_city);
		sp_year = (Spinner) findViewById(R.id.sp_regist_school_year);
		sp_edu = (Spinner) findViewById(R.id.sp_regist_school_eduback);
		sp_school = (Spinner) findViewById(R.id.sp_regist_school_school);
		et_proname = (EditText) findViewById(R.id.et_regist_school_prename);
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("自动定位中，请稍候...");
	}

	/**
	 * The progress dialog shown here is dismissed by initCitys on success or by getCitysFromWeb on
	 * failure.
	 */
	private void initData() {
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		input_code = getIntent().getStringExtra("input_code");
		registType = getIntent().getStringExtra("registType");
		isFirst = true;

		years = getResources().getStringArray(R.array.years);
		edus = getResources().getStringArray(R.array.edus);
		dialog.show();
		JudgeInternet.isNetActive(this, 1);
		setAutoCityName(); // 调用百度的定位框架，设置自动定位的城市
	}

	// 设置自动定位的城市名码
	private void setAutoCityName() {
		// The listener stops the client after its first result, so only one location fix is used.
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setServiceName(this.getPackageName());
		option.setScanSpan(0);
		option.disableCache(true);// 禁止启用缓存定位
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	// 设置定位监听器，接收定位信息的实体类
	BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The fixed default province and city are used when the city is empty, when the
			// province is empty, null or contains 市 (as a municipality name would), or when the
			// city is null or empty.
			if (TextUtils.isEmpty(location.getCity())) {
				// 定位失败，使用默认的城市和省份
				auto_cityname = "福州市";
				auto_province = "福建省";
				mLocationClient.stop();
				Log.i("cnlog", "定位失败,自动赋值:" + auto_province + auto_cityname);
			} else {
				auto_cityname = location.getCity();
				auto_province = location.getProvince();
				if (auto_province == null || "".equals(auto_province)
						|| auto_province.indexOf("市") > -1) {
					auto_cityname = "福州市";
					auto_province = "福建省";
				} else {
					if (auto_cityname == null || "".equals(auto_cityname)) {
						auto_cityname = "福州市";
						auto_province = "福建省";
					}
				}
				// 定位成功，停止定位
				mLocationClient.stop();
				Log.i("cnlog", "定位成功:" + auto_province + auto_cityname);
			}
			// Province and city are joined with no separator.
			et_city.setText(auto_province + auto_cityname);
			// Cities must load before schools; initCitys is what dismisses the progress dialog.
			// Both are queried off the main thread.
			new Thread() {
				public void run() {
					// A Looper is prepared because the failure paths below create Toasts on this
					// worker thread.
					Looper.prepare();
			getCitysFromWeb(); // 从服务器查询城市列表
			getSchoolsFromWeb(auto_province, auto_cityname); // 从服务器查询学校列表
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}.start();
			// Year and education spinners fill from resources at once, without waiting for the
			// network requests.
			initYears();
			initEdus();
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	private void getCitysFromWeb() {
		// Runs on the worker thread started by the location listener, so the request blocks that
		// thread, not the UI.
		String jsonresult = WebUtil.postSendCookie(handleParam(), this);
		try {
			JSONObject obj = new JSONObject(jsonresult);
			if (obj.getString("msg").equals("success")) {
				String result = obj.getString("result");
				JSONArray array = new JSONArray(result);

				// 根据数组先填充省份数组
				province_list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					String province_name = array.getString(i);
					province_list.add(province_name);

				}
				// 添加自动定位的所在省份到数组的开头
				province_list.add(0, auto_province);
				provinces = new String[province_list.size()];
				// Rows 1 onward stay null until initCitys fills them; showSelectDialog reads a
				// null last row as "not loaded yet".
				citys = new String[province_list.size()][];
				int i = 0;
				for (String s : province_list) {
					provinces[i] = province_list.get(i);
					i++;
				}
				// 将自动定位的城市填入到第一个省份对应的集合中
				String[] temp = { auto_cityname };
				citys[0] = temp;
				// 获取完省份，获取省份对应的城市
				initCitys();
			} else {
				// initCitys, which dismisses the dialog on success, is not reached here, so the
				// dialog is dismissed directly.
				dialog.dismiss();
				Toast.makeText(RegistSchoolActivity.this, "获取城市列表失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			Toast.makeText(RegistSchoolActivity.this, "获取城市列表失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	private String handleParam() {
		return "{'operate':'getAllProvince','resourceItem':'location','version':'1.0'}";
	}

	/**
	 * JSONObject.quote adds double quotes and escapes special characters, so a province name
	 * cannot break the single-quoted request text.
	 */
	private String handleCityParam(String province) {
		return "{'o':'getCityByProvince','provinceName':"
				+ JSONObject.quote(province)
				+ ",'r':'location','v':'1.0'}";
	}

	private void getSchoolsFromWeb(String province, String city) {
		String jsonresult = WebUtil.postSendCookie(
				handleSchoolParam(province, city), this);
		try {
			JSONObject obj = new JSONObject(jsonresult);
			if (obj.getString("msg").equals("success")) {
				String result = obj.getString("result");
				JSONArray array = new JSONArray(result);
				// Each array element is itself a JSON string, parsed into a College with Gson.
				school_list = new ArrayList<College>();
				for (int i = 0; i < array.length(); i++) {
					String school_json = array.getString(i);
					Type type = new TypeToken<College>() {
					}.getType();
					Gson gson = new Gson();
					College college = gson.fromJson(school_json, type);
					school_list.add(college);
				}
				// 根据获取的数量对schools数组进行初始化
				schools = new String[school_list.size()];
				for (int i = 0; i < school_list.size(); i++) {
					schools[i] = school_list.get(i).getName();
				}

				// The adapter is set on the UI thread because this method runs on the worker
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
				initSchools();
					}
				});

			} else {
				// The spinner is left unchanged here, so judgeUserInfo rejects the form if no
				// school is selected.
				Toast.makeText(RegistSchoolActivity.this, "获取城市列表失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String handleSchoolParam(String province, String city) {
		return "{'cityName':" + JSONObject.quote(city)
				+ ",'o':'getByCity'"
				+ ",'provinceName':" + JSONObject.quote(province)
				+ ",'r':'college','v':'1.0'}";
	}

	private void initSchools() {
		// 把所有学校填充到Spinner中
		school_adapter = new ArrayAdapter<String>(RegistSchoolActivity.this,
				android.R.layout.simple_spinner_item, schools);
		school_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_school.setAdapter(school_adapter);
	}

	/**
	 * Sends one blocking request per province from index 1 onward. A province containing 市 gets a
	 * row with one empty string and no request. A failed or unparsable response also gets a
	 * one-empty-string row, so no row is left null after a successful run.
	 */
	private void initCitys() {
		// 根据数组中的地区，判断是否是直辖市
		// 并将所有城市数组的对应位置填充相应数据
		// 以二维数组存储位置对应的城市
		for (int i = 1; i < province_list.size(); i++) {
			String nowProvince = province_list.get(i);
			// 判断是否是直辖市！
			if (nowProvince.indexOf("市") > -1) {
				// 直辖市的话，认为是没有城市码的
				String[] temp = { "" };
				citys[i] = temp;
			} else {
				// 查询某省份下对应的所有城市
				String jsonresult = WebUtil.postSendCookie(
						handleCityParam(nowProvince), this);
				try {
					JSONObject obj = new JSONObject(jsonresult);
					String msg = obj.getString("msg");
					if ("success".equals(msg)) {
						String jsonCitys = obj.getString("result");
						JSONArray array = new JSONArray(jsonCitys);
						List<String> templist = new ArrayList<String>();
						for (int j = 0; j < array.length(); j++) {
							String city_name = array.getString(j);
							templist.add(city_name);
						}
						String[] temp = new String[templist.size()];
						for (int k = 0; k < templist.size(); k++) {
							temp[k] = templist.get(k);
						}
						citys[i] = temp;
					} else {
						// 获取失败时填充空字符串
						String[] temp = { "" };
						citys[i] = temp;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 解析失败时同样填充空字符串
					String[] temp = { "" };
					citys[i] = temp;
				}
			}

		}
		dialog.dismiss();
	}

	private void initYears() {
		// 把年份填充的Spinner中
		year_adapter = new ArrayAdapter<String>(RegistSchoolActivity.this,
				android.R.layout.simple_spinner_item, years);
		year_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_year.setAdapter(year_adapter);
	}

	private void initEdus() {
		// 将学历填入到Spinner中，默认选中索引为5的学历
		edu_adapter = new ArrayAdapter<String>(RegistSchoolActivity.this,
				android.R.layout.simple_spinner_item, edus);
		edu_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_edu.setAdapter(edu_adapter);
		// Selects the sixth education entry by default.
		sp_edu.setSelection(5, true);

	}

	private void initEvent() {
		btn_next.setOnClickListener(this);
		et_proname.setOnClickListener(this);
		et_city.setOnClickListener(this);
		et_proname.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_regist_school_city:
			// 弹出对话框
			showSelectDialog();
			break;
		case R.id.et_regist_school_prename:
			setProfessionBackground();
			break;
		case R.id.btn_regist_school_next:
			updateUser();
			break;
		default:
			break;
		}
	}

	/**
	 * The null check on the last row catches the case where initCitys has not finished, since rows
	 * fill in order.
	 */
	private void showSelectDialog() {
		// 弹出城市选择对话框；城市列表获取失败或尚未加载完时只提示
		if (provinces == null || citys[citys.length - 1] == null) {
			Toast.makeText(RegistSchoolActivity.this, "获取城市列表失败，请稍后重试",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (isFirst) {
			handleCitys();
		}
		// The dialog gets the province and city arrays, plus the city field and school spinner it
		// will update.
		SelectCityDialog ad = new SelectCityDialog(this, R.style.ForgetDialog,
				provinces, citys, et_city, sp_school);
		ad.show();

		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高

		// The dialog is widened to the full screen width after show(), with 30 px of top and
		// bottom padding.
		android.view.WindowManager.LayoutParams p = ad.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		ad.getWindow().getDecorView().setPadding(0, 30, 0, 30); // 设置上下内边距
		p.width = (d.getWidth()); // 宽度为屏幕宽度
		ad.getWindow().setAttributes(p);
	}

	/**
	 * Merges the located province into slot 0. Example: provinces [A, X, A, Y], citys[0] = [c],
	 * citys[2] = [b, c, d] gives [A, X, Y, ""] with citys[0] = [c, b, d, ""] and citys[3] = [""].
	 * If A does not appear again after slot 0, nothing is merged and only the empty entries are
	 * added; c need not be in A's list.
	 */
	private void handleCitys() {
		// 查找与自动定位省份相同的省份位置，找不到时为数组长度
		int index = provinces.length;
		// The search starts at 1 so slot 0 is not matched against itself, and stops at the first
		// match.
		for (int i = 1; i < provinces.length; i++) {
			if (provinces[i].equals(provinces[0])) {
				index = i;
				break;
			}
		}
		// 切换position 及相应省份和城市的position（找不到相同省份时不合并）
		if (index < provinces.length) {
		String tempC = citys[0][0];
		String[] temp = citys[index];
		// 多留一位，以防自动定位的城市不在该省的城市列表中
		citys[0] = new String[temp.length + 1];
		citys[0][0] = tempC;
		String[] last = citys[provinces.length - 1];
		String lastp = provinces[provinces.length - 1];
		// 自动定位的城市码与相应省里面对应的城市码相同
		int templength = 1;
		// Copies the province's cities after the located one, skipping the located city so it is
		// not listed twice.
		for (int j = 0; j < temp.length; j++) {
			// 相同不进行赋值，可以省去剔除的麻烦
			if (!citys[index][j].equals(citys[0][0])) {
				citys[0][templength] = citys[index][j];
				templength++;
			}
		}
		citys[0] = Arrays.copyOf(citys[0], templength);
		// 用最后一个省份替换重复的省份
		citys[index] = last;
		provinces[index] = lastp;

		// 去掉最后一个元素
		// 得到新的二维数组
		String[][] newcitys = new String[provinces.length - 1][];
		for (int j = 0; j < newcitys.length; j++) {
			newcitys[j] = citys[j];
		}
		// 得到新的一维数组
		String[] newprovinces = new String[provinces.length - 1];
		for (int j = 0; j < newprovinces.length; j++) {
			newprovinces[j] = provinces[j];
		}

		citys = newcitys;
		provinces = newprovinces;
		}

		// 末尾补充一个空省份及对应的空城市
		// 得到新的一维数组
		String[] newprovinces = new String[provinces.length + 1];
		for (int j = 0; j < provinces.length; j++) {
			newprovinces[j] = provinces[j];
		}
		newprovinces[provinces.length] = ""; // 最后补充一个空字符串元素
		provinces = newprovinces;

		String[][] newcitys = new String[citys.length + 1][];
		for (int j = 0; j < citys.length; j++) {
			String[] temp1 = new String[citys[j].length + 1];
			for (int k = 0; k < citys[j].length; k++) {
				temp1[k] = citys[j][k];
			}
			temp1[citys[j].length] = ""; // 为原有省份补充一个空字符串
			newcitys[j] = temp1;
		}

		String[] temp = new String[] { "" };
		newcitys[citys.length] = temp; // 最后一个元素为“”
		citys = newcitys;
		provinces = newprovinces;

		isFirst = false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_regist_school_prename:
			setProfessionBackground();
			break;
		}
	}

	/**
	 * The year and education spinners are read without a null check; both are filled by the
	 * location callback.
	 */
	private void updateUser() {
		user_city_code = et_city.getText().toString();
		user_year = sp_year.getSelectedItem().toString();
		user_edu = sp_edu.getSelectedItem().toString();
		user_proname = et_proname.getText().toString();
		joinTime = DateUtils.getTimeFormYear(user_year);
		// The school is read only after judgeUserInfo confirms a non-empty selection exists.
		if (judgeUserInfo(user_proname)) {
			user_schname = sp_school.getSelectedItem().toString();
			registUser();
		} else {
			Toast.makeText(RegistSchoolActivity.this, "请填写完整信息",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void registUser() {
		final String param = handleRegistParam();
		// 注册和登录请求在子线程中发送
		new Thread() {
			public void run() {
				Looper.prepare();
		String jsonresult = WebUtil.postSendCookie(param, RegistSchoolActivity.this);
		Log.i("cnlog", "regist result:" + jsonresult);
		try {
			JSONObject obj = new JSONObject(jsonresult);
			if (obj.getString("msg").equals("success")) {
				// 登陆账号
				handleLogin();
			} else {
				Toast.makeText(RegistSchoolActivity.this, "系统错误，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	// 拼接注册参数，包含所选学校的ID
	private String handleRegistParam() {
		// The school spinner position is used directly as an index into school_list, which shares
		// its order.
		int index = sp_school.getSelectedItemPosition();
		College user_college = school_list.get(index);
		// registType's value becomes the field name for the username, as it does in
		// handleLoginParam.
		return "{'authcode':"
				+ JSONObject.quote(input_code)
				+ ",'operate':'regist','resourceItem':'user'"
				+ ",'user':{'college':{'id':"
				+ user_college.getId()
				+ "},'joinTime':"
				+ joinTime
				+ ","
				+ JSONObject.quote(registType)
				+ ":"
				+ JSONObject.quote(username)
				+ ",'password':"
				+ JSONObject.quote(password)
				+ ",'major':"
				+ JSONObject.quote(user_proname)
				+ ",'eduBackgroud':" + JSONObject.quote(user_edu)
				+ "},'version':'1.0'}";
	}

	/**
	 * Runs on the registration worker thread after the registration response reports success.
	 */
	private void handleLogin() {
		String jsonresult = WebUtil.postSaveCookie(
				handleLoginParam(username, password), RegistSchoolActivity.this);
		Log.i("cnlog", "login result:" + jsonresult);
		try {
			JSONObject obj = new JSONObject(jsonresult);
			if (obj.getString("msg").equals("success")) {
				// 登陆成功，进行跳转操作
				String loginMethod = "system";
				// Marks the user as logged in by the system method, then stores the username and
				// password through ShareUtil.
				editShare(loginMethod);
				ShareUtil.saveUserInfo(RegistSchoolActivity.this,
						"sys_username", username);
				ShareUtil.saveUserInfo(RegistSchoolActivity.this,
						"sys_password", password);
				toRegistInfoActivity();
			} else {
				Toast.makeText(RegistSchoolActivity.this, "系统错误，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void editShare(String loginMethod) {
		ShareUtil.saveUserInfo(RegistSchoolActivity.this, "is_login", "1");
		ShareUtil.saveUserInfo(RegistSchoolActivity.this, "login_method",
				loginMethod);
	}

	private String handleLoginParam(String loginUsername, String loginPassword) {
		return "{\"operate\":\"login\",\"resourceItem\":\"user\",\"user\":{"
				+ JSONObject.quote(registType)
				+ ":"
				+ JSONObject.quote(username)
				+ ",\"password\":"
				+ JSONObject.quote(password)
				+ "}"
				+ ",\"version\":\"1.0\"}";
	}

	private void toRegistInfoActivity() {
		Toast.makeText(RegistSchoolActivity.this, "设置成功!", Toast.LENGTH_SHORT)
				.show();
		Intent intent = new Intent(RegistSchoolActivity.this,
				RegistInfoActivity.class);
		startActivity(intent);
		CloseMe.getInstance().CloseButOne();

		finish();
	}

	/**
	 * Checks run in order and stop at the first failure. Only an empty major is highlighted in
	 * red; an empty school or city fails silently here, and updateUser shows the general Toast.
	 */
	private boolean judgeUserInfo(String user_proname) {
		if (user_proname.trim().equals("")) {
			et_proname
					.setBackgroundResource(R.drawable.shape_regist_school_et_red);
			return false;
		}
		// 如果院校获取不到城市的学校，那么显示为空
		if (sp_school.getSelectedItem() == null
				|| "".equals(sp_school.getSelectedItem().toString())) {
			return false;
		}
		// 城市未选择
		if ("".equals(et_city.getText().toString().trim())) {
			return false;
		}
		return true;
	}

	/**
	 * Called when the major field is clicked or its focus changes either way. It clears the red
	 * highlight set by judgeUserInfo.
	 */
	private void setProfessionBackground() {
		et_proname.setBackgroundColor(Color.TRANSPARENT);
	}

}
