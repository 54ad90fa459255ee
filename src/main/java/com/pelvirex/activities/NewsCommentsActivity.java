/*
 * Shows the comments on one news article taken from the launching intent, and offers a bottom
 * toolbar to post a comment, save the article, share it or change display settings. Comment pages
 * are fetched on worker threads through Constants.getList and parsed with Gson. The first page
 * reaches the list through the main-thread handler and initData, while pull-down and pull-up loads
 * post runnables back through the refresh view. The fields times, commentsList and pageList carry
 * paging state between those threads. Each toolbar popup replaces mPopupWindow and mPopView, so
 * only the most recently opened popup is referenced.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.adapter.NewsCommentsAdapter;
import com.pelvirex.adapter.ShareUIAdapter;
import com.pelvirex.bean.Comments;
import com.pelvirex.bean.News;
import com.pelvirex.sqlite.CollectionsDao;
import com.pelvirex.utils.ACache;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.ThirdShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.PullToRefreshView;
import com.pelvirex.view.PullToRefreshView.OnFooterRefreshListener;
import com.pelvirex.view.PullToRefreshView.OnHeaderRefreshListener;
import com.pelvirex.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the four toolbar icons and as header and footer listener for the
 * pull-to-refresh view, so all these callbacks reach this instance on the main thread.
 */
public class NewsCommentsActivity extends Activity implements OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener{
	/**
	 * Message code that handler turns into a call to initData once setAdapterForThis has parsed a
	 * non-empty first page.
	 */
	public static final int SET_COMMENTSLIST = 0;
	public static final int TIME_OUT = 1;

	private LinearLayout toolBar;
	private ImageView collect, share, write, more, share_cancel;
	private ImageView comment_submit, comment_cancel;

	private View mPopView;
	private PopupWindow mPopupWindow;
	private GridView news_share;
	private FrameLayout news_comments_bg;//新闻评论界面背景  

	/**
	 * Its id goes into every comment, paging and collect request, and its name and cover go into
	 * the share calls; it is read from the "news" extra in onCreate.
	 */
	private News n;//新闻

	private ProgressDialog progress;
	private PullToRefreshView mPullToRefreshView;
	private ListView newsCommentsList;
	private NewsCommentsAdapter newsCommentsAdapter;

	private EditText comment_content;
	
	/**
	 * dayNight_y_n is 1 for day mode and 0, the default, for night mode, as initData paints it;
	 * imageView_y_n mirrors the "imageView" preference that the image-mode toggle flips between 0
	 * and 1.
	 */
	private int dayNight_y_n,imageView_y_n;
	private LinearLayout imageView, day, night;
	private TextView imageView_tv, sizeSmall, sizeMedium, sizeBig;
	private ImageView imageView_iv,day_iv,night_iv;
	private String ts;
	/**
	 * Font size saved under the "size" preference: 15, 20 or 25 from the small, medium and big
	 * labels.
	 */
	private int newSize;
	
	/**
	 * Page number the next fetch asks for; reset to 1 by every full reload and raised after each
	 * page that brought comments.
	 */
	private int times = 1;
	private List<Comments> commentsList = null;//用于加载缓存和第一次加载数据
	/**
	 * Written by the worker threads in the refresh handlers and read on the main thread by the
	 * runnables that they post when done.
	 */
	private List<Comments> pageList = null;//用于加载时存储加载获取到的数据
	/**
	 * Captures the generic List<Comments> type at runtime, which Gson needs to build typed
	 * Comments objects instead of generic maps.
	 */
	private Type t = new TypeToken<List<Comments>>() {}.getType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or the platform rejects the
		// request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news_comments);
		TitleBarStyle.setStyleWithBack(this, R.drawable.title_back, "新闻评论",null);//设置标题
		n = (News) getIntent().getSerializableExtra("news");//获取跳转过来传入的消息
		dayNight_y_n = PreferenceUtils.getPrefInt(NewsCommentsActivity.this, "dayNight", 0);//日夜间模式判断
		// The load runs on a worker thread, but its result is handled on the main looper only
		// after onCreate returns, so the views found by initView already exist when initData uses
		// them.
		getData();
		initView();//初始化界面显示
		initOnclickListen();//初始化监听
	}

	private void initView() {
		news_comments_bg = (FrameLayout) findViewById(R.id.news_comments_bg);
		newsCommentsList = (ListView) findViewById(R.id.comments_list);
		//下拉刷新和上拉加载更多
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.commentsList_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		
		toolBar = (LinearLayout) findViewById(R.id.tool_bar_menu);
		collect = (ImageView) toolBar.findViewById(R.id.tool_collection);
		share = (ImageView) toolBar.findViewById(R.id.tool_share);
		write = (ImageView) toolBar.findViewById(R.id.tool_write_comment);
		more = (ImageView) toolBar.findViewById(R.id.tool_more);

		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		write.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	private void initOnclickListen() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tool_write_comment:// 写评论
			initPopupwindows2();// 初始化评论窗口
			popWinAnim(comment_content, 0);// 动画效果
			popupInputMethodWindow();//弹出软键盘
			break;
		case R.id.tool_collection:// 收藏
			// A "0" login flag, which is also the default when none is stored, sends the user to
			// the login screen and closes this one without saving anything.
			if("0".equals(ShareUtil.getUserInfo(this, "is_login", "0"))){
				startActivity(new Intent(this,LoginActivity.class));
				finish();
				break;
			}
			CollectionsDao c = new CollectionsDao(NewsCommentsActivity.this);//collections数据库操作类
			final long result = c.insertNews(n);//返回-1表示失败
			// Server request that raises the article's store count; it carries the same newsId as
			// the local insert.
			final String path = "{\"operate\":\"increaseStoreCount\",\"newsId\":"+ n.getId() +",\"resourceItem\":\"news\",\"version\":\"1.0\"}";
			new Thread(new Runnable() {// 网络请求在子线程，提示回到主线程
				@Override
				public void run() {
			String str = WebUtil.postSendCookie(path, NewsCommentsActivity.this);//请求网络收藏
			String msg="";
			try {
				JSONObject jOBJ = new JSONObject(str);
				msg = jOBJ.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Success needs both the local insert and a "success" reply; an unparsable reply
			// leaves msg empty, so it counts as failure.
			final boolean ok = result != -1 && msg.equals("success");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			if(ok){
				Toast.makeText(NewsCommentsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(NewsCommentsActivity.this, "收藏不成功", Toast.LENGTH_SHORT).show();
			}
				}
			});
				}
			}).start();
			break;
		case R.id.tool_share:// 分享
			initPopupwindows();// 初始化分享窗口
			popWinAnim(mPopView, 0);// 动画效果
			break;
		case R.id.tool_more:// 设置
			initPopupwindows3();// 初始化设置窗口
			// Offsetting by the toolbar height makes the settings popup sit just above the toolbar
			// rather than over it.
			popWinAnim2(mPopView, toolBar.getHeight());// 动画效果
			break;
		default:
			break;
		}
	}

	/**
	 * 分享窗口的方法
	 */
	public void initPopupwindows() {
		// Each open inflates a new layout and a new PopupWindow, replacing whatever comment or
		// settings popup was held before.
		mPopView = LayoutInflater.from(this).inflate(R.layout.layout_news_details_share, null);
		// Full-screen in both directions and focusable, so the share grid takes every touch until
		// it is dismissed.
		mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		news_share = (GridView) mPopView.findViewById(R.id.news_detail_share_memu);
		ShareUIAdapter adapter = new ShareUIAdapter(this);
		news_share.setAdapter(adapter);
		news_share.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions 0 to 5 each check that the matching package is installed before
				// sharing the article name, and close the popup only when the share call was made.
				switch (position) {
				case 0:// 分享到新浪微博
					if (judgeHasApp("com.sina.weibo")) {// 判断该app是否存在
						ThirdShareUtil.shareSina(NewsCommentsActivity.this, n.getName(),"http://www.baidu.com");
						showShareSuccess();
					}else {
						Toast.makeText(NewsCommentsActivity.this, "请先安装新浪微博客户端", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:// 分享到腾讯微博
					if (judgeHasApp("com.tencent.WBlog")) {// 判断该app是否存在
						ThirdShareUtil.shareTCWeiBo(NewsCommentsActivity.this,n.getName(),"http://www.baidu.com", n.getCover());
						showShareSuccess();
					}else {
						Toast.makeText(NewsCommentsActivity.this, "请先安装腾讯微博客户端", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:// 分享到微信朋友圈
					if (judgeHasApp("com.tencent.mm")) {// 判断该app是否存在
						//分享到朋友圈
						ThirdShareUtil.shareWXMonments(NewsCommentsActivity.this,n.getName(),"http://www.baidu.com", n.getCover());
						showShareSuccess();
					}else {
						Toast.makeText(NewsCommentsActivity.this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:// 分享到微信好友
					if (judgeHasApp("com.tencent.mm")) {// 判断该app是否存在
						//分享到微信好友
						ThirdShareUtil.shareWXFriend(NewsCommentsActivity.this, n.getName(), n.getCover());
						showShareSuccess();
					}else {
						Toast.makeText(NewsCommentsActivity.this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:// 分享到QQ好友
					if (judgeHasApp("com.tencent.mobileqq")) {// 判断该app是否存在
						ThirdShareUtil.shareQQFriend(NewsCommentsActivity.this, n.getName(),"http://www.baidu.com", n.getCover());
						showShareSuccess();
					}else {
						Toast.makeText(NewsCommentsActivity.this, "请先安装腾讯qq客户端", Toast.LENGTH_SHORT).show();
					}
					break;
				case 5:// 分享到QQ空间
					if (judgeHasApp("com.qzone")) {// 判断该app是否存在
						ThirdShareUtil.shareQQZone(NewsCommentsActivity.this, n.getName(),"http://www.baidu.com", n.getCover());
						showShareSuccess();
					}else {
						Toast.makeText(NewsCommentsActivity.this, "请先安装qq空间客户端", Toast.LENGTH_SHORT).show();
					}
					break;
				case 6:// 复制
					// The copy choice closes the whole activity instead of only the popup.
					ThirdShareUtil.shareCopy(NewsCommentsActivity.this, "http://www.baidu.com");
					finish();
					break;
				default:
					break;
				}
			}
		});
		share_cancel = (ImageView) mPopView.findViewById(R.id.share_cancel);
		share_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 判断是手机是否安装app 包名
	 */
	private boolean judgeHasApp(String packagename) {
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package, which
			// becomes false; the flag also lets a package that was removed with its data kept
			// count as present.
			getPackageManager().getApplicationInfo(packagename,PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 分享成功的修改，这里可以关闭弹窗
	 */
	private void showShareSuccess() {
		mPopupWindow.dismiss();
	}

	/**
	 * 评论窗口的方法
	 */
	private void initPopupwindows2() {
		mPopView = LayoutInflater.from(this).inflate(R.layout.layout_news_details_comment_submit, null);
		// Full width but only as tall as its content, so the comment box sits at the bottom and
		// can move above the keyboard.
		mPopupWindow = new PopupWindow(mPopView,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		comment_content = (EditText) mPopView.findViewById(R.id.comment_content_edit);// 获取评论框的评论内容
		comment_submit = (ImageView) mPopView.findViewById(R.id.comment_submit);
		comment_cancel = (ImageView) mPopView.findViewById(R.id.comment_cancel);
		comment_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = comment_content.getText().toString();// 评论内容
				// 评论内容按JSON字符串转义后拼入请求
				final String path = "{\"content\":"+JSONObject.quote(content)+",\"newsId\":"+ n.getId()+ ",\"operate\":\"addNewsComment\",\"resourceItem\":\"comment\",\"version\":\"1.0\"}";
				new Thread(new Runnable() {// 网络请求在子线程，结果回到主线程
					@Override
					public void run() {
				String str = WebUtil.postSendCookie(path, NewsCommentsActivity.this);
				String msg = "";
				try {
					JSONObject jo = new JSONObject(str);
					Log.i("test", "评论提交返回结果="+str);
					msg = jo.getString("msg");
					Log.i("test", "评论提交结果="+msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String m = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				// Branches on the reply's msg; an empty msg from an unparsable reply falls to the
				// server-failure toast and keeps the popup open.
				if (m.equals("success")) {
					Toast.makeText(NewsCommentsActivity.this, "评论成功！",Toast.LENGTH_LONG).show();
					mPopupWindow.dismiss();
					// Reloads from page 1 so the new comment can appear in the list.
					getData();
				} else if(m.equals("need login")){
					Toast.makeText(NewsCommentsActivity.this, "您还未登录，请先登录！",Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(NewsCommentsActivity.this, "服务器连接失败",Toast.LENGTH_LONG).show();
				}
					}
				});
					}
				}).start();
			}
		});
		comment_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 设置窗口的方法
	 */
	private void initPopupwindows3() {
		mPopView = LayoutInflater.from(this).inflate(R.layout.layout_news_details_setting, null);
		// Wraps its content in both directions, so the popup is only as big as the settings panel.
		mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		imageView = (LinearLayout) mPopView.findViewById(R.id.news_details_setting_imageview);//大图小图设置
		imageView_tv = (TextView) mPopView.findViewById(R.id.news_details_setting_imageview_tv);//大图小图文字
		imageView_iv = (ImageView) mPopView.findViewById(R.id.news_details_setting_imageview_iv);//大图小图图片
		day = (LinearLayout) mPopView.findViewById(R.id.news_details_setting_day);//白天模式
		day_iv = (ImageView) mPopView.findViewById(R.id.news_details_setting_day_iv);//白天模式图片
		night = (LinearLayout) mPopView.findViewById(R.id.news_details_setting_night);//夜间模式
		night_iv = (ImageView) mPopView.findViewById(R.id.news_details_setting_night_iv);//夜间模式图片
		sizeSmall = (TextView) mPopView.findViewById(R.id.news_details_setting_size_small);//字体小
		sizeMedium = (TextView) mPopView.findViewById(R.id.news_details_setting_size_medium);//字体中
		sizeBig = (TextView) mPopView.findViewById(R.id.news_details_setting_size_big);//字体大
		//利用缩放原理变换图片，展示界面效果
		AdapterImgUtil.changeImageView(this, imageView_iv, 50.0F, 50.0F);//图片变换
		AdapterImgUtil.changeImageView(this, day_iv, 50.0F, 50.0F);//图片变换
		AdapterImgUtil.changeImageView(this, night_iv, 50.0F, 50.0F);//图片变换
		//从内存中取出大图/小图设置标识，有图模式/无图模式
		imageView_y_n = PreferenceUtils.getPrefInt(NewsCommentsActivity.this, "imageView", 0);
		if(imageView_y_n==1){
			imageView_tv.setText("无图模式");
		}else{
			imageView_tv.setText("有图模式");
		}		
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the preference instead of trusting the field, since another screen may
				// have changed it while this popup was open.
				imageView_y_n = PreferenceUtils.getPrefInt(NewsCommentsActivity.this, "imageView", 0);
				if(imageView_y_n==1){
					PreferenceUtils.setPrefInt(NewsCommentsActivity.this, "imageView", 0);
					imageView_tv.setText("有图模式");
				}else{
					PreferenceUtils.setPrefInt(NewsCommentsActivity.this, "imageView", 1);
					imageView_tv.setText("无图模式");
				}
				// A full reload rebuilds the adapter, which lets rows pick up the new preference;
				// the broadcasts tell other screens to do the same.
				getData();
				Intent intent = new Intent("setting");
				sendBroadcast(intent);
				Intent intent2 = new Intent("setting2");
				sendBroadcast(intent2);//更新查看图片的界面				
			}
		});
		day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes 1 only when night mode is on, so tapping day while already in day mode
				// just reloads and broadcasts.
				dayNight_y_n = PreferenceUtils.getPrefInt(NewsCommentsActivity.this, "dayNight", 0);
				if (dayNight_y_n == 0) {
					// 改为白天模式
					PreferenceUtils.setPrefInt(NewsCommentsActivity.this, "dayNight", 1);
				} 
				getData();
				Intent intent = new Intent("daynight");
				sendBroadcast(intent);//当前界面更新
				Intent intent2 = new Intent("daynight2");
				sendBroadcast(intent2);//向图片查看的界面发送广播，从而更新显示效果
			}
		});
		night.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes 0 only when day mode is on; the reload then runs initData, which re-reads
				// the preference and repaints the background.
				dayNight_y_n = PreferenceUtils.getPrefInt(NewsCommentsActivity.this, "dayNight", 0);
				if (dayNight_y_n == 1) {
					// 已经是白天模式
					PreferenceUtils.setPrefInt(NewsCommentsActivity.this, "dayNight", 0);
				} 
				getData();
				Intent intent = new Intent("daynight");
				sendBroadcast(intent);//当前界面更新
				Intent intent2 = new Intent("daynight2");
				sendBroadcast(intent2);//向图片查看的界面发送广播，从而更新显示效果
			}
		});
		sizeSmall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each size label saves a number and a display name together, then reloads and
				// broadcasts "setting" so views showing text can re-read them.
				newSize = 15;
				ts = "小号";
				PreferenceUtils.setPrefInt(NewsCommentsActivity.this, "size", newSize);
				PreferenceUtils.setPrefString(NewsCommentsActivity.this, "textSize", ts);
				getData();
				Intent intent = new Intent("setting");
				sendBroadcast(intent);
			}
		});
		sizeMedium.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newSize = 20;
				ts = "中号";
				PreferenceUtils.setPrefInt(NewsCommentsActivity.this, "size", newSize);
				PreferenceUtils.setPrefString(NewsCommentsActivity.this, "textSize", ts);
				getData();
				Intent intent = new Intent("setting");
				sendBroadcast(intent);
			}
		});
		sizeBig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newSize = 25;
				ts = "大号";
				PreferenceUtils.setPrefInt(NewsCommentsActivity.this, "size", newSize);
				PreferenceUtils.setPrefString(NewsCommentsActivity.this, "textSize", ts);
				getData();
				Intent intent = new Intent("setting");
				sendBroadcast(intent);
			}
		});
	}

	// 分享窗口的动画特效，在窗口以上
	private void popWinAnim(View v, int h) {
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0ffffff")));// 半透明背景
		// With ADJUST_RESIZE the popup is resized when the keyboard appears, which keeps the
		// comment box above it.
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//弹出软键盘，就加上这一句
		// Anchored at the bottom of the window that holds v, lifted by h pixels; the share and
		// comment popups pass 0.
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, h);// 显示在底部
		mPopupWindow.setAnimationStyle(R.style.app_pop);// 设置动画样式
		// 在PopupWindow之外点击可关闭PopupWindow
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(mPopView);
	}

	// 设置窗口的动画特效，在工具栏以上
	private void popWinAnim2(View v, int h) {
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0ffffff")));// 半透明背景
		// Bottom-right gravity puts the settings panel at the corner on the toolbar side.
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, h);// 显示在右下方
		mPopupWindow.setAnimationStyle(R.style.app_pop);// 设置动画样式
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(mPopView);
	}
	
	  private void popupInputMethodWindow() {
		  // Posting, even with no delay, defers the keyboard request until the current click has
		  // finished and the popup with its EditText is on screen.
		  handler.postDelayed(new Runnable() {
			  	  @Override
				public void run() {
					InputMethodManager imm = (InputMethodManager)comment_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput shows the keyboard when it is hidden; HIDE_NOT_ALWAYS lets a
					// later toggle hide it again unless it was forced open.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
		  	  }, 0);
	  }
	
	public void getData(){
		new Thread(new Runnable() {//开启子线程来获取缓存数据和网络数据
			@Override
			public void run() {
				// Prepares a looper on this worker thread so the Toast in setAdapterForThis can be
				// created here. loop() then runs what is queued and returns, ending the thread.
				Looper.prepare();
				// Removes the cache entry under the page-1 key that setAdapterForThis hands to
				// Constants.getList, so a reload does not rely on a stored first page.
				ACache.get(NewsCommentsActivity.this).remove("newsComments1");
				setAdapterForThis();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	/*
	 * 根据缓存获取数据
	 */
	private void setAdapterForThis() {
	  	// Restarts paging. Page 1 is requested here, and times becomes 2 only when it brought
	  	// comments, so the next footer pull asks for page 2, or for page 1 again.
	  	times = 1;
	  		StringBuilder pf = new StringBuilder("{\"newsId\":");
			// For an article with id 42 this yields
			// {"newsId":42,"operate":"getCommentsByNews","pageNum":1,"resourceItem":"comment","version":"1.0"}.
			String path = pf.append(n.getId()).append(",\"operate\":\"getCommentsByNews\",\"pageNum\":").append(times).append(",\"resourceItem\":\"comment\",\"version\":\"1.0\"}").toString();
			// The key is "newsComments" plus the page number, here "newsComments1", the same key
			// getData has just removed.
			String json = Constants.getList(this, path, "newsComments"+times, t, 0);
			Gson gson = new Gson();
			String result="";
			try {
				JSONObject jObj= new JSONObject(json);
				result = jObj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A reply without a readable "result" leaves result empty, which Gson turns into null,
			// so the next check takes the no-comments branch.
			commentsList = gson.fromJson(result, t);
			if(commentsList==null||commentsList.size()==0){
				Toast.makeText(this, "暂无评论", Toast.LENGTH_LONG).show();
		  	}else{
				times++;
				// Building the adapter touches views, so it is handed to handler, which runs
				// initData on the main thread.
				handler.obtainMessage(SET_COMMENTSLIST).sendToTarget();
		  	}	
	}
	/*
	 * 初始化界面，显示相应效果
	 */
	protected void initData() {		
		dayNight_y_n = PreferenceUtils.getPrefInt(NewsCommentsActivity.this, "dayNight", 0);
		if (dayNight_y_n == 1) {
			// 为白天模式
			news_comments_bg.setBackgroundColor(getResources().getColor(R.color.day));
		}  else {
			news_comments_bg.setBackgroundColor(getResources().getColor(R.color.night));
		}
			// The adapter gets a fresh copy, so commentsList and the shown list stay separate
			// until a footer load or a pull-down hands commentsList itself to a new adapter.
			List<Comments> list = new ArrayList<Comments>();// 每组新闻
			// Each Comments object is rebuilt field by field from its getters, so the adapter's
			// rows are separate objects from those in commentsList.
			for (Comments comments : commentsList) {
				list.add(new Comments(comments.getId(), comments.getContent(),
						comments.getCreated(), comments.getNews(),comments.getUser(), comments.getZanCount(),
						comments.getNozanCount(), comments.getZaned()));
			}
		// A new adapter on each reload starts the list again from its top.
		newsCommentsAdapter = new NewsCommentsAdapter(NewsCommentsActivity.this, list);// 新闻listview的适配器
		newsCommentsList.setAdapter(newsCommentsAdapter);// 给新闻标题加载信息适配器
	}
	
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// 取到数据后回到主线程执行任务 即加载数据
		final Runnable show = new Runnable() {
			@Override
			public void run() {
				// pageList is null when the reply had no readable result and empty when the page
				// had no comments; both keep times unchanged, so the next pull-up asks for the
				// same page again.
				if(pageList == null || pageList.size()==0){
					Toast.makeText(NewsCommentsActivity.this, "数据加载失败，请检查网络！", Toast.LENGTH_LONG).show();
				}else{
					if(commentsList == null) commentsList = new ArrayList<Comments>();// 第一次加载失败时
					commentsList.addAll(pageList);
					newsCommentsAdapter = new NewsCommentsAdapter(NewsCommentsActivity.this,commentsList);// 给listview加载适配器
					newsCommentsList.setAdapter(newsCommentsAdapter);
					// With times at 2 this selects row 19, the twentieth row counting from 0.
					newsCommentsList.setSelection(times*10-1);
					// Raised only here on the main thread after a page was appended, while the
					// worker read times earlier to build its request.
					times++;
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Replaced below by the parsed page; the show runnable reads pageList only after
				// it is posted at the end of this thread.
				pageList = new ArrayList<Comments>();
				StringBuilder pf = new StringBuilder("{\"newsId\":");
				String path = pf.append(n.getId())
						.append(",\"operate\":\"getCommentsByNews\",\"pageNum\":")
						.append(times)
						.append(",\"resourceItem\":\"comment\",\"version\":\"1.0\"}")
						.toString();// 请求数据
				// The page key has no article in it, so the pulled page is dropped and fetched anew.
				ACache.get(NewsCommentsActivity.this).remove("newsComments"+times);
				String json = Constants.getList(NewsCommentsActivity.this, path,"newsComments"+times, t, 0);
				Gson gson = new Gson();
				String result="";
				try {
					JSONObject jObj= new JSONObject(json);
					result = jObj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Same parsing path as the first load: an unreadable reply ends as null, which
				// show treats as a failed load.
				pageList = gson.fromJson(result, t);
				// Posting through the refresh view runs show on the main thread, where the list
				// and the footer state may be changed.
				mPullToRefreshView.post(show);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// 取到数据后回到主线程执行任务 即加载数据
		final Runnable show = new Runnable() {
			@Override
			public void run() {
				if(pageList == null || pageList.size()==0){
					Toast.makeText(NewsCommentsActivity.this, "数据更新失败，请检查网络！", Toast.LENGTH_LONG).show();
				}else{
					// The refreshed page becomes the list that later pull-ups append to.
					commentsList = pageList;
					newsCommentsAdapter = new NewsCommentsAdapter(NewsCommentsActivity.this, pageList);// 给listview加载适配器
					newsCommentsList.setAdapter(newsCommentsAdapter);
					/*
					 * 需要设置刷新后位置，未完成
					 */
				}
				// Ends the header animation whether or not the refresh brought comments.
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// A pull-down always starts again from page 1, dropping the position reached by
				// earlier pull-ups.
				times = 1;
				pageList = new ArrayList<Comments>();
				StringBuilder pf = new StringBuilder("{\"newsId\":");
				String path = pf.append(n.getId())
						.append(",\"operate\":\"getCommentsByNews\",\"pageNum\":")
						.append(times)
						.append(",\"resourceItem\":\"comment\",\"version\":\"1.0\"}")
						.toString();// 请求数据
				// Passes 1 as the last argument where the first load and pull-ups pass 0.
				String json = Constants.getList(NewsCommentsActivity.this, path,"newsComments"+times, t, 1);
				Gson gson = new Gson();
				String result="";
				try {
					JSONObject jObj= new JSONObject(json);
					result = jObj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pageList = gson.fromJson(result, t);
				// Set to 2 whether or not page 1 came back, so the next pull-up asks for page 2
				// even after a failed refresh.
				times++;
				mPullToRefreshView.post(show);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	 /**
	  * Created as a field while the activity is built on the main thread, so its messages run on
	  * the main looper; that is why the worker threads post through it.
	  */
	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SET_COMMENTSLIST: // 设置adapter
					initData();
					break;
				default:
					break;
				}
				// Any code other than SET_COMMENTSLIST is ignored before the message goes on to
				// the base class.
				super.handleMessage(msg);
			}
		};
}
