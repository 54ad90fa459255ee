/*
 * Shows a paged banner of images with a row of indicator dots and a caption. It advances one page
 * every three seconds and opens a news detail screen when an image is tapped. setImageResources
 * builds one dot per URL and gives the URLs to an adapter whose page count is effectively
 * unbounded, so each pager position maps to an image by taking it modulo the list size. A Handler
 * runnable advances the pager, and the page-change listener then recolours the dots, updates the
 * caption and mImageIndex, and re-arms the timer each time scrolling goes idle.
 */
package com.pelvirex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;
import com.pelvirex.activities.NewsDetail2Activity;
import com.pelvirex.activities.R;
import com.pelvirex.bean.News;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图片轮播控件
 */
public class ImageCycleView extends LinearLayout {


    /** 上下文对象 */
    private Context mContext;
    /** 轮播广告栏 */
    private ChildViewPager mAdvPager = null;
    /**
     * Created anew on every setImageResources call; the pages it builds read the URL list it was
     * given.
     */
    private ImageCycleAdapter mAdvAdapter;
    /** 轮播广告点 */
    private ImageView mImageView = null;
    /**
     * One dot per image, indexed like the URL list; it stays null until setImageResources runs,
     * and the timer task checks for that before advancing.
     */
    private ImageView[] mImageViews = null;

    /** 轮播banner的标题 */
    private TextView imageName;
    /** 放圆点的View的父对象 */
    private ViewGroup mGroup;
    /**
     * Captions are read at the pager position modulo the dot count, so this list needs at least as
     * many entries as there are images.
     */
    private ArrayList<String> imageNameList;

    /** 滚动图片计数 */
    private int mImageIndex = 0;
    /** 手机密度 */
    private float mScale;

    /**
     * Touch points of the last ACTION_DOWN and of the current event; a click whose points lie
     * further apart than the touch slop is a drag, not a tap.
     */
    PointF downP = new PointF();
    PointF curP = new PointF();

    // 判断是否加载图片的设置项
    private int wifiImg_y_n;
    /**
     * Both flags are reread from preferences each time a page is built; instantiateItem uses them
     * to decide whether an image is loaded.
     */
    private int imageView_y_n;
    // 控制滚动变量
    private boolean isStop;

    /**
     * Set by setImageResources; a tap opens the entry at mImageIndex, so this list is indexed like
     * the image list.
     */
    private List<News> recommendList = null;

    /**
     * Only passes the context to LinearLayout; the layout, pager, dot container and caption are
     * set up only by the two-argument constructor, and the other methods rely on them.
     */
    public ImageCycleView(Context context) {
        super(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Density scales the dp sizes of the dots to pixels.
        mScale = context.getResources().getDisplayMetrics().density;
        LayoutInflater.from(context).inflate(R.layout.layout_adv_cycle_view,
                this);
        mAdvPager = (ChildViewPager) findViewById(R.id.adv_pager);
        // Keeps the dots and caption in step with the page, and restarts the timer whenever
        // scrolling stops.
        mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
        mGroup = (ViewGroup) findViewById(R.id.adv_dot);
        imageName = (TextView) findViewById(R.id.adv_name);
    }

    /**
     * 装填图片数据
     * 
     * @param imageUrlList
     * @param imageCycleViewListener
     */
    public void setImageResources(List<News> recommendList,ArrayList<String> imageUrlList, ArrayList<String> imageNameList, ImageCycleViewListener imageCycleViewListener) {
        // 清除view
        this.recommendList = recommendList;
        this.imageNameList = imageNameList;
        // Old dots are removed first, so a second call with a new list does not stack rows of
        // dots.
        mGroup.removeAllViews();
        // 广告数量
        final int imageCount = imageUrlList.size();
        mImageViews = new ImageView[imageCount];
        for (int i = 0; i < imageCount; i++) {
            mImageView = new ImageView(mContext);
            // Rounds 8 dp to pixels: at density 2.0, 2.0 * 8 + 0.5 = 16.5, cast to 16 px; the
            // padding below gives 2.0 * 5 + 0.5 = 10.5, so 10 px.
            int dotSize = (int) (mScale * 8 + 0.5f);
            int imagePadding = (int) (mScale * 5 + 0.5f);
            LayoutParams layoutParams = new LayoutParams(
                    dotSize, dotSize);
            // This margin is in raw pixels and is not scaled by density.
            layoutParams.leftMargin = 10;
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setLayoutParams(layoutParams);
            mImageView.setPadding(imagePadding, imagePadding, imagePadding,
                    imagePadding);
            mImageViews[i] = mImageView;
            // Page 0 is shown first, so its dot starts in the focused state.
            if (i == 0) {
                mImageViews[i]
                        .setBackgroundResource(R.drawable.banner_dian_focus);
            } else {
                mImageViews[i]
                        .setBackgroundResource(R.drawable.banner_dian_blur);
            }
            mGroup.addView(mImageViews[i]);
        }
        // Reads the first caption, so the name list must not be empty.
        imageName.setText(imageNameList.get(0));
        mAdvAdapter = new ImageCycleAdapter(mContext, imageUrlList, imageNameList,
                imageCycleViewListener);
        // The pager starts at position 0 of its unbounded range.
        mAdvPager.setAdapter(mAdvAdapter);
        // Auto-scroll starts at once, and the first advance comes 3 s later.
        startImageTimerTask();
    }

    /**
     * 开始轮播
     */
    public void startImageCycle() {
        startImageTimerTask();
    }

    /**
     * Stops auto-scroll until startImageCycle is called or the pager next settles to idle, which
     * re-arms the timer.
     */
    public void pushImageCycle() {
        stopImageTimerTask();
    }

    /**
     * 开始图片滚动任务
     */
    private void startImageTimerTask() {
        // Clearing any pending post first keeps at most one tick queued, however often this is
        // called.
        stopImageTimerTask();
        // 图片每3秒滚动一次
        mHandler.postDelayed(mImageTimerTask, 3000);
    }

    /**
     * 停止图片滚动任务
     */
    private void stopImageTimerTask() {

         // The stop inside startImageTimerTask also sets this, so after any start the flag is true
         // and the task's own repost is skipped. The next tick then comes from the idle-state
         // listener once the pager settles.
         isStop = true;
        mHandler.removeCallbacks(mImageTimerTask);
    }

    /**
     * Created on the thread that builds the view, so the task runs on that thread and may touch
     * the pager.
     */
    private Handler mHandler = new Handler();

    /** 图片滚动任务 */
    private Runnable mImageTimerTask = new Runnable() {

        @Override
        public void run() {
            // Skips advancing until images have been set.
            if (mImageViews != null) {
                // Moves one page to the right. With an unbounded count this never runs off the
                // end, and the modulo in the listener wraps it: with 3 images, position 3 shows
                // image 0.
                mAdvPager.setCurrentItem(mAdvPager.getCurrentItem() + 1);

                if (!isStop) {
                    // 图片每3秒滚动一次
                    mHandler.postDelayed(mImageTimerTask, 3000);
                }
            }
        }
    };

    /**
     * 轮播图片状态监听
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
            // Restarting here also pushes the next auto-scroll to 3 s after a manual swipe
            // settles.
            case ViewPager.SCROLL_STATE_IDLE:
                // 开始下次计时
                startImageTimerTask();
                break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Maps the unbounded pager position to an image: with 4 images, position 9 gives 9 % 4
            // = 1.
            int newPosition = pos % mImageViews.length;
            // Stored so the click handler knows which recommendList entry is on screen.
            mImageIndex = newPosition;
            mImageViews[newPosition]
                    .setBackgroundResource(R.drawable.banner_dian_focus);
            imageName.setText(imageNameList.get(newPosition));
            for (int i = 0; i < mImageViews.length; i++) {
                if (newPosition != i) {
                    mImageViews[i]
                            .setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }

        }
    }

    /**
     * 轮播控件的监听事件
     */
    public static interface ImageCycleViewListener {

        /**
         * 单击图片事件
         * 
         * @param position
         * @param imageView
         */
        public void onImageClick(int position, View imageView);

        /**
         * 显示图片
         * 
         * @param imageURL
         * @param imageView
         */
        public void displayImage(String imageURL, ImageView imageView);
    }

    /**
     * 填充ViewPager的页面适配器
     * 
     */
    private class ImageCycleAdapter extends PagerAdapter {

        /** 图片视图缓存列表 */
        private ArrayList<ImageView> mImageViewCacheList;

        /** 图片资源列表 */
        private ArrayList<String> mAdList = new ArrayList<String>();
        private ArrayList<String> nameList = new ArrayList<String>();

        /** 广告图片点击监听器 */
        private ImageCycleViewListener mImageCycleViewListener;

        private Context mContext;

        public ImageCycleAdapter(Context context, ArrayList<String> adList, ArrayList<String> nameList,
                ImageCycleViewListener imageCycleViewListener) {
            mContext = context;
            mAdList = adList;
            this.nameList = nameList;
            mImageCycleViewListener = imageCycleViewListener;
            mImageViewCacheList = new ArrayList<ImageView>();
        }

        /**
         * Positions are mapped back to images with % size in instantiateItem and onPageSelected.
         */
        @Override
        public int getCount() {
            // 无限轮播
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * 创建指定位置的页面视图
         * 
         * @param container
         *            ViewGroup容器
         * @param position
         *            位置
         * @return 返回指定位置的页面视图
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // 设置图片地址

            wifiImg_y_n = PreferenceUtils.getPrefInt(mContext, "wifiImg", 0);
            // Preferences are read again for each page, so a settings change applies to the next
            // page built.
            imageView_y_n = PreferenceUtils.getPrefInt(mContext, "imageView", 0);

            // Example: 3 URLs and position 5 give index 5 % 3 = 2.
            String imageUrl = mAdList.get(position % mAdList.size());
            ImageView imageView = null;
            // Reuses a view dropped by destroyItem when one is cached, otherwise builds a new one;
            // a reused view gets fresh listeners and a fresh tag below.
            if (mImageViewCacheList.isEmpty()) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = mImageViewCacheList.remove(0);
            }

            // This listener sits on the page's image and is replaced each time a page is built.
            // Every copy behaves the same.
            imageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Updated on every event, so when the click fires this holds the last point
                    // seen, normally the one from ACTION_UP.
                    curP.x = event.getX();
                    curP.y = event.getY();
                    Log.i("test", "当前点==" + curP.x + "--" + curP.y);
                    // Here getParent is the enclosing ImageCycleView's parent. Asking it not to
                    // intercept keeps an outer scrolling container from taking the gesture away
                    // from the pager.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // 记录按下点的坐标
                        downP.x = event.getX();
                        downP.y = event.getY();
                        Log.i("test", "触摸点==" + downP.x + "--" + downP.y);
                        // 通知其父组件不要拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // 通知其父组件不要拦截
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Not consumed: the image's click listener below reads the recorded points.
                    return false;
                }
            });

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("test", "点击图片啊亲爱去去222");
                    // Example: with a slop of 16 px, a press at x 100 lifted at x 130 differs by
                    // 30, so it counts as a drag and nothing opens.
                    int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                    if (Math.abs(curP.x - downP.x) > slop || Math.abs(curP.y - downP.y) > slop) {
                        return;
                    }
                    // The transition call below casts the context, so this view must be shown
                    // inside an Activity.
                    Intent intent = new Intent(mContext,
                            NewsDetail2Activity.class);
                    // Uses mImageIndex from onPageSelected rather than this page's position, so
                    // recommendList must be at least as long as the image list.
                    Log.i("test", "网页链接=" + recommendList.get(mImageIndex).getId());
                    News n = recommendList.get(mImageIndex);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("news", n);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.slide_in_right, R.anim.slide_out_left);
                    // The listener is told only after the detail screen has been launched, and
                    // receives the position reduced to an image index.
                    mImageCycleViewListener.onImageClick(position
                            % mAdList.size(), v);
                }
            });

            imageView.setTag(imageUrl);
            container.addView(imageView);

            // 根据设置和网络状态决定是否加载图片
            if (wifiImg_y_n == 1) {
                // With wifiImg at 1, the image loads whenever imageView is 1, whatever the
                // network.
                if (imageView_y_n == 1) {
                    mImageCycleViewListener.displayImage(imageUrl, imageView);
                }
            } else {
                // Otherwise loading also needs Constants.checkNet to pass. With both flags at
                // their default of 0, no image is loaded and the page stays blank.
                if (Constants.checkNet(mContext)) {

                    if (imageView_y_n == 1) {
                        mImageCycleViewListener.displayImage(imageUrl, imageView);
                    }
                } else {
                    //仅在Wi-Fi下加载图片：不加载图片
                }
            }
            return imageView;
        }

        /**
         * 销毁position位置的界面
         * 
         * @param container
         *            ViewGroup容器
         * @param position
         *            位置
         * @param object
         *            需要销毁的对象
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached and queued for reuse by the next instantiateItem.
            ImageView view = (ImageView) object;
            mAdvPager.removeView(view);
            mImageViewCacheList.add(view);
        }

    }
}
