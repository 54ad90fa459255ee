/*
 * Shows the registration-info dialog layout and forwards clicks on its three rows to a listener
 * supplied by the caller, which receives the clicked view and decides what each row does. The rows
 * are looked up and wired in onCreate, so no clicks arrive before the dialog is shown.
 */
package com.pelvirex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvirex.activities.R;

public class RegistInfoDialog extends Dialog implements View.OnClickListener {
	private Context context;

	private RegistInfoDialogListener listener;

	private RelativeLayout rl_get, rl_take, rl_cancle;

	public RegistInfoDialog(Context context, int theme,
			RegistInfoDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_regist_info);

		initViews();
	}

	private void initViews() {
		rl_get = (RelativeLayout) findViewById(R.id.rl_dialog_regist_info_get);
		rl_take = (RelativeLayout) findViewById(R.id.rl_dialog_regist_info_take);
		rl_cancle = (RelativeLayout) findViewById(R.id.rl_dialog_regist_info_cancle);

		rl_get.setOnClickListener(this);
		rl_take.setOnClickListener(this);
		rl_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every row goes through this one call, so the listener given to the constructor must not
		// be null.
		listener.onClick(v);
	}

	public interface RegistInfoDialogListener {
		public void onClick(View v);

	}

}
