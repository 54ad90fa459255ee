package com.pelvirex.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirex.activities.R;

/**
 * 加载中对话框：旋转的图片加一行提示文字（layout progress_dialog）。
 */
public class MyProgressDialog extends ProgressDialog {

	private CharSequence message;
	private TextView tv_message;

	public MyProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the stock progress layout.
		setContentView(R.layout.progress_dialog);
		tv_message = (TextView) findViewById(android.R.id.message);
		tv_message.setText(message);
		ImageView loading_img = (ImageView) findViewById(R.id.loading_img);
		loading_img.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.loading_animation));
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		this.message = message;
		if (tv_message != null) {
			tv_message.setText(message);
		}
	}
}
