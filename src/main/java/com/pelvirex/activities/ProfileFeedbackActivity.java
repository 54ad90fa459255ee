/*
 * Collects feedback text and posts it to the server as a JSON "addOne" request on the "feedback"
 * resource. title_right checks the text, upData starts a worker thread, and upFeedback sends the
 * request and shows a toast chosen by the server's "msg" field. A "dayNight" preference of 0
 * switches the screen to night colours in initView.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.TitleBarStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFeedbackActivity extends Activity {

	private RelativeLayout setting_feedback_bg;
	private LinearLayout layout;
	private EditText content;
	private int dayNight_y_n;
	private String con;

	// 第一：默认初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 指定一个布局给用户看
		setContentView(R.layout.activity_setting_feedback);
		TitleBarStyle.setStyleWithBack(ProfileFeedbackActivity.this,
				R.drawable.title_back, "意见反馈",
				R.drawable.profile_feedback_send);
		dayNight_y_n = PreferenceUtils.getPrefInt(ProfileFeedbackActivity.this,
				"dayNight", 0);
		// 初始化组件
		initView();

		// 初始化监听
		initOnclickListen();
	}

	/**
	 * 点击titelbar右边的按钮
	 */
	public void title_right(View view) throws Exception {
		// The text is copied into con on the main thread before the worker starts, and upFeedback
		// reads it from that field.
		con = content.getText().toString();
		// Only empty text is refused; whitespace-only text is sent as it is.
		if (con == null || con.length() <= 0) {
			Toast.makeText(ProfileFeedbackActivity.this, "反馈内容不能为空！",
					Toast.LENGTH_LONG).show();
		} else {
			upData();
		}
	}

	/**
	 * 启动一个线程，提交反馈内容
	 */
	private void upData() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// upFeedback shows a Toast from this worker thread, which needs a Looper. loop()
				// then runs what is queued and returns, so the thread ends.
				Looper.prepare();
				upFeedback();
				Looper.myLooper().quitSafely();
				Looper.loop();// 子线程中弹出Toast需要Looper
			}
		});
		t.start();
	}

	protected void upFeedback() {
		// JSONObject.quote escapes and wraps the text, so input such as say "hi" becomes "say
		// \"hi\"" and the request stays valid JSON.
		String path = "{\"content\":" + JSONObject.quote(con)
				+ ",\"operate\":\"addOne\",\"resourceItem\":\"feedback\"," + "\"type\":\"test\",\"version\":\"1.0\"}";
		String value = WebUtil.postSendCookie(path, ProfileFeedbackActivity.this);
		JSONObject obj;
		// token stays empty when the reply cannot be parsed or has no "msg", which leads to the
		// failure toast.
		String token = "";
		try {
			obj = new JSONObject(value);
			Log.i("test", "反馈返回结果=" + obj);
			token = obj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the exact reply "success" counts; any other message is reported as a connection
		// failure.
		if (token.equals("success")) {
			Toast.makeText(ProfileFeedbackActivity.this, "反馈成功！",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ProfileFeedbackActivity.this, "服务器连接失败",
					Toast.LENGTH_LONG).show();
		}
	}

	private void initView() {
		setting_feedback_bg = (RelativeLayout) this
				.findViewById(R.id.setting_feedback_bg);
		layout = (LinearLayout) ProfileFeedbackActivity.this
				.findViewById(R.id.feedback_opinion_layout);
		content = (EditText) ProfileFeedbackActivity.this
				.findViewById(R.id.feedback_opinion_content);
		// 0 is the night setting here, matching the other screens that read "dayNight".
		if (dayNight_y_n == 0) {
			setting_feedback_bg.setBackgroundColor(getResources().getColor(
					R.color.night));
			layout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_feedback_night));
			content.setHintTextColor(getResources().getColor(R.color.day));
		}
	}

	private void initOnclickListen() {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping anywhere in the input area toggles the soft keyboard through the system
				// input method service.
				InputMethodManager imm = (InputMethodManager) content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

}
