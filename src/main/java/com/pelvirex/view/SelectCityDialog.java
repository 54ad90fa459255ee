/*
 * Lets the user pick a province and then a city from two linked lists. It fetches that place's
 * schools from the server and fills the caller's spinner and city text field. Choosing a province
 * rebuilds the right list from that province's row of citys. Choosing a city, or a province whose
 * name contains 市, sends a request on a background thread, and the reply is handled on the main
 * thread. The parsed colleges go into a static list that is shared with RegistSchoolActivity.
 */
package com.pelvirex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.activities.R;
import com.pelvirex.activities.RegistSchoolActivity;
import com.pelvirex.bean.College;
import com.pelvirex.utils.WebUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过省市集合选择所在地区
 */
public class SelectCityDialog extends Dialog {
	private SelectCityListView lv_father, lv_sub;
	private SelectCityFatherAdapter fatherAdapter;
	private SelectCitySubAdapter subAdapter;
	private Context context;
	private String[] provinces;
	private String[][] citys;
	private EditText et_city;
	private Spinner sp_school;

	/**
	 * The last chosen place, read by initSchools to write the city field; city is empty for a 市
	 * province.
	 */
	private String province, city;
	/**
	 * Static, and also copied into RegistSchoolActivity.school_list, so each successful fetch
	 * replaces the list seen there.
	 */
	public static List<College> school_list;
	/**
	 * Names in the same order as school_list, so a spinner index maps to the same college.
	 */
	private String[] schools;
	private ArrayAdapter<String> school_adapter;

	public SelectCityDialog(Context context, int theme, String[] provinces,
			String[][] citys, EditText et_city, Spinner sp_school) {
		super(context, theme);
		this.context = context;
		this.provinces = provinces;
		this.citys = citys;
		this.et_city = et_city;
		this.sp_school = sp_school;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_city);

		initViews();

		fatherAdapter = new SelectCityFatherAdapter(context, provinces);
		lv_father.setAdapter(fatherAdapter);

		// Preselects the first province and shows its cities before any tap.
		selectDefault();

		lv_father.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int location, long id) {
				// The last province row is ignored: with 35 entries, only locations 0 to 33 react.
				if (location < provinces.length - 1) {
					fatherAdapter.setSelectedPosition(location);
					fatherAdapter.notifyDataSetInvalidated();
					subAdapter = new SelectCitySubAdapter(context, citys,
							location);

					// 所选省份名中含“市”（直辖市）
					if (provinces[location].indexOf("市") > -1) {
						province = provinces[location];
						city = "";

						et_city.setText(province);

						// 根据所选择的省份获取学校信息
						getSchoolsFromWeb(handleSchoolParam(province));

						// Closes at once for a 市 province while the school request is still
						// running; its reply fills the spinner later.
						dismiss();
					}

					// The city list is still rebuilt, even when the dialog has just been
					// dismissed.
					lv_sub.setAdapter(subAdapter);
					lv_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// As with provinces, the last row of each city list does nothing.
							if (position < citys[location].length - 1) {
								province = provinces[location];
								city = citys[location][position];

								// 根据所选择的省份、城市获取学校信息
								getSchoolsFromWeb(handleSchoolParam(province,
										city));
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Mirrors the province handler for index 0 but has no 市 check, so the first province always
	 * shows its cities.
	 */
	private void selectDefault() {
		fatherAdapter.setSelectedPosition(0);
		fatherAdapter.notifyDataSetInvalidated();
		subAdapter = new SelectCitySubAdapter(context, citys, 0);
		lv_sub.setAdapter(subAdapter);
		lv_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < citys[0].length - 1) {
					province = provinces[0];
					city = citys[0][position];

					// 根据所选择的省份、城市获取学校信息
					getSchoolsFromWeb(handleSchoolParam(province, city));
				}
			}
		});
	}

	/**
	 * 获取学校信息
	 * 
	 * @param param
	 */
	private void getSchoolsFromWeb(final String param) {
		// The request runs on a worker thread; its reply is read back on the main thread, which
		// shows the toast or the schools.
		new Thread(new Runnable(){ @Override public void run(){
		// A blocking network call, kept off the main thread.
		final String jsonresult = WebUtil.postSendCookie(param, context);
		// Posting through et_city runs the handling on the main thread, where the toasts and
		// spinner updates happen.
		et_city.post(new Runnable(){ @Override public void run(){
		try {
			JSONObject obj = new JSONObject(jsonresult);
			// Only a msg equal to success counts, and any other value shows the failure toast. The
			// result field holds the schools as a JSON array in string form.
			if (obj.getString("msg").equals("success")) {
				String result = obj.getString("result");
				JSONArray array = new JSONArray(result);
				school_list = new ArrayList<College>();
				for (int i = 0; i < array.length(); i++) {
					String school_json = array.getString(i);

					// Each array element is decoded on its own by Gson into a College.
					Type type = new TypeToken<College>() {
					}.getType();
					Gson gson = new Gson();
					College college = gson.fromJson(
							school_json, type);
					school_list.add(college);
				}

				schools = new String[school_list.size()];
				for (int i = 0; i < school_list.size(); i++) {
					schools[i] = school_list.get(i).getName();
				}
				RegistSchoolActivity.school_list = school_list;

				initSchools();
			} else {
				Toast.makeText(context, "获取城市列表失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			// Any parse error is only printed; the dialog stays open and the spinner is left
			// unchanged.
			e.printStackTrace();
		}
		}});
		}}).start();
	}

	/**
	 * 初始化学校
	 */
	private void initSchools() {
		// An empty list leaves the dialog open so that another place can be chosen.
		if (schools.length == 0) {
			Toast.makeText(context, "该地区无学校，请重新选择", Toast.LENGTH_SHORT)
					.show();
		} else {
			school_adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, schools);
			school_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_school.setAdapter(school_adapter);

			// 所选省份名中含“市”（直辖市）
			if (province.indexOf("市") > -1) {
				// A 市 province writes the province alone; otherwise province A with city B writes
				// AB.
				et_city.setText(province);
			} else {
				et_city.setText(province + city);
			}
			dismiss();
		}
	}

	/**
	 * Builds the request body with single quotes and inserts the names as given: province P and
	 * city C give {'cityName':'C','o':'getByCity','provinceName':'P','r':'college','v':'1.0'}.
	 */
	private String handleSchoolParam(String province, String city) {
		return "{'cityName':'" + city
				+ "','o':'getByCity','provinceName':'" + province
				+ "','r':'college','v':'1.0'}";
	}

	private String handleSchoolParam(String province) {
		return "{'o':'getByProvince','provinceName':'" + province
				+ "','r':'college','v':'1.0'}";
	}

	private void initViews() {
		lv_father = (SelectCityListView) findViewById(R.id.lv_dialog_selectcity_father);
		lv_sub = (SelectCityListView) findViewById(R.id.lv_dialog_selectcity_sub);
	}
}
