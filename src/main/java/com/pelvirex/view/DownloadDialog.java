package com.pelvirex.view;

import android.app.Dialog;
import android.content.Context;

import com.pelvirex.activities.R;

/**
 * 文章下载进度对话框（layout dialog_download）；返回键取消下载。
 */
public class DownloadDialog extends Dialog {

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		// Set here rather than in onCreate, so findViewById works as soon as show() returns.
		setContentView(R.layout.dialog_download);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
