package com.pelvirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvirex.activities.R;

import java.util.ArrayList;

/**
 * 栏目弹窗中的栏目网格适配器，第 i 项即第 i 页。
 */
public class DragAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> channelList;

	public DragAdapter(Context context, ArrayList<String> channelList) {
		this.inflater = LayoutInflater.from(context);
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public String getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_item)).setText(channelList.get(position));
		return convertView;
	}
}
