/*
 * CompoundButton with nothing added; checked state and toggling on click come from the platform
 * class.
 */
package com.pelvirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮（DrawerView 的夜间模式开关）。
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
