package com.pelvirex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvirex.activities.R;

/**
 * 省份列表适配器，选中的省份高亮显示。
 */
public class SelectCityFatherAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] provinces;
	private int selectedPosition = -1;

	public SelectCityFatherAdapter(Context context, String[] provinces) {
		this.inflater = LayoutInflater.from(context);
		this.provinces = provinces;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return provinces.length;
	}

	@Override
	public Object getItem(int position) {
		return provinces[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item_selectcity_father, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_itemt_selectcity_father);
		tv.setText(provinces[position]);
		// The selected province joins the white city list beside it.
		boolean selected = position == selectedPosition;
		convertView.setBackgroundColor(selected ? Color.WHITE : 0xFFF2F2F2);
		tv.setTextColor(selected ? 0xFFD43C3C : Color.BLACK);
		return convertView;
	}
}
