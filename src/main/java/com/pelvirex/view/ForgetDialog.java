/*
 * Shows the result of a password-recovery step, using a title, message and title icon supplied by
 * the caller. onCreate inflates the layout, builds a listener and binds the views. The OK button's
 * clicks go through onClick to that listener, which opens ForgetCheckActivity with the username
 * only when the title equals "操作成功" and dismisses the dialog in every case.
 */
package com.pelvirex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirex.activities.ForgetCheckActivity;
import com.pelvirex.activities.R;

/**
 * 找回密码操作结果的提示窗口,操作成功时点击确定跳转到验证界面
 *
 */
public class ForgetDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String title;
	private String msg;
	private String username;
	private int iv_id;
	private Button okBtn;
	private TextView tv_title, tv_msg;
	private ImageView iv_title;
	private ForgetDialogListener listener;

	/**
	 * theme is passed on to Dialog; iv_id must be a drawable resource id, because initViews sets
	 * it as the title image.
	 */
	public ForgetDialog(Context context, int theme, String title, String msg,
			int iv_id, String username) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.username = username;
		this.iv_id = iv_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_forget);
		// The listener is created in onCreate before initViews attaches the button's click
		// handler, so onClick never runs while listener is null.
		listener = new ForgetDialogListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_forget_dialog_ok:
					if(title.equals("操作成功")){
						Intent intent=new Intent(context,ForgetCheckActivity.class);
						intent.putExtra("username", username);
						context.startActivity(intent);
					}
					ForgetDialog.this.dismiss();
					break;

				default:
					break;
				}
			}
		};
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		okBtn = (Button) findViewById(R.id.btn_forget_dialog_ok);
		tv_title = (TextView) findViewById(R.id.tv_forget_dialog_title);
		tv_msg = (TextView) findViewById(R.id.tv_forget_dialog_msg);
		iv_title = (ImageView) findViewById(R.id.iv_forget_dialog_title);
		iv_title.setImageResource(iv_id);
		tv_title.setText(title);
		tv_msg.setText(msg);
		okBtn.setOnClickListener(this);
		// Any title other than "操作成功" is tinted with the forget_send_fail color.
		if(!title.equals("操作成功")){
			tv_title.setTextColor(context.getResources().getColorStateList(R.color.forget_send_fail));			
		}
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	public interface ForgetDialogListener {
		public void onClick(View v);
	}

}
