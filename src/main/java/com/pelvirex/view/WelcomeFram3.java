/*
 * Shows the last welcome page, animates it the first time it becomes visible, and sends the user
 * to login, registration or the news main screen from three buttons. On the first visible call,
 * the centre image slides up into place and the flower rises while it fades. The end of the slide
 * makes the three buttons appear and grow with staggered starts. Every button first records
 * is_show as 1 through ShareUtil. The browse button also writes default reading settings, then
 * loads news categories on a worker thread and opens NewsMainActivity only if at least one
 * category comes back.
 */
package com.pelvirex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.activities.LoginActivity;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.R;
import com.pelvirex.activities.RegistPhoneActivity;
import com.pelvirex.bean.NewsCategory;
import com.pelvirex.utils.AppApplication;
import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WelcomeFram3 extends Fragment implements View.OnClickListener{
	private View view;
	private ImageView iv_center, iv_flower, iv_login, iv_look, iv_regist;
	private boolean hasShow = false;
	private static final int EVENTBIG = 0;
	private static final int EVENTSHOW = 1;
	private Activity activity;
	private AppApplication mApplication;
	private ProgressDialog progress;
	/**
	 * Filled by the worker thread in initData.
	 */
	private List<NewsCategory> newsCategoryList = null;
	private String []newsCategoryName = new String[5];
	
	/**
	 * Leaves activity null until onCreateView takes the host activity. The system uses this
	 * constructor when it recreates the page, e.g. after a rotation.
	 */
	public WelcomeFram3(){}
	
	/**
	 * Keeps the given Activity as the Context for preferences, intents and finish.
	 */
	public WelcomeFram3(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser && !hasShow){
			initAnimation();
			hasShow = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// All navigation and preference calls use this field, so it must be set before any button
		// can be clicked.
		if (activity == null) activity = getActivity();
		view = inflater.inflate(R.layout.fram_welcome3, container, false);
		initView();
		initEvent();
		return view;
	}
	
	private void initView(){
		iv_center = (ImageView) view.findViewById(R.id.iv_welcome2_fram3_center);
		iv_flower = (ImageView) view.findViewById(R.id.iv_welcome2_fram3_flower);
		iv_login = (ImageView) view.findViewById(R.id.iv_welcome2_fram3_login);
		iv_look = (ImageView) view.findViewById(R.id.iv_welcome2_fram3_look);
		iv_regist = (ImageView) view.findViewById(R.id.iv_welcome2_fram3_regist);
	}
	
	private void initAnimation(){
		iv_center.setVisibility(View.VISIBLE);
		iv_flower.setVisibility(View.VISIBLE);
		// The centre image starts one of its own heights below its spot and rises into place over
		// 500 ms.
		iv_center.startAnimation(initTranslateAnim(iv_center, 1f, 0f));
		iv_flower.startAnimation(initAnimationSet());
	}
	
	private void initEvent(){
		iv_login.setOnClickListener(this);
		iv_look.setOnClickListener(this);
		iv_regist.setOnClickListener(this);
	}
	
	private TranslateAnimation initTranslateAnim(ImageView view, float fromYDelta, float toYDelta){
		// X stays 0; the Y values are fractions of the view's own height.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, fromYDelta,
				Animation.RELATIVE_TO_SELF, toYDelta);
		anim.setDuration(500);
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		// EVENTBIG needs no view, so null is passed; its end starts the button animations.
		anim.setAnimationListener(initListener(EVENTBIG, null));
		return anim;
		
	}
	
	private Animation.AnimationListener initListener(final int eventType, final ImageView iv_view){
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// iv_view is read only for EVENTSHOW, so listeners built with null must use
				// another event type. Each button is made visible when its grow animation starts.
				if(eventType==EVENTSHOW)
					iv_view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(eventType==EVENTBIG){
					// The buttons grow from nothing to full size about their centres, starting 0,
					// 300 and 500 ms after the centre slide ends.
					iv_login.startAnimation(initBigScalAnim(1, 0, iv_login));
					iv_look.startAnimation(initBigScalAnim(1, 300, iv_look));
					iv_regist.startAnimation(initBigScalAnim(1, 500, iv_regist));
				}
			}
		};
		return listener;
	}
	private ScaleAnimation initBigScalAnim(float toScale, long startOffset, ImageView iv_view){
		ScaleAnimation anim = new ScaleAnimation(0f, toScale, 0f, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setStartOffset(startOffset);
		anim.setFillAfter(true);
		anim.setAnimationListener(initListener(EVENTSHOW, iv_view));
		anim.setZAdjustment(Animation.ZORDER_TOP);
		return anim;
	}
	/**
	 * 添加花渐隐并向上移动的透明度和移动动画
	 */
	private AnimationSet initAnimationSet(){
		AnimationSet animSet = new AnimationSet(true);
		animSet.setDuration(1000);
		animSet.setStartOffset(0);
		animSet.setInterpolator(new AccelerateInterpolator());
		animSet.setRepeatMode(Animation.REVERSE);
		animSet.setFillAfter(true);
		AlphaAnimation alphaAnim = initAlphaAnim(1, 0f);
		// Over 1000 ms the flower goes from opaque to transparent while it rises from half its
		// height below its spot to half above, one full height in all.
		TranslateAnimation tranAnim = initMoveTranAnim(0, 0, 0.5f, -0.5f);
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
		return new AlphaAnimation(fromAlpha, toAlpha);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_welcome2_fram3_login:
			toLoginActivity();
			break;
		case R.id.iv_welcome2_fram3_look:
			toMainActivity();
			break;
		case R.id.iv_welcome2_fram3_regist:
			toRegistActivity();
			break;
		}
		
	}
	private void toRegistActivity(){
		ShareUtil.saveUserInfo(activity, "is_show", "1");
		Intent intent = new Intent(activity, RegistPhoneActivity.class);
		startActivity(intent);
		// Unlike the other two exits, this one does not finish the host Activity; it passes it to
		// CloseMe instead.
		CloseMe.getInstance().Add(activity);
	}
	private void toMainActivity(){
		ShareUtil.saveUserInfo(activity, "is_show", "1");
		toNewsListActivity();
	}
	
	private void toNewsListActivity(){
		// The default reading settings are written before the request, so they are saved even when
		// loading the categories fails.
		PreferenceUtils.setPrefInt(activity, "size", 15);
		PreferenceUtils.setPrefString(activity,"textSize", "小号");
		PreferenceUtils.setPrefInt(activity, "imageView", 1);
		PreferenceUtils.setPrefInt(activity,"dayNight", 1);
		PreferenceUtils.setPrefInt(activity, "manage", 1);
		PreferenceUtils.setPrefInt(activity, "wifiImg", 1);
		// The dialog stays up until the worker thread dismisses it, in either the success or the
		// failure branch.
		progress = new MyProgressDialog(activity);
		progress.show();
		initData();
		
	}
	
	private void initData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Gives this worker thread a Looper, which Toast.makeText needs when it is called
				// off the main thread.
				Looper.prepare();
				Type t = new TypeToken<List<NewsCategory>>(){}.getType();
				String path = "{\"operate\":\"getAllCategory\",\"resourceItem\":\"news\",\"version\":\"1.0\"}";
				String result = Constants.getList(activity, path, "newsCategory", t, 0);
				Gson gson = new Gson();
				String json = "";
				try {
					// If parsing fails, json stays empty and Gson returns null for it, which leads
					// to the failure branch below.
					json = new JSONObject(result).getString("result");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				newsCategoryList = gson.fromJson(json, t);
				String newsCategoryPref = "";
				if(newsCategoryList!=null&&newsCategoryList.size()!=0){
					for(int i=0 ;i<newsCategoryList.size(); i++){
						Log.i("test", "新闻类别333="+newsCategoryList.get(i).getName()+"--"+newsCategoryList.get(i).getId());
						// Each category adds "name,id;", so categories A/1 and B/2 give
						// "A,1;B,2;".
						newsCategoryPref = newsCategoryPref+newsCategoryList.get(i).getName()+","+newsCategoryList.get(i).getId()+";";
					}
					Log.i("test", "新闻类别22="+newsCategoryPref);
					PreferenceUtils.setPrefString(activity, "newsCategoryName", newsCategoryPref);
					progress.dismiss();
					Intent intent = new Intent(activity, NewsMainActivity.class);
					startActivity(intent);
					// The host is finished, so pressing back in NewsMainActivity does not return
					// to the welcome pages.
					activity.finish();
				}else{
					progress.dismiss();
					Toast.makeText(activity, "服务器连接失败", Toast.LENGTH_LONG).show();
				}
				// quitSafely is requested before loop(), so loop() delivers only the messages
				// already due and then returns, which lets the thread end.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	private void toLoginActivity(){
		ShareUtil.saveUserInfo(activity, "is_show", "1");
		Intent intent = new Intent(activity,LoginActivity.class);
		startActivity(intent);
		activity.finish();
	}
}
