package com.pelvirex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvirex.activities.R;

/**
 * 城市列表适配器：列出 citys[provinceIndex] 中的城市。
 */
public class SelectCitySubAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] citys;

	public SelectCitySubAdapter(Context context, String[][] citys, int provinceIndex) {
		this.inflater = LayoutInflater.from(context);
		this.citys = citys[provinceIndex];
	}

	@Override
	public int getCount() {
		return citys.length;
	}

	@Override
	public Object getItem(int position) {
		return citys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_item_selectcity_sub, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_itemt_selectcity_sub)).setText(citys[position]);
		return convertView;
	}
}
