/*
 * Lists the cities in row provinceIndex of citys; an index outside the array throws
 * ArrayIndexOutOfBoundsException at construction.
 */
package com.pelvirex.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelvirex.activities.R;

/**
 * 城市列表适配器：列出 citys[provinceIndex] 中的城市。
 */
public class SelectCitySubAdapter extends ArrayAdapter<String> {

	public SelectCitySubAdapter(Context context, String[][] citys, int provinceIndex) {
		super(context, R.layout.lv_item_selectcity_sub, R.id.tv_itemt_selectcity_sub,
				citys[provinceIndex]);
	}
}
