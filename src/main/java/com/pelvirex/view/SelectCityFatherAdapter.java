/*
 * Shows province names in the father row layout; the row at selectedPosition is painted white with
 * red text, and the others light grey with black.
 */
package com.pelvirex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvirex.activities.R;

/**
 * 省份列表适配器，选中的省份高亮显示。
 */
public class SelectCityFatherAdapter extends ArrayAdapter<String> {

	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public SelectCityFatherAdapter(Context context, String[] provinces) {
		super(context, R.layout.lv_item_selectcity_father, R.id.tv_itemt_selectcity_father,
				provinces);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows may be recycled, so both colours are set on every call; setSelectedPosition does
		// not notify the list, so only rows fetched again repaint.
		View view = super.getView(position, convertView, parent);
		// The selected province joins the white city list beside it.
		boolean selected = position == selectedPosition;
		view.setBackgroundColor(selected ? Color.WHITE : 0xFFF2F2F2);
		((TextView) view.findViewById(R.id.tv_itemt_selectcity_father))
				.setTextColor(selected ? 0xFFD43C3C : Color.BLACK);
		return view;
	}
}
