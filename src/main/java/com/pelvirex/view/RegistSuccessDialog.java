/*
 * Shows a registration-success notice whose OK button opens the school registration screen. It
 * passes on the username, password, entered code and registration type given to the constructor.
 * Every click goes through onClick to a handler built in onCreate, and only the OK button's id is
 * acted on.
 */
package com.pelvirex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvirex.activities.R;
import com.pelvirex.activities.RegistSchoolActivity;
import com.pelvirex.utils.CloseMe;

/**
 * 注册账号成功提示
 */
public class RegistSuccessDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private RegistSuccessDialogListener listener;

	private Button okBtn;

	private String username, password, input_code, registType;

	public RegistSuccessDialog(Context context, int theme, String username,
			String password, String input_code, String registType) {
		super(context, theme);
		this.context = context;
		this.username = username;
		this.password = password;
		this.input_code = input_code;
		this.registType = registType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_regist_success);

		// Built here rather than passed in, so it can read the constructor's values and dismiss
		// this dialog.
		listener = new RegistSuccessDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_dialog_regist_success_ok:
					Intent intent = new Intent(context,
							RegistSchoolActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					intent.putExtra("input_code", input_code);
					intent.putExtra("registType", registType);
					context.startActivity(intent);
					// Casts the context, so the dialog must be created with an Activity; that
					// Activity goes to CloseMe after the next screen has started.
					CloseMe.getInstance().Add((Activity) context);
					dismiss();
					break;
				}

			}
		};

		initViews();
	}

	private void initViews() {
		okBtn = (Button) findViewById(R.id.btn_dialog_regist_success_ok);

		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	public interface RegistSuccessDialogListener {
		public void onClick(View v);

	}

}
