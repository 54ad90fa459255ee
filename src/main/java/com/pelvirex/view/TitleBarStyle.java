/*
 * Fills an Activity's custom window title bar, built from layout_titlebar, with text or images in
 * its left, middle and right slots. Each slot argument is an Object: a non-empty String goes into
 * that slot's TextView, an Integer is used as a drawable resource id for its ImageView, and any
 * other value leaves the slot as the layout has it. Both methods install the custom title layout
 * before any lookup, and the window must already have requested FEATURE_CUSTOM_TITLE. The views
 * found are kept in static fields that each call overwrites.
 */
package com.pelvirex.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirex.activities.R;

public class TitleBarStyle {
	
	//styleOne中的控件
	private static ImageView iv_titlebarLeft, iv_titlebarTitle, iv_titlebarRight;
	//styleTwo中的控件
	private static LinearLayout layout_titlebarLeft;
	/**
	 * Static, so these references stay after the call and keep pointing at the title bar of the
	 * last Activity styled until the next call replaces them.
	 */
	private static TextView tv_titlebarLeft, tv_titlebarTitle, tv_titlebarRight;

	/**
	 * 设置标题栏：左边返回按钮可选，中间和右边可以为png图片或string类型的文字
	 * 
	 * @param context  Activity的实例
	 * @param left_visi   左边返回按钮是否显示，0为显示，8为隐藏
	 * @param title   可以为String类型的数据，也可以为int类型的资源文件
	 * @param right   可以为String类型的数据，也可以为int类型的资源文件
	 */
	public static void setStyle(final Activity context, int left_visi,
			Object title, Object right) {
		// Installs the title layout; the findViewById calls below look for views inside it, so
		// this must come first.
		context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_titlebar);

		// 如果返回按钮可见，则添加返回按钮的点击事件
		if (left_visi == View.VISIBLE) {
			iv_titlebarLeft = (ImageView) context
					.findViewById(R.id.iv_titlebar_left);
			iv_titlebarLeft.setVisibility(left_visi);
			iv_titlebarLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishing the Activity is the back action; no result is set.
					context.finish();
				}
			});
		}
		// Null, an empty String or any type other than String and Integer matches neither branch,
		// so the title slot is left unchanged.
		if ((title instanceof String) && title != null
				&& !title.equals("")) {
			tv_titlebarTitle = (TextView) context
					.findViewById(R.id.tv_titlebar_title);
			tv_titlebarTitle.setText(title.toString());
		} else if (title instanceof Integer) {
			iv_titlebarTitle = (ImageView) context
					.findViewById(R.id.iv_titlebar_title);
			iv_titlebarTitle.setImageResource(Integer.parseInt(title
					.toString()));
		}

		if ((right instanceof String) && (right != null)
				&& !right.equals("")) {
			tv_titlebarRight = (TextView) context
					.findViewById(R.id.tv_titlebar_right);
			// The right TextView is forced visible here, while the right ImageView in this method
			// keeps its layout visibility.
			tv_titlebarRight.setVisibility(View.VISIBLE);
			tv_titlebarRight.setText(right.toString());
		} else if (right instanceof Integer) {
			iv_titlebarRight = (ImageView) context
					.findViewById(R.id.iv_titlebar_right);
			iv_titlebarRight.setImageResource(Integer.parseInt(right
					.toString()));
		}
	}

	/**
	 * 设置带返回功能的标题栏，左、中、右都可以为png图片或string类型的文字；左边为图片时点击返回
	 * 
	 * @param context  Activity的实例
	 * @param left   可以为String类型的数据，也可以为int类型的资源文件
	 * @param title   可以为String类型的数据，也可以为int类型的资源文件
	 * @param right  可以为String类型的数据，也可以为int类型的资源文件
	 */
	public static void setStyleWithBack(final Activity context, Object left,
			Object title, Object right) {
		context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.layout_titlebar);
		// The whole left container, not just the image, takes the back click, and only when left
		// is an Integer; String text on the left gets no click handler.
		layout_titlebarLeft = (LinearLayout) context
				.findViewById(R.id.layout_titlebar_left);
		if ((left instanceof String) && (left != null)
				&& !left.equals("")) {
			tv_titlebarLeft = (TextView) context
					.findViewById(R.id.tv_titlebar_left);
			tv_titlebarLeft.setVisibility(View.VISIBLE);
			tv_titlebarLeft.setText(left.toString());
		} else if (left instanceof Integer) {
			iv_titlebarLeft = (ImageView) context
					.findViewById(R.id.iv_titlebar_left);
			iv_titlebarLeft.setVisibility(View.VISIBLE);
			iv_titlebarLeft.setImageResource(Integer.parseInt(left.toString()));
			layout_titlebarLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					context.finish();
				}
			});
		}
		if ((title instanceof String) && (title != null)
				&& !title.equals("")) {
			tv_titlebarTitle = (TextView) context
					.findViewById(R.id.tv_titlebar_title);
			tv_titlebarTitle.setText(title.toString());
		} else if (title instanceof Integer) {
			iv_titlebarTitle = (ImageView) context
					.findViewById(R.id.iv_titlebar_title);
			iv_titlebarTitle.setImageResource(Integer.parseInt(title.toString()));
		}
		if ((right instanceof String) && (right != null)
				&& !right.equals("")) {
			tv_titlebarRight = (TextView) context
					.findViewById(R.id.tv_titlebar_right);
			tv_titlebarRight.setVisibility(View.VISIBLE);
			tv_titlebarRight.setText(right.toString());
		} else if (right instanceof Integer) {
			iv_titlebarRight = (ImageView) context
					.findViewById(R.id.iv_titlebar_right);
			// Unlike setStyle, the right image is made visible explicitly here.
			iv_titlebarRight.setVisibility(View.VISIBLE);
			iv_titlebarRight.setImageResource(Integer.parseInt(right
					.toString()));
		}
	}
}
