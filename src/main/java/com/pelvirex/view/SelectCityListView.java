/*
 * Adds nothing to ListView; its one constructor passes the XML attributes on.
 */
package com.pelvirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 选择地区对话框中的省份、城市列表。
 */
public class SelectCityListView extends ListView {

	public SelectCityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
