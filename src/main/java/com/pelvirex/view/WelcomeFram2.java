/*
 * Runs the second welcome page's animation the first time the page is shown to the user, not when
 * its view is created. Two images slide in from the left and right while the central heart grows.
 * The end of each slide starts three floating hearts that fade in and rise. initListener builds
 * listeners keyed by event type: EVENTONEHEART launches the floating hearts, and EVENTTWOHEART
 * makes hearts 1 and 3 visible when a floating set ends.
 */
package com.pelvirex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelvirex.activities.R;

public class WelcomeFram2 extends Fragment{
	private View view;
	private ImageView iv_leftin, iv_rightin, iv_heart, iv_heart1, iv_heart2, iv_heart3;
	private boolean hasShow = false;
	private static final int EVENTONEHEART = 0;
	private static final int EVENTTWOHEART = 1;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// hasShow limits the animation to the first visible call; later calls with true do
		// nothing, and fill-after keeps the views in their final frames.
		if(isVisibleToUser && !hasShow){
			initAnimation();
			hasShow = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fram_welcome2, container, false);
		// Only looks up views; the animation waits for setUserVisibleHint.
		initView();
		return view;
	}
	
	private void initView(){
		iv_leftin = (ImageView) view.findViewById(R.id.iv_welcome2_people);
		iv_rightin = (ImageView) view.findViewById(R.id.iv_welcome2_rightin);
		iv_heart = (ImageView) view.findViewById(R.id.iv_welcome2_heart);
		iv_heart1 = (ImageView) view.findViewById(R.id.iv_welcome2_heart1);
		iv_heart2 = (ImageView) view.findViewById(R.id.iv_welcome2_heart2);
		iv_heart3 = (ImageView) view.findViewById(R.id.iv_welcome2_heart3);
	}
	
	private void initAnimation(){
		iv_leftin.setVisibility(View.VISIBLE);
		iv_rightin.setVisibility(View.VISIBLE);
		iv_heart.setVisibility(View.VISIBLE);
		// The left image starts one parent width to the left and the right image two widths to the
		// right. Both reach their layout spots after 1000 ms.
		iv_leftin.startAnimation(initTranslateAnim(iv_leftin, -1, 0));
		iv_rightin.startAnimation(initTranslateAnim(iv_rightin, 2, 0));
		// The heart grows from 0.7 to 2.5 times its size about its own centre.
		iv_heart.startAnimation(initBigScalAnim(2.5f, 0));
	}
	
	private TranslateAnimation initTranslateAnim(ImageView view, float fromXDelta, float toXDelta){
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXDelta, 
				Animation.RELATIVE_TO_PARENT, toXDelta, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		// Both slides carry this listener, so the floating hearts are started at the end of each
		// slide; since startAnimation replaces a view's current animation, the second start takes
		// over.
		anim.setAnimationListener(initListener(EVENTONEHEART));
		return anim;
		
	}
	private ScaleAnimation initBigScalAnim(float toScale, long startOffset){
		ScaleAnimation anim = new ScaleAnimation(0.7f, toScale, 0.7f, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setStartOffset(startOffset);
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		return anim;
	}

	private Animation.AnimationListener initListener(final int eventType){
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Heart 2 floats at once, and hearts 1 and 3 float after 400 ms; heart 3 also
				// drifts 5% of its width to the left. Each rises 30% of its own height.
				if(eventType==EVENTONEHEART){
					iv_heart2.setVisibility(View.VISIBLE);
					iv_heart2.startAnimation(initAnimationSet(0, 0, -0.3f));
					iv_heart1.startAnimation(initAnimationSet(400, 0, -0.3f));
					iv_heart3.startAnimation(initAnimationSet(400, -0.05f, -0.3f));
				}else{
					// The earliest set to end, heart 2's at 500 ms, already shows hearts 1 and 3
					// while their own sets are still running.
					iv_heart1.setVisibility(View.VISIBLE);
					iv_heart3.setVisibility(View.VISIBLE);
				}
				
			}
		};
		return listener;
	}
	
	/**
	 * 添加漂浮的心的透明度、移动动画
	 * @param startOffset  开启动画的时间间距
	 * @param toXDelta  X移动的比例
	 * @param toYDelta  Y移动的比例
	 */
	private AnimationSet initAnimationSet(long startOffset, float toXDelta, float toYDelta){
		// With true, the set's AccelerateInterpolator is shared by both children, and the 500 ms
		// duration set on the set applies to them as well.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setDuration(500);
		animSet.setStartOffset(startOffset);
		animSet.setInterpolator(new AccelerateInterpolator());
		animSet.setRepeatMode(Animation.REVERSE);
		animSet.setFillAfter(true);
		animSet.setAnimationListener(initListener(EVENTTWOHEART));
		// Fades from fully transparent to 0.7 opacity while it moves.
		AlphaAnimation alphaAnim = initAlphaAnim(0, 0.7f);
		TranslateAnimation tranAnim = initMoveTranAnim(0, toXDelta, 0, toYDelta);
		animSet.addAnimation(alphaAnim);
		animSet.addAnimation(tranAnim);
		return animSet;
	}
	/**
	 * 图标移动动画
	 * @param fromXDelta  X轴移动前的比例
	 * @param toXDelta  X轴移动后的比例
	 * @param fromYDelta  Y轴移动前的比例
	 * @param toYDelta  Y轴移动后的比例
	 */
	private TranslateAnimation initMoveTranAnim(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta){
		// All four values are fractions of the view's own size, so toYDelta -0.3 on a 100 px tall
		// heart ends 30 px above where it started.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, 
				Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
				Animation.RELATIVE_TO_SELF, toYDelta);
	}
	
	/**
	 * 图标alpha动画
	 * @param fromAlpha  alpha动画开始的值
	 * @param toAlpha  alpha动画最后的值
	 */
	private AlphaAnimation initAlphaAnim(float fromAlpha, float toAlpha){
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setRepeatCount(1);
		return anim;
	}
}
