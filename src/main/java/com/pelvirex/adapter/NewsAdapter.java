/*
 * Feeds news rows to a list view, inflating item_news only when no recycled view is offered and
 * caching its child views in a ViewHolder stored as the view's tag. The constructor reads text
 * size, image, manage and day/night settings from preferences once, so later changes to those
 * settings appear only in a new adapter. Each row shows either the title with a right-hand cover
 * and read count, or the title with a plain-text content preview. When t is 0 and the manage
 * setting is 0, each row's button toggles its news id in the comma-terminated string delete_num,
 * which is saved under "deleteNum" after every tap.
 */
package com.pelvirex.adapter;

import android.app.Activity;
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
import com.pelvirex.bean.News;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.Options;
import com.pelvirex.utils.PreferenceUtils;

import java.util.List;

import org.jsoup.Jsoup;

/**
 * 新闻内容适配器
 */
public class NewsAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Activity activity;
    List<News> newsList;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    News news;
    /**
     * Set once from the constructor; only the value 0 lets the manage button be shown and wired.
     */
    private int t;
    /**
     * Base title text size before scaling by getTextRate; the read count uses one less, so 16
     * gives 16 and 15 times the rate.
     */
    private int size;
    private int wifiImg_y_n;
    private int imageView_y_n;
    private int manage_y_n;
    private int dayNight_y_n;
    /**
     * Selected ids, each followed by a comma, for example "3,5,". It starts empty for every new
     * adapter and is never read back from preferences here.
     */
    private String delete_num = "";
    DisplayImageOptions options;

    public NewsAdapter(Activity activity, List<News> newsList, int t) {
        // Each getPrefInt call falls back to 0 when the key has never been stored.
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
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
     * redraw with it.
     */
    public void setData(List<News> data) {
        this.newsList = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) shows no rows.
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public News getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be in range, or List.get
        // throws.
        return newsList == null || newsList.size() == 0 ? null : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot rather than the news item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        // Only a freshly inflated view pays for the findViewById lookups and the button resizing;
        // a recycled one reuses its holder from the tag.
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
            // The manage button is resized once per inflated view, with 60 and 60 passed to
            // changeButtonImage.
            AdapterImgUtil.changeButtonImage(activity, mHolder.item_manage, 60, 60);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // The shared news field holds the bound item only during this call and is cleared before
        // returning.
        news = getItem(position);
        mHolder.item_title.setText(news.getName());
        mHolder.item_left_contentpre.setText("阅读数：" + news.getReadCount() + "人");
        mHolder.item_title.setTextSize((float) size * AdapterImgUtil.getTextRate(activity));
        mHolder.item_left_contentpre.setTextSize((float) (size - 1) * AdapterImgUtil.getTextRate(activity));


        // A value of 1 gives the day background with a night-coloured title; any other value gives
        // the night background.
        if (dayNight_y_n == 1) {
            mHolder.item_bg.setBackgroundColor(activity.getResources().getColor(R.color.day));
            mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.night));
        } else {
            mHolder.item_bg.setBackgroundColor(activity.getResources().getColor(R.color.night));
            mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.tv_bg_3));
        }

        final int newsId = news.getId();
        // Both branches set every optional view's visibility, because a recycled row may still
        // show the layout of the item it held before.
        if (news.getCover() != null) {//标题+右侧图片+阅读数
            mHolder.item_image_layout.setVisibility(View.GONE);
            mHolder.large_image.setVisibility(View.GONE);
            mHolder.item_contentpre.setVisibility(View.GONE);
            mHolder.right_image.setVisibility(View.VISIBLE);
            mHolder.item_left_contentpre.setVisibility(View.VISIBLE);

            // With wifiImg set to 1, the cover loads only when imageView is also 1. The network
            // check is not consulted. With wifiImg 0 (仅在Wi-Fi下加载图片), it loads only on Wi-Fi.
            if (wifiImg_y_n == 1) {
                if (imageView_y_n == 1) {
                    imageLoader.displayImage(news.getCover(), mHolder.right_image, options);
                } else {
                    //设置不加载图片
                }
            } else {
                if (Constants.checkNet(activity)) {
                    if (imageView_y_n == 1) {
                        //设置加载图片
                        imageLoader.displayImage(news.getCover(), mHolder.right_image, options);
                    } else {
                        //设置不加载图
                    }
                } else
                {
                    //仅在Wi-Fi下加载图片：不加载图片
                }
            }
        } else {//标题+内容预览
            mHolder.right_image.setVisibility(View.GONE);
            mHolder.item_left_contentpre.setVisibility(View.GONE);
            mHolder.large_image.setVisibility(View.GONE);
            mHolder.item_image_layout.setVisibility(View.GONE);
            mHolder.item_contentpre.setVisibility(View.VISIBLE);
            // The content's text, not its tags; a collected news keeps no content.
            mHolder.item_contentpre.setText(news.getContent() == null ? null : Jsoup.parse(news.getContent()).text());
        }
        // If this condition fails, the button's visibility and listener are left as they are.
        if (t == 0 && manage_y_n == 0) {
            mHolder.item_manage.setVisibility(View.VISIBLE);
            // A recycled row shows the state of the item it now holds.
            mHolder.item_manage.setBackgroundResource(("," + delete_num).contains("," + newsId + ",") ? R.drawable.news_collection_confirm : R.drawable.news_collection_pending);
            // A new listener replaces the old one on every bind, capturing this row's newsId and
            // holder, so a tap acts on the item the row shows now.
            mHolder.item_manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete_num holds ids, each followed by a comma. Whether this row is
                    // selected is read from it, so each row keeps its own state; tapping id 5
                    // appends "5,", and removal deletes exactly that id (not the 5 of "15,").
                    if (!("," + delete_num).contains("," + newsId + ",")) {
                        mHolder.item_manage.setBackgroundResource(R.drawable.news_collection_confirm);
                        // Appending keeps every id comma-terminated: "" becomes "5,", then
                        // "5,15,".
                        delete_num = delete_num + newsId + ",";
                    } else {
                        mHolder.item_manage.setBackgroundResource(R.drawable.news_collection_pending);
                        // Tracing removal of 5 from "15,5,": the prefix gives ",15,5,", replacing
                        // ",5," gives ",15,", and substring(1) drops the prefix to leave "15,".
                        delete_num = ("," + delete_num).replace("," + newsId + ",", ",").substring(1);
                    }
                    // The whole selection string is written after each toggle, replacing the
                    // stored value.
                    PreferenceUtils.setPrefString(activity, "deleteNum", delete_num);
                }
            });
        }
        news = null;
        return convertView;
    }

    /**
     * item_image_layout and large_image are only ever hidden by this adapter; the three item_image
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
