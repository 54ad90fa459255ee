/*
 * Fills a grid with seven share targets, where cell i shows icons[i] and names[i]. getView
 * inflates item_share_gv only when no recycled view is given, keeps its image and text views in a
 * ViewHolder tag, and rebinds both for each position. The context given to the constructor must be
 * an Activity, because getView casts it to one.
 */
package com.pelvirex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirex.activities.R;
import com.pelvirex.utils.AdapterImgUtil;

public class ShareUIAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/**
	 * names and icons are parallel arrays, so entry i of each forms cell i; getCount uses
	 * names.length, so icons needs at least as many entries.
	 */
	private static String names[] = { "新浪微博", "腾讯微博", "微信朋友圈", "微信好友", "QQ好友", "QQ空间", "复制链接" };
	private static int icons[] = { R.drawable.share_xinlang,
			R.drawable.share_tengxun, R.drawable.share_weixin_friends,
			R.drawable.share_weixin, R.drawable.share_qq,R.drawable.share_qqzone,
			R.drawable.share_copy };

	public ShareUIAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_share_gv, null);

			viewHolder = new ViewHolder();

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.item_share_img);
			// Runs only for a freshly inflated cell, so each image view passes through
			// changeImageView with 144 by 144 once and keeps the result when recycled.
			AdapterImgUtil.changeImageView((Activity) context,
					viewHolder.imageView, 144.0F, 144.0F);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.item_share_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imageView.setImageResource(icons[pos]);
		viewHolder.textView.setText(names[pos]);
		Drawable circleBg = context.getResources().getDrawable(R.drawable.circle_bg);
		
		Integer circleBgColor;
		if(pos == 0){
			circleBgColor = -1000000;
		}else{
			circleBgColor = pos*-1864135;
		}
		circleBg.setColorFilter(circleBgColor, PorterDuff.Mode.SRC);
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
