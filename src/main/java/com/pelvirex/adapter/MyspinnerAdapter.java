package com.pelvirex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelvirex.activities.R;

import java.util.ArrayList;

/**
 * 设置页字号下拉列表的适配器，每行一个字符串。
 */
public class MyspinnerAdapter extends ArrayAdapter<String> {

	public MyspinnerAdapter(Context context, ArrayList<String> list) {
		super(context, R.layout.myspinner_dropdown_items, R.id.text, list);
	}
}
