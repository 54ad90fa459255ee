package com.pelvirex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelvirex.activities.R;

import java.util.ArrayList;

/**
 * 栏目弹窗中的栏目网格适配器，第 i 项即第 i 页。
 */
public class DragAdapter extends ArrayAdapter<String> {

	public DragAdapter(Context context, ArrayList<String> channelList) {
		super(context, R.layout.channel_item, R.id.text_item, channelList);
	}
}
