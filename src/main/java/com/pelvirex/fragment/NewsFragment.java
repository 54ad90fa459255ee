/*
 * Shows a paged news list for the category named by the "newsCategoryId" argument, and for
 * category 1 adds a recommendation carousel as the list header. Each fetch runs on a new worker
 * thread that builds a JSON request, passes it to Constants.getList, reads the "result" field and
 * turns it into a List<News> with Gson. Results reach the main thread through the handler or a
 * posted Runnable, where initData binds a new adapter. Showing the page or pulling down loads page
 * 1, and pulling up appends the page number held in times. newsList, pageList and times are shared
 * between the workers and the main thread.
 */
package com.pelvirex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvirex.activities.NewsDetail2Activity;
import com.pelvirex.activities.R;
import com.pelvirex.adapter.NewsAdapter;
import com.pelvirex.bean.News;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.Options;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.view.ImageCycleView;
import com.pelvirex.view.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class NewsFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * 设置数据
	 */
	public static final int SET_NEWSLIST = 0;
	/**
	 * 超时
	 */
	public static final int TIME_OUT = 1;
	
	// Reports pull-down and pull-up gestures to onHeaderRefresh and onFooterRefresh, and is told
	// by them when each one finishes.
	private PullToRefreshView mPullToRefreshView;
	
	//listView
	private ListView newsListView;
	// 数据
	private List<News> newsList = null;
	// Page fetched by a pull-down or pull-up refresh; the UI block that the worker posts when
	// done reads it.
	private List<News> pageList = null;
	// A new adapter is built on every initData call, so this always refers to the one last bound.
	private NewsAdapter newsAdapter;
	
	//头部布局
	private ImageCycleView imageCycleView;
	private RelativeLayout imageLayout;
	
	private RelativeLayout notify_view;
	private TextView notify_view_text;
	
	// Holds the next page for a pull-up to request, not the page shown: after a successful first
	// load it is 2.
	private int times = 1;  //记录当前页数
	// Shared by every Gson parse here, so each "result" array is read into a List<News>.
	private Type t = new TypeToken<List<News>>() {}.getType(); //JSON格式转换
	private ArrayList<String> advImageUrl = null;
	private ArrayList<String> advImageName = null;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private List<News> recommendList = null;
	private Thread thread; //获取线程
	private int newsCategoryId;
	private int dayNight_y_n;
	private ImageView detail_loading;
	private Timer timer;
	//广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Registered for the "daynight" action in onCreate; each broadcast rebinds the list
		// through initData.
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	};
	private Activity activity;
	
	// With this constructor, activity stays null until onAttach stores it, and onAttach runs
	// before onCreate uses it.
	public NewsFragment(){}
	
	public NewsFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		newsCategoryId = bundle != null ? bundle.getInt("newsCategoryId", 0) : 0;
		// Needs activity, which onAttach has set by this point.
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter("daynight");
		// Stays registered until onDestroy, so it outlives the view between onDestroyView and
		// onDestroy.
		activity.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Each time the page becomes visible, page 1 is fetched again; category 1 also reloads the
		// carousel. The pager may call this before onCreate, so the category is read here as well.
		if (isVisibleToUser) {
			newsCategoryId = getArguments() != null ? getArguments().getInt("newsCategoryId", 0) : 0;
			if(newsCategoryId == 1){
				initialize();
			}
			getData();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_news_fragment, null);
		//初始化主view
		newsListView = (ListView) view.findViewById(R.id.mListView);
		
		// Only category 1 gets this header, which makes list positions one greater than adapter
		// positions; onItemClick subtracts one for that category.
		if(newsCategoryId == 1){
			View imageView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_news_imageview, null);
			imageCycleView = (ImageCycleView) imageView.findViewById(R.id.adv_cycle_view); 	//图片
			imageLayout = (RelativeLayout) imageView.findViewById(R.id.news_image_layout);	//图片布局
			newsListView.addHeaderView(imageView);
		}
		//加载数据界面
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
		// Keeps spinning until initData hides it, the first time data arrives.
		detail_loading.startAnimation(loadingAnimation);
		//提示栏
		notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
		notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);
		//刷新
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);// 设置下拉监听器
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		dayNight_y_n = PreferenceUtils.getPrefInt(activity, "dayNight", 0);	//黑白天色
		// Only a stored value of 1 picks the day colour; the default 0 and any other value pick
		// night2.
		if(dayNight_y_n ==1){
			mPullToRefreshView.setBackgroundColor(activity.getResources().getColor(R.color.day));
		}else{
			mPullToRefreshView.setBackgroundColor(activity.getResources().getColor(R.color.night2));
		}
		return  view;
	}
	
	/**
	 * 加载推荐图片
	 */
	private void initialize(){
		// Runs only for category 1, the one case where onCreateView built imageCycleView.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// prepare lets this worker thread create the Toast below; loop at the end runs
				// what is queued and returns, so the thread ends.
				Looper.prepare();
				// 传送json语句
				String path = "{" + "\"operate\":\"getRecommends\","
						+ "\"resourceItem\":\"recommend\","
						+ "\"version\":\"1.0\"}";
					
				recommendList = new ArrayList<News>();
				//获取数据
				String string = Constants.getList(activity, path, "topnews", t,0);
				Gson gson = new Gson(); //转化类
				String result = "";
				// If the reply cannot be parsed, result stays "", Gson turns that into null, and
				// the error toast is shown.
				try {
					//获取result值
					result = new JSONObject(string).getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				recommendList = gson.fromJson(result, t);
				if (recommendList != null && recommendList.size() != 0) {
					advImageUrl = new ArrayList<String>();
					advImageName = new ArrayList<String>();
					// Builds two lists in step with recommendList, so URL i and name i belong to
					// item i.
					for(News rec : recommendList){
						advImageUrl.add(rec.getCover());
						advImageName.add(rec.getName());
					}
					//主线程
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageCycleView.setImageResources(recommendList,advImageUrl,advImageName,advCycleViewListener);
						}
					});
				} else {
					Toast.makeText(activity, "服务器连接失败", Toast.LENGTH_LONG).show();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	private void getData(){
		thread = new Thread() {
			public void run() {
				// Page 1 is requested. After a fetch that brought rows, times becomes 2, so the next
				// pull-up asks for page 2 (else page 1). The cache key for category 3, page 1 is
				// "news31".
				times =1;
				Looper.prepare();
				// 传送json语句
				String path = "{" 
							+ "\"operate\":\"getNewsByCategoryId\","
							+ "\"resourceItem\":\"news\"," 
							+ "\"version\":\"1.0\","  
							+"\"newsCategoryId\":"+newsCategoryId +"," 
							+ "\"pageNum\":"+times+"}";
				//获取数据
				String string = Constants.getList(activity, path, "news"+newsCategoryId+times, t,0);
				Gson gson = new Gson(); //转化类
				String result = "";
				try {
					//获取result值
					result = new JSONObject(string).getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Replaces the list as a whole, so page 1 is shown alone, not added to older rows.
				newsList = gson.fromJson(result, t);
				if (newsList != null && newsList.size() != 0) {
					times++;
					//通知主线程更新UI
					handler.obtainMessage(SET_NEWSLIST).sendToTarget();
				} else {
					// This toast can be made on the worker only because Looper.prepare ran above.
					Toast.makeText(activity, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
			
		};
		thread.start();
	}
	
	/**
	 * 初始化控件/设置适配器
	 */
	private void initData() {
		detail_loading.setVisibility(View.GONE);
		// Passes newsList as it stands; after an empty first load it may be null.
		newsAdapter = new NewsAdapter(activity, newsList, 1);
		newsListView.setAdapter(newsAdapter);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击新闻事件
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(activity,NewsDetail2Activity.class);
				News n = new News();
				// Example: in category 1 the first news row is list position 1, the header being
				// 0, and maps to adapter item 0.
				if(newsCategoryId == 1){
					n = newsAdapter.getItem(position-1);
				}else{
					n = newsAdapter.getItem(position);
				}
				Bundle b = new Bundle();
				b.putSerializable("news", n);
				intent.putExtras(b);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); //切换动画
			}
		});
	}
	
	/**
	 * 显示更新提示
	 * @param num 新增条数
	 */
	private void initNotify(final int num) {
		// Both Handlers attach to the calling thread's looper; the caller is showPage on the main
		// thread. The banner appears after 1 s and hides 2 s later, showing num as computed, even
		// when it is zero.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				notify_view_text.setText(String.format(getString(R.string.ss_pattern_update), num));
				notify_view.setVisibility(View.VISIBLE);
				
				// 一定时间后，提示框消失
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						notify_view.setVisibility(View.GONE);
					}
				}, 2000);
			}
		}, 1000);
	}

	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Reads pageList on the main thread; the worker below posts this once it has stored the page.
		final Runnable showPage = new Runnable() {
			@Override
			public void run() {
				if (pageList != null && pageList.size() != 0) {
					if (newsList == null) newsList = new ArrayList<News>(); // the first load brought nothing
					newsList.addAll(pageList);
					initData(); // as after a first load: loading hidden, rows open their article
					// Keeps the first new row in view after the rebind. Example: 20 old rows plus
					// 10 fetched gives position 20.
					newsListView.setSelection(newsList.size()-pageList.size());
					times++;
				} else {
					Toast.makeText(activity, "数据加载完毕！", Toast.LENGTH_LONG).show();
				}
				//自动添加数据栏回到初始状态
				mPullToRefreshView.onFooterRefreshComplete();				
			}
		};
		//提交
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// Reads times without changing it; it moves on only in showPage, after a page that
				// had rows.
				pageList = new ArrayList<News>();
				// 传送json语句
				String path = "{"
						+ "\"operate\":\"getNewsByCategoryId\","
						+ "\"resourceItem\":\"news\"," 
						+ "\"version\":\"1.0\","
						+"\"newsCategoryId\":"+newsCategoryId +"," 
						+ "\"pageNum\":"+times+"}";
				//获取数据
				String string = Constants.getList(activity, path, "news"+newsCategoryId+times, t,0);
				Gson gson = new Gson(); //转化类
				String result = "";
				try {
					//获取result值
					result = new JSONObject(string).getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				pageList = gson.fromJson(result, t);
				// Posting to the refresh view runs showPage on the main thread, after pageList has
				// been stored.
				mPullToRefreshView.post(showPage);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Shows the refreshed page on the main thread; the worker below posts this once it has it.
		final Runnable showPage = new Runnable() {
			@Override
			public void run() {
				if (pageList != null && pageList.size() != 0) {
					// Counted only against a shown list (the first load may have brought none).
					// Example: old top id 120 and new top id 125 give 5 new items.
					if (newsList != null && newsList.size() != 0) {
						int oldTopId = newsList.get(0).getId(); //原来的数据
						int newTopId = pageList.get(0).getId();	//刷新后的数据
						int num = newTopId - oldTopId;
						initNotify(num);
					}
					// The refreshed page becomes the list that later pull-ups append to.
					newsList = pageList;
					initData();
				} else {
					Toast.makeText(activity, "数据更新失败，请检查网络！", Toast.LENGTH_LONG).show();
				}
				//下拉刷新栏回到初始状态
				mPullToRefreshView.onHeaderRefreshComplete();					
			}
		};
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// A pull-down always goes back to page 1.
				times=1;
				pageList = new ArrayList<News>();
				// 传送json语句
				String path = "{" 
						+ "\"operate\":\"getNewsByCategoryId\","
						+ "\"resourceItem\":\"news\"," 
						+ "\"version\":\"1.0\","
						+"\"newsCategoryId\":"+newsCategoryId +"," 
						+ "\"pageNum\":"+times+"}";
				// Unlike the other news fetches, this one passes 1 as the last argument.
				String string = Constants.getList(activity, path, "news"+newsCategoryId+times, t,1);
				Gson gson = new Gson(); //转化类
				String result = "";
				try {
					//获取result值
					result = new JSONObject(string).getString("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				pageList = gson.fromJson(result, t);
				// Becomes 2 whether or not the fetch brought rows, so the next pull-up asks for
				// page 2.
				times++;
				mPullToRefreshView.post(showPage);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("onDestroyView", "onDestroyView---------newsCategoryId = "+newsCategoryId);
		// Only the adapter reference is dropped here; the receiver is removed in onDestroy.
		newsAdapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		activity.unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * 图片轮播的监听器
	 */
	private ImageCycleView.ImageCycleViewListener advCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// A carousel tap only writes a log line.
			Log.i("test", "点击图片啊亲爱去去");
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Image loading goes to the ImageLoader set up in onCreate, with the list display
			// options.
			imageLoader.displayImage(imageURL, imageView,Options.getListOptions());// 使用ImageLoader加载图片
		}
	};
	
	// Bound to the looper of the thread that builds the fragment, so initData runs there. getData
	// sends SET_NEWSLIST after a load that brought rows, and any other code only reaches super.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:// 设置新闻列表
				initData(); //初始化控件
				break;
			}
			super.handleMessage(msg);
		}
	};
}
