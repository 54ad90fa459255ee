/*
 * Lists downloaded news with the same row layout and holder as the online news list, but takes
 * each cover from a local file path decoded through BitmapUtils instead of loading it by URL. Text
 * size, manage mode and day/night come from preferences read once in the constructor. Each row
 * shows either the title with its local cover or the title with a plain-text content preview. When
 * t is 0 and the manage setting is 0, row buttons toggle ids in the comma-terminated string
 * delete_num, saved under "deleteNum" after every tap.
 */
package com.pelvirex.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvirex.activities.R;
import com.pelvirex.bean.NewsDownload;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.BitmapUtils;
import com.pelvirex.utils.Options;
import com.pelvirex.utils.PreferenceUtils;

import java.util.List;

import org.jsoup.Jsoup;

/**
 * 已下载新闻列表适配器
 */
public class NewsDownloadAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Activity activity;
    List<NewsDownload> newsList;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    NewsDownload newsDownload;
    private int t;
    private int size;
    private int wifiImg_y_n;
    private int imageView_y_n;
    private int manage_y_n;
    private int dayNight_y_n;
    /**
     * Selected row ids, each followed by a comma, for example "2,7,"; each new adapter starts with
     * an empty selection.
     */
    private String delete_num = "";
    DisplayImageOptions options;

    public NewsDownloadAdapter(Activity activity, List<NewsDownload> newsList, int t) {
        size = PreferenceUtils.getPrefInt(activity, "size", 0);
        wifiImg_y_n = PreferenceUtils.getPrefInt(activity, "wifiImg", 0);
        imageView_y_n = PreferenceUtils.getPrefInt(activity, "imageView", 0);
        manage_y_n = PreferenceUtils.getPrefInt(activity, "manage", 0);
        dayNight_y_n = PreferenceUtils.getPrefInt(activity, "dayNight", 0);
        this.activity = activity;
        this.newsList = newsList;
        this.t = t;
        inflater = LayoutInflater.from(activity);
        options = Options.getListOptions();
    }

    /**
     * Only replaces the list reference; notifyDataSetChanged must follow for the rows to refresh.
     */
    public void setData(List<NewsDownload> data) {
        this.newsList = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not called for it.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public NewsDownload getItem(int position) {
        // Null for a null or empty list; a position out of range makes List.get throw.
        return newsList == null || newsList.size() == 0 ? null : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        // Inflation, view lookups and the button resizing happen only when no recycled view is
        // offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, null);
            mHolder = new ViewHolder();
            mHolder.item_bg = (RelativeLayout) convertView.findViewById(R.id.item_news_bg);
            mHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            mHolder.item_manage = (ImageView) convertView.findViewById(R.id.item_manage_iv);
            mHolder.right_image = (ImageView) convertView.findViewById(R.id.right_image);
            mHolder.item_image_layout = (LinearLayout) convertView.findViewById(R.id.item_image_layout);
            mHolder.item_image_0 = (ImageView) convertView.findViewById(R.id.item_image_0);
            mHolder.item_image_1 = (ImageView) convertView.findViewById(R.id.item_image_1);
            mHolder.item_image_2 = (ImageView) convertView.findViewById(R.id.item_image_2);
            mHolder.large_image = (ImageView) convertView.findViewById(R.id.large_image);
            mHolder.item_contentpre = (TextView) convertView.findViewById(R.id.contentpre);
            mHolder.item_left_contentpre = (TextView) convertView.findViewById(R.id.left_contentpre);
            AdapterImgUtil.changeButtonImage(activity, mHolder.item_manage, 60, 60);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        newsDownload = getItem(position);
        mHolder.item_title.setText(newsDownload.getTitle());
        // The title is scaled the same way as in the online list: size times getTextRate.
        mHolder.item_title.setTextSize((float) size * AdapterImgUtil.getTextRate(activity));
        //设置背景色
        if (dayNight_y_n == 1) {
            mHolder.item_bg.setBackgroundColor(activity.getResources().getColor(R.color.day));
            mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.night));
        } else {
            mHolder.item_bg.setBackgroundColor(activity.getResources().getColor(R.color.night));
            mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.tv_bg_3));
        }

        // Captured as final so the click listener toggles the id of the item bound on this call.
        final int rowId = newsDownload.getId();
        // Both branches reset all optional views because a recycled row may still show another
        // item's layout.
        if (newsDownload.getCover() != null) {//标题+右侧本地图片
            mHolder.item_image_layout.setVisibility(View.GONE);
            mHolder.large_image.setVisibility(View.GONE);
            mHolder.item_contentpre.setVisibility(View.GONE);
            mHolder.right_image.setVisibility(View.VISIBLE);
            mHolder.item_left_contentpre.setVisibility(View.VISIBLE);

            Log.i("cnlog", newsDownload.getCover());
            // The bitmap is decoded from the stored path on each bind, on the thread that runs
            // getView.
            mHolder.right_image.setImageBitmap(BitmapUtils.getLoacalBitmap(newsDownload.getCover()));
        } else {//标题+内容预览
            mHolder.right_image.setVisibility(View.GONE);
            mHolder.item_left_contentpre.setVisibility(View.GONE);
            mHolder.large_image.setVisibility(View.GONE);
            mHolder.item_image_layout.setVisibility(View.GONE);
            mHolder.item_contentpre.setVisibility(View.VISIBLE);
            // The content's text, not its tags.
            mHolder.item_contentpre.setText(Jsoup.parse(newsDownload.getContent()).text());
        }
        // If this condition fails, the button's visibility and listener are left untouched.
        if (t == 0 && manage_y_n == 0) {
            mHolder.item_manage.setVisibility(View.VISIBLE);
            // A recycled row shows the state of the item it now holds.
            mHolder.item_manage.setBackgroundResource(("," + delete_num).contains("," + rowId + ",") ? R.drawable.news_collection_confirm : R.drawable.news_collection_pending);
            mHolder.item_manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids are stored comma-terminated, as in "5,". A row counts as selected
                    // while its id is in the list, and removal deletes exactly that id.
                    if (!("," + delete_num).contains("," + rowId + ",")) {
                        mHolder.item_manage.setBackgroundResource(R.drawable.news_collection_confirm);
                        // Appending keeps the comma-terminated form: "" becomes "7,", then
                        // "7,17,".
                        delete_num = delete_num + rowId + ",";
                    } else {
                        mHolder.item_manage.setBackgroundResource(R.drawable.news_collection_pending);
                        // Removing 7 from "17,7,": prefixing gives ",17,7,", replacing ",7," gives
                        // ",17,", and substring(1) leaves "17,".
                        delete_num = ("," + delete_num).replace("," + rowId + ",", ",").substring(1);
                    }
                    // The full selection string overwrites the stored value after every toggle.
                    PreferenceUtils.setPrefString(activity, "deleteNum", delete_num);
                }
            });
        }
        // The shared field holds the bound item only during getView.
        newsDownload = null;
        return convertView;
    }

    /**
     * item_image_layout and large_image are only hidden by this adapter; the three item_image
     * views are looked up but never set.
     */
    static class ViewHolder {
        RelativeLayout item_bg;
        TextView item_title;
        ImageView item_manage;
        TextView item_contentpre;
        ImageView right_image;
        LinearLayout item_image_layout;
        ImageView item_image_0;
        ImageView item_image_1;
        ImageView item_image_2;
        ImageView large_image;
        TextView item_left_contentpre;
    }
}
