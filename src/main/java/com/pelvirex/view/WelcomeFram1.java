/*
 * Shows a welcome page that starts its animation as soon as its view is created. The cloud slides
 * in from the left and, when that ends, swings out and back once; the phone slides in from the
 * right, and when its slide ends three icons appear and grow with staggered starts. The needMove
 * flag stored in each listener chooses which follow-up runs. The second and third welcome pages
 * wait for setUserVisibleHint instead.
 */
package com.pelvirex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelvirex.activities.R;

public class WelcomeFram1 extends Fragment{
	private View view;
	private ImageView iv_yun, iv_phone, iv_icon1, iv_icon2, iv_icon3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.fram_welcome1, container, false);
		initView();
		// Must follow initView, since the animations run on the fields it fills.
		initAnimation();
		return view;
	}
	
	private void initView(){
		iv_yun = (ImageView) view.findViewById(R.id.iv_welcome2_yun);
		iv_phone = (ImageView) view.findViewById(R.id.iv_welcome2_phone);
		iv_icon1 = (ImageView) view.findViewById(R.id.iv_welcome2_icon1);
		iv_icon2 = (ImageView) view.findViewById(R.id.iv_welcome2_icon2);
		iv_icon3 = (ImageView) view.findViewById(R.id.iv_welcome2_icon3);
	}
	
	private void initAnimation(){
		// Cloud: starts one parent width to the left, ends at its layout spot, then swings to -0.1
		// parent width and back.
		iv_yun.startAnimation(initTranslateAnim(iv_yun, -1, 0, -0.1f, true));
		// Phone: starts 1.3 parent widths to the right; needMove false means its end starts the
		// icon animations.
		iv_phone.startAnimation(initTranslateAnim(iv_yun, 1.3f, 0, 0, false));
	}

	/**
	 * 云， 手机平移动画
	 * @param view  控件
	 * @param fromXDelta  X初始坐标
	 * @param toXDelta  X最终坐标
	 * @param moveToXDelta  往返移动动画的X目标坐标
	 * @param needMove  是否需要移动动画
	 */
	private TranslateAnimation initTranslateAnim(ImageView view, float fromXDelta, float toXDelta, 
			float moveToXDelta, boolean needMove){
		// X offsets are fractions of the parent width and Y stays 0, so fromXDelta -1 on a 1080 px
		// wide parent starts the view 1080 px left of its laid-out position.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, 
				Animation.RELATIVE_TO_PARENT, toXDelta, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(1000);
		// Fill-after keeps the final frame once the 1000 ms run ends; ZORDER_TOP draws the moving
		// view above the others.
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		anim.setAnimationListener(initListener(view, toXDelta, moveToXDelta, needMove));
		return anim;
		
	}
	
	/**
	 * 动画监听器（动画结束后，需要移动的控件开始往返移动动画，否则显示各图标并开始缩放动画）
	 * @param view
	 * @param toXDelta
	 * @param moveToXDelta
	 * @param needMove
	 * @return
	 */
	private Animation.AnimationListener initListener(final ImageView view, final float toXDelta, 
			final float moveToXDelta, final boolean needMove){
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The swing starts at toXDelta, where the slide ended, so there is no jump between
				// the two animations.
				if(needMove){
					view.startAnimation(initMoveTranAnim(toXDelta, moveToXDelta));
				}else{
					// The icons become visible only here. They start growing 0, 300 and 600 ms
					// after the phone lands, so the last one is done 1600 ms later.
					iv_icon1.setVisibility(View.VISIBLE);
					iv_icon2.setVisibility(View.VISIBLE);
					iv_icon3.setVisibility(View.VISIBLE);
					iv_icon1.startAnimation(initBigScalAnim(1.5f, 0));
					iv_icon2.startAnimation(initBigScalAnim(1.0f, 300));
					iv_icon3.startAnimation(initBigScalAnim(0.7f, 600));
				}
			}
		};
		
		return listener;
	}
	
	/**
	 * 添加各图标的大小缩放动画
	 * @param toScale  最后缩放的比例
	 * @param startOffset  开启动画的时间间距
	 */
	private ScaleAnimation initBigScalAnim(float toScale, long startOffset){
		// Grows from nothing to toScale about a pivot at the left edge (x 0) and bottom (y 1) of
		// the icon itself, so each icon grows up and to the right from its bottom-left corner.
		ScaleAnimation anim = new ScaleAnimation(0, toScale, 0, toScale, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		anim.setDuration(1000);
		anim.setStartOffset(startOffset);
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		return anim;
	}

	/**
	 * 水平往返移动动画
	 * @param fromXDelta  X初始坐标
	 * @param toXDelta  X最终坐标
	 */
	private TranslateAnimation initMoveTranAnim(float fromXDelta, float toXDelta){
		// Both values are X offsets in parent widths; Y stays 0. 500 ms out
		// plus one reversed repeat gives a 1000 ms round trip that ends where it began.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, 
				Animation.RELATIVE_TO_PARENT, toXDelta, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(500);
		anim.setRepeatCount(1);
		anim.setFillAfter(true);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		return anim;
		
	}
}
