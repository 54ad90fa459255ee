/*
 * Binds a list of comments into item_comments rows showing avatar, user name, HTML content whose
 * images are drawable resources, creation time and like count. Text size, avatar loading and
 * day/night are read from preferences once in the constructor. Tapping the like icon opens
 * LoginActivity when the stored login flag is "0"; otherwise it posts a like or unlike request on
 * a new thread and, back on the UI thread, flips the comment's liked flag and count and shows a
 * toast that m_Handler cancels a second later. The context must be an Activity, since it is cast
 * both for text scaling and for runOnUiThread.
 */
package com.pelvirex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.R;
import com.pelvirex.bean.Comments;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.Options;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class NewsCommentsAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<Comments> commentsList;
    private int size;
    private int imageView_y_n;
    private int dayNight_y_n;
    private Toast mToast;
    DisplayImageOptions options;


    /**
     * Html.fromHtml calls this for each img tag; the source must be a resource id written as
     * decimal digits, and any other text makes parseInt throw NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = context.getResources().getDrawable(id);
            // The bounds are set to the drawable's own size because a drawable with empty bounds
            // draws nothing inside the text.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    /**
     * The handler is tied to the looper of the thread that builds the adapter; message 1 cancels
     * the shared toast and any other code is ignored.
     */
    private Handler m_Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    cancelToast();
                    break;
            }
        }
    };

    /**
     * Preferences default to 0 when unset, so without a stored imageView value of 1 no avatars
     * load.
     */
    public NewsCommentsAdapter(Context context, List<Comments> commentsList) {
        size = PreferenceUtils.getPrefInt(context, "size", 0);
        imageView_y_n = PreferenceUtils.getPrefInt(context, "imageView", 0);
        dayNight_y_n = PreferenceUtils.getPrefInt(context, "dayNight", 0);
        this.context = context;
        this.commentsList = commentsList;
        options = Options.getListOptions();
    }

    @Override
    public int getCount() {
        // commentsList must not be null here, and getItem must be given a position in range.
        return commentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The comment is fetched before inflation; the holder's click handler captures it below.
        final Comments commentsInfo = commentsList.get(position);
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.item_comments, null);
            holder = new ViewHolder();
            holder.comments_bg = (LinearLayout) convertView.findViewById(R.id.item_comments_bg);
            holder.comments_photo = (ImageView) convertView.findViewById(R.id.comments_profile_photo);
            holder.comments_user = (TextView) convertView.findViewById(R.id.comments_user);
            holder.comments_date = (TextView) convertView.findViewById(R.id.comments_date);
            holder.comments_content = (TextView) convertView.findViewById(R.id.comments_content);
            holder.comments_praise = (TextView) convertView.findViewById(R.id.comments_praise);
            holder.comments_praise_icon = (ImageView) convertView.findViewById(R.id.comments_praise_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only value 0 recolours the row; since the value is fixed for the adapter's life, every
        // row takes the same branch and recycled rows need no reset.
        if (dayNight_y_n == 0) {
            holder.comments_bg.setBackgroundColor(context.getResources().getColor(R.color.night));
            holder.comments_content.setTextColor(context.getResources().getColor(R.color.tv_bg_3));
            holder.comments_user.setTextColor(context.getResources().getColor(R.color.tv_bg_3));
            holder.comments_date.setTextColor(context.getResources().getColor(R.color.tv_bg_3));
            holder.comments_praise.setTextColor(context.getResources().getColor(R.color.tv_bg_3));
        }

        if (imageView_y_n == 1) {
            imageLoader.displayImage(commentsInfo.getUser().getIcon(), holder.comments_photo, options);
        }
        holder.comments_user.setText(commentsInfo.getUser().getName());
        // The cast to Activity fails with ClassCastException if the adapter was built with a
        // non-Activity context.
        holder.comments_content.setTextSize((float) size * AdapterImgUtil.getTextRate((Activity) context));
        // fromHtml turns the comment's tags into styled spans and passes each img source to
        // imageGetter; no tag handler is given, so unknown tags are dropped.
        CharSequence cs = Html.fromHtml(commentsInfo.getContent(), imageGetter, null);
        holder.comments_content.setText(cs);

        // Built for each row; the pattern uses the device's default locale and time zone.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // getCreated is parsed with Long.valueOf as milliseconds since the epoch, so a non-numeric
        // value throws NumberFormatException.
        Date date = new Date(Long.valueOf(commentsInfo.getCreated()));
        holder.comments_date.setText(formater.format(date));
        holder.comments_praise.setText(String.valueOf(commentsInfo.getZanCount()));

        if (commentsInfo.getZaned()) {
            holder.comments_praise_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.praise_select));
        } else {
            holder.comments_praise_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.praise));
        }

        // The listener is rebound on every bind so a recycled row acts on the comment it shows
        // now.
        setZanEvent(holder, commentsInfo);
        return convertView;
    }

    private void toLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * One Toast is reused, so a new message replaces the current text instead of queueing behind
     * it.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * The click handler reads the liked flag at tap time, so repeated taps alternate between like
     * and unlike requests once each succeeds.
     */
    private void setZanEvent(final ViewHolder holder,final Comments commentsInfo) {
        holder.comments_praise_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The login flag is read on every tap; a missing value counts as "0", which means
                // not logged in.
                String isLogin = ShareUtil.getUserInfo(context, "is_login", "0");
                if ("0".equals(isLogin)) {
                    toLoginActivity();
                } else {
                    // The request runs off the main thread; the row and toasts are updated back on it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                    String value = "";
                    // The label starts as the unlike text and switches to the like text when the
                    // comment is not yet liked, matching the request type nozan or zan.
                    String zanLabel = "取消赞";
                    if (commentsInfo.getZaned()) {
                        // The body is JSON with single quotes, which org.json's parser accepts;
                        // the comment id is inserted unquoted.
                        value = "{'commentId':" + commentsInfo.getId() + ",'o':'zanOrNozanComment','pageNum':1,'r':'commentstatistic','type':'nozan','v':'1.0'}";
                    } else {
                        zanLabel = "点赞";
                        value = "{'commentId':" + commentsInfo.getId() + ",'o':'zanOrNozanComment','pageNum':1,'r':'commentstatistic','type':'zan','v':'1.0'}";
                    }
                    // postSendCookie blocks on the network, which is why this runs on its own
                    // thread rather than the UI thread.
                    String reply = WebUtil.postSendCookie(value, context);
                    String msg = "";
                    // If the reply is not a JSON object or has no msg key, msg stays "" and the
                    // failure toast is shown.
                    try {
                        JSONObject json = new JSONObject(reply);
                        Log.i("test", zanLabel + commentsInfo.getId() + "返回结果=" + json);
                        msg = json.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Final copies let the UI-thread runnable read the result and label.
                    final String result = msg, zan = zanLabel;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                    // Only a msg of "success" changes anything; the flag is read again here, so
                    // for example a liked comment with 3 likes shows 2 and becomes unliked.
                    if (result.equals("success")) {
                        if (commentsInfo.getZaned()) {
                            holder.comments_praise.setText(commentsInfo.getZanCount() - 1 + "");
                            holder.comments_praise_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.praise));
                            commentsInfo.setZaned(false);
                            commentsInfo.setZanCount(commentsInfo.getZanCount() - 1);
                        } else {
                            holder.comments_praise.setText(commentsInfo.getZanCount() + 1 + "");
                            holder.comments_praise_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.praise_select));
                            commentsInfo.setZaned(true);
                            commentsInfo.setZanCount(commentsInfo.getZanCount() + 1);
                        }
                        // The toast joins the label with the success text, for example the like
                        // label followed by that text.
                        showToast(zan + "成功！");
                        // Message 1 goes through m_Handler, which calls cancelToast after 1 s.
                        Message m = m_Handler.obtainMessage(1);
                        m_Handler.sendMessageDelayed(m, 1000);
                    } else {
                        // A separate one-off toast is used for failure, and the comment's flag and
                        // count stay unchanged.
                        Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();

                    }
                            }
                        });
                            }
                        }).start();
                }
            }
        });
    }


    static class ViewHolder {
        LinearLayout comments_bg;
        ImageView comments_photo;
        TextView comments_user;
        TextView comments_date;
        TextView comments_content;
        TextView comments_praise;
        ImageView comments_praise_icon;
        /**
         * comments_list is never looked up or set in getView.
         */
        ListView comments_list;
    }
}
