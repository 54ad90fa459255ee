/*
 * Resizes image views and buttons in proportion to the screen, using 800 pixels of the shorter
 * screen side as the reference width. It also returns a text scale factor based on the longer
 * side. Each resize call recomputes the shared static widthRate from the current display before
 * writing a new width and height into the view's layout params.
 */
package com.pelvirex.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 主要用来为Android应用进行适配（主要用于对应于HDPI像素的图片资源的适配
 */
public class AdapterImgUtil {

	// 设置dpi分辨率的最大宽度值
	private static final float FINAL_WIDTH = 800;
	// 用来储存当前的宽度比值
	private static float widthRate;
	// 设置用来调整分辨率的px/dp的比率
	private static final float px2dpRate = 0.7777778f;

	public static void changeImageView(Activity activity,
			View view, float ImgWidth, float ImgHeight) {
		/*
		 * 初始化分辨率宽度比值。
		 * ImgWidth为当前获取的图片对应与HDPI上的宽度值，ImgHeight则为当前图片的高度值
		 */
		initSysWidthRate(activity);
		ImgWidth = ImgWidth * px2dpRate;
		// The cast requires the view's parent to be a LinearLayout; changeButtonImage needs a
		// RelativeLayout parent instead.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		// px2dpRate cancels out here, so the aspect ratio is kept. Example: on a portrait screen
		// 1080 pixels wide, widthRate is 1.35; a 200x100 image gives width round(1.35 x 155.56) =
		// 210 and height 105.
		float whRate = (ImgHeight * px2dpRate) / ImgWidth;
		layoutParams.width = Math.round(widthRate * ImgWidth);
		layoutParams.height = Math.round(widthRate * ImgWidth * whRate);
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * 调整图片按钮的大小
	 * 
	 * @param view
	 * @param ImgWidth
	 * @param ImgHeight
	 */
	public static void changeButtonImage(Activity activity,
			View view, float ImgWidth, float ImgHeight) {
		/*
		 * 初始化分辨率宽度比值。
		 * ImgWidth为当前获取的图片对应与HDPI上的宽度值，ImgHeight则为当前图片的高度值
		 */
		initSysWidthRate(activity);
		ImgWidth = ImgWidth * px2dpRate;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		float whRate = (ImgHeight * px2dpRate) / ImgWidth;
		layoutParams.width = Math.round(widthRate * ImgWidth);
		layoutParams.height = Math.round(widthRate * ImgWidth * whRate);
		view.setLayoutParams(layoutParams);
	}

	/*
	 * 用来初始化系统的基准值
	 */
	private static void initSysWidthRate(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 判断当前屏幕的方向
		if (isScreenOriatationPortrait(activity)) {
			// 判断窗口大小
			int screenWidth = dm.widthPixels;
			// 获取当前宽度值与计算的比值
			widthRate = screenWidth / FINAL_WIDTH;
		} else {
			// In landscape the height is the shorter side, so the rate is based on the same
			// physical side as in portrait.
			int screenWidth = dm.heightPixels;
			widthRate = screenWidth / FINAL_WIDTH;
		}
	}

	/**
	 * 用来判断是横屏还是竖屏
	 * 
	 * @return
	 */
	public static boolean isScreenOriatationPortrait(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * 判断当前屏幕的分辨率，返回相应比例的字体宽度值
	 * @param activity
	 * @return
	 */
	public static float getTextRate(Activity activity) {
		float heightPixels = 0.0f;
		// 判断当前屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (AdapterImgUtil.isScreenOriatationPortrait(activity)) {   //竖屏
			heightPixels = dm.heightPixels;
		} else {  //横屏
			heightPixels = dm.widthPixels;
		}
		// A longer side under 1952 pixels gives 1.0; at or above it, the rate is the long side
		// over 1280 (720 x 16/9). So 2560 gives 2.0, and the value jumps from 1.0 to about 1.53 at
		// the threshold.
		if(heightPixels < 1952.0f) {
			return 1.0f;
		} else {
			return heightPixels / (720 * 1.7777778f);   //16:9
		}
	}
}
