package com.pelvirex.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class Util {

	/**
	 * 给文字加下划线
	 */
	public static void setUnderLine(TextView tv) {
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
