package com.pelvirex.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 新闻栏目横向滚动条：左右两侧的阴影图片提示还有可滚动的栏目。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private LinearLayout content;
	private ImageView shadeLeft, shadeRight;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gives the strip its tab row and the two shades. A shade the activity has set GONE (the right
	 * one at night) stays gone; otherwise a shade shows while tabs lie beyond that edge.
	 */
	public void setParam(Activity activity, int screenWidth, LinearLayout content,
			ImageView shadeLeft, ImageView shadeRight) {
		this.content = content;
		this.shadeLeft = shadeLeft;
		this.shadeRight = shadeRight;
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	private void updateShades() {
		if (content == null) {
			return;
		}
		showShade(shadeLeft, getScrollX() > 0);
		showShade(shadeRight, getScrollX() + getWidth() < content.getWidth());
	}

	private void showShade(ImageView shade, boolean show) {
		if (shade != null && shade.getVisibility() != View.GONE) {
			shade.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
