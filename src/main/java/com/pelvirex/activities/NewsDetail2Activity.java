/*
 * Shows one news item that arrives in the starting Intent as a serialized News. getData fetches
 * its detail, comment list and like counts on a worker thread through setAdapterForThis, which
 * posts message 0 to handler so that initData renders them on the main thread. Rendering reads the
 * dayNight, imageView and size preferences; the settings popup writes those, calls getData again
 * and broadcasts the change. Toolbar actions send logged-out users to LoginActivity; otherwise
 * they save the article and its images locally, collect it, or open the comment, share or settings
 * popup. Server replies change the UI or local tables only when their "msg" is "success".
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.adapter.NewsCommentsAdapter;
import com.pelvirex.adapter.ShareUIAdapter;
import com.pelvirex.bean.Comments;
import com.pelvirex.bean.News;
import com.pelvirex.bean.NewsDetail;
import com.pelvirex.bean.StatisticMap;
import com.pelvirex.sqlite.CollectionsDao;
import com.pelvirex.sqlite.DownloadDao;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.BitmapUtils;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.ThirdShareUtil;
import com.pelvirex.utils.WebUtil;
import com.pelvirex.view.DownloadDialog;
import com.pelvirex.view.PullToRefreshView;
import com.pelvirex.view.PullToRefreshView.OnFooterRefreshListener;
import com.pelvirex.view.PullToRefreshView.OnHeaderRefreshListener;
import com.pelvirex.view.TitleBarStyle;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Activity that ties together the toolbar, three popups (share, comment, settings), a download
 * dialog and the like button. The popups share mPopupWindow and mPopView, and each init method
 * replaces both, so only the latest popup is held. The pull-to-refresh callbacks are empty.
 */
@SuppressLint("JavascriptInterface")
public class NewsDetail2Activity extends Activity implements OnClickListener,OnFooterRefreshListener,OnHeaderRefreshListener {
	private ImageView share;
	private ImageView write;
	private ImageView collect;
	private ImageView download;
	private ImageView more;	
	private LinearLayout toolBar;
	private ProgressBar progressBar;
	private WebSettings settings;
	private GridView news_share;//新闻分享GridView	
	private PopupWindow mPopupWindow;
	private View mPopView;
	private ImageView share_cancel;	//分享页取消按钮
	private ImageView comment_submit;//评论提交按钮
	private ImageView comment_cancel;	//评论取消按钮
	private EditText comment_content;	//评论内容输入框
	private String news_id;	//新闻id
	/**
	 * Every request and local table is keyed by this item's id. A finished download overwrites its
	 * content and cover with local versions before it is saved.
	 */
	private News n; //传递过来的新闻
	
	private TextView title,author,date;
	private TextView commentsHot,praiseSum;
	private View line,line_bottom;
	private RelativeLayout newsDetailsBg;
	private RelativeLayout newsDetailWeb;
	/**
	 * Read from the "imageView" preference as 0 or 1. initData uses it to decide whether the
	 * WebView loads images, and the settings popup flips it.
	 */
	private int imageView_y_n;	//图片有无
	private int dayNight_y_n; //0代表黑夜，1代表白天
	private LinearLayout imageView,day,night;
	private TextView imageView_tv;
	private ImageView imageView_iv;
	private ImageView day_iv;
	private ImageView night_iv;
	private TextView sizeSmall,sizeMedium,sizeBig;

	/**
	 * size is the "size" preference that initData reads, with 0 as the default. newSize is 15, 20
	 * or 25, set by the three size buttons.
	 */
	private int size,newSize;
	/**
	 * Label stored under "textSize". The settings popup uses it to pick which size label to
	 * highlight.
	 */
	private String ts;
	private Toast mToast;
	private CollectionsDao collectionsDao;	
	
	private boolean isCollected;	//本地数据库是否有该新闻标记
	private List<NewsDetail> newsDetailList = null;//新闻详细
	private List<Comments> commentsList = null;//新闻评论

	private ListView newsCommentsList;	//新闻评论List
	private NewsCommentsAdapter newsCommentsAdapter;
	private ImageView praise;
	
					
	/**
	 * initPraise resets this to false and then sets it from the server. The like button sends a
	 * nozan request when it is true and a zan request when it is false.
	 */
	private boolean hasZanNews;	//是否对该新闻点赞了
	/**
	 * TIME_OUT is the code m_Handler acts on; it cancels the shared toast.
	 */
	public static final int TIME_OUT = 1;
	public static final int SET_COMMENTSLIST = 0;	
	private StatisticMap statisticMap;	
	/**
	 * Gson type tokens. The anonymous TypeToken subclass keeps the generic List<Comments> type,
	 * which a plain class literal cannot carry.
	 */
	private Type t_news = new TypeToken<News>(){}.getType();
	private Type t_comments = new TypeToken<List<Comments>>(){}.getType();
	private Type t_statisticMap = new TypeToken<StatisticMap>(){}.getType();
	private DownloadDao downloadDao;
	/**
	 * Progress counters for one download. allDownloadCount starts at 1 for the cover and grows by
	 * the number of content images; currentDownloadCount counts the files actually saved.
	 */
	private int allDownloadCount;
	private int currentDownloadCount;
	private DownloadDialog download_dialog;
	private static final int DOWNLOAD_FINISH = 0;
	private static final int RESET_PB = 1;
	private TextView tv_download_pb;
	private ImageView iv_download_rotate;
	/**
	 * isDownload mirrors whether DownloadDao holds this item for the user. isCancleDownload is set
	 * by the dialog's cancel listener and read only in handleDownloadFinish.
	 */
	private boolean isDownload;
	private boolean isCancleDownload;
	/**
	 * Detail parsed by setAdapterForThis. It is null until the first successful fetch, which is
	 * why the download button and onRestart check it.
	 */
	private News news;
	/**
	 * Local path of the saved cover, or null when saving failed. handleDownloadFinish stores it as
	 * the item's cover.
	 */
	private String coverFileUrl;
	/**
	 * Created with the activity on the main thread, so messages posted from the download thread
	 * are handled here on the UI thread. Its codes overlap with TIME_OUT and SET_COMMENTSLIST, but
	 * they go to a different handler.
	 */
	Handler download_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DOWNLOAD_FINISH:
				handleDownloadFinish();
				break;
			case RESET_PB:
				resetPb();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news_details2);		
		TitleBarStyle.setStyleWithBack(this,R.drawable.title_back,"详细内容", null);		
		// These preferences are read again in initData and in the settings popup, because other
		// screens can change them.
		ts = PreferenceUtils.getPrefString(NewsDetail2Activity.this, "textSize", "");	
		imageView_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "imageView", 0);
		dayNight_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "dayNight", 0);
		
		Intent intent = this.getIntent();	
		n = (News) intent.getSerializableExtra("news");
		collectionsDao = new CollectionsDao(this);
		downloadDao = new DownloadDao(this);
		// When is_login is "0", both flags stay false and NewsMainActivity.user is never read.
		String isLogin = ShareUtil.getUserInfo(this, "is_login", "0");
		if("0".equals(isLogin)){
			isCollected = false;
		}else{
			isCollected = collectionsDao.checkNews(NewsMainActivity.user.getId(),n.getId());
		}
		if("0".equals(isLogin)){
			isDownload = false;
		}else{
			isDownload = downloadDao.checkDownload(NewsMainActivity.user.getId(),n.getId());
		}
		// initView reads isCollected and isDownload to pick icons, so both are set first. Views must
		// exist before getData's handler calls initData.
		initView();
		getData();		
	}
	//初始化控件
	private void initView(){
		// Only looks up views and sets icons and listeners. Title, author, date, web content and
		// comments stay empty until initData fills them.
		newsDetailsBg  = (RelativeLayout) findViewById(R.id.news_details_bg);
		newsDetailWeb = (RelativeLayout) findViewById(R.id.news_web);	//新闻的WebView布局
		title = (TextView) findViewById(R.id.news_title);
		author = (TextView) findViewById(R.id.news_author);
		date = (TextView) findViewById(R.id.news_date);
		webView = (WebView)findViewById(R.id.wb_details);
		settings = webView.getSettings();
		praiseSum = (TextView) findViewById(R.id.news_praise_tv);
		line = findViewById(R.id.news_line);
		praise = (ImageView) findViewById(R.id.news_praise_iv);			
		line_bottom = findViewById(R.id.news_line_bottom);		//具体内容的线
		commentsHot = (TextView) findViewById(R.id.new_comments_hot);	//热门评论
		commentsHot.setOnClickListener(this);
		newsCommentsList = (ListView) findViewById(R.id.news_comments_list); //网络获取新闻评论
		newsCommentsList.setFocusable(false);
		progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);	//进度条
		// Stays visible until initData hides it after a successful fetch.
		progressBar.setVisibility(View.VISIBLE);
		toolBar = (LinearLayout) findViewById(R.id.tool_bar_menu);
		download = (ImageView) toolBar.findViewById(R.id.tool_download);
		collect = (ImageView) toolBar.findViewById(R.id.tool_collection);
		share = (ImageView) toolBar.findViewById(R.id.tool_share);
		write = (ImageView) toolBar.findViewById(R.id.tool_write_comment);
		more = (ImageView) toolBar.findViewById(R.id.tool_more);
		if(isCollected){ //如果收藏中有该文章，则显示收藏的图标
			collect.setBackgroundResource(R.drawable.tool_collection_select);
		}else{
			collect.setBackgroundResource(R.drawable.tool_collection);
		}
		
		if(isDownload){
			download.setBackgroundResource(R.drawable.tool_download_select);
		}else{
			download.setBackgroundResource(R.drawable.tool_download);
		}
		collect.setOnClickListener(this);
		download.setOnClickListener(this);
		share.setOnClickListener(this);
		write.setOnClickListener(this);
		more.setOnClickListener(this);
		
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// is_login is read on every click, so a login or logout on another screen takes effect
		// without recreating this activity.
		String isLogin = ShareUtil.getUserInfo(this, "is_login", "0");
		switch(v.getId()){
		case R.id.tool_download:
			if("0".equals(isLogin)){
				toLoginActivity();
			}else{
				// Tapping again on an item that is already downloaded removes it for this user and
				// restores the plain icon.
				if(isDownload){
					showToast("文章删除成功！");
					download.setBackgroundResource(R.drawable.tool_download);
					downloadDao.deleteNews(NewsMainActivity.user.getId(), n.getId());
					isDownload = false;
				}else if(news != null){	// 详情取到后才能下载
					handleDownload();					
				}
			}
			break;
		case R.id.tool_write_comment:	//写评论
			if("0".equals(isLogin)){
				toLoginActivity();
			}else{
				// The comment popup is rebuilt on every tap, replacing any earlier mPopView and
				// mPopupWindow.
				initPopupwindows2();	//初始化评论控件
				popWinAnim(comment_content,0);	//评论控件从底部弹出
				popupInputMethodWindow();	//弹出软键盘
			}
			break;
		case R.id.tool_collection:	//收藏文章
			if("0".equals(isLogin)){
				toLoginActivity();
			}else{	
				// Checked against the table again rather than trusting the field, which was set in
				// onCreate and may be out of date.
				isCollected = collectionsDao.checkNews(NewsMainActivity.user.getId(),n.getId());
				if(isCollected){	//收藏中存在该文章
					showToast("文章已收藏！");
					// When the item is already collected, its row is deleted and inserted again
					// from n, and a TIME_OUT message cancels the shared toast.
					final Message delayMsg = m_Handler.obtainMessage(TIME_OUT);
					m_Handler.sendMessageDelayed(delayMsg, 0);
					collectionsDao.deleteNews(n.getId());
					collectionsDao.insertNews(n);
				}else{	//将新闻添加至服务器收藏表，再添加至本地收藏表
					// The selected icon is set before the request is sent.
					collect.setBackgroundResource(R.drawable.tool_collection_select);
					final String path;
					// The JSON body is built by string concatenation, with the id inserted
					// unquoted as a JSON number.
					path = "{\"operate\":\"increaseStoreCount\",\"newsId\":" + n.getId() + ",\"resourceItem\":\"news\",\"version\":\"1.0\"}";
					new Thread() {	// 网络请求在子线程，结果回到主线程
						@Override
						public void run() {
					String value = WebUtil.postSendCookie(path, NewsDetail2Activity.this);
					JSONObject result;
					String token = "";
					try {
						result = new JSONObject(value);												
						token = result.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String tok = token;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					// tok stays "" when the reply is not JSON or has no "msg", so that case ends
					// in the failure toast.
					if(tok.equals("success")){//服务器更新成功后再更新本地数据库
						// A return of -1 from insertNews counts as a failed insert, and no toast
						// is shown.
						if((collectionsDao.insertNews(n)) != -1){
							showToast("收藏成功！");
							final Message delayMsg = m_Handler.obtainMessage(TIME_OUT);
							m_Handler.sendMessageDelayed(delayMsg, 0);
						}
					}else{
						Toast.makeText(NewsDetail2Activity.this,"收藏不成功",Toast.LENGTH_SHORT).show();
					}
						}
					});
						}
					}.start();
				}			
			}
			break;
			
		case R.id.tool_share://分享该文章
			initPopupwindows();	//初始化分享控件
			popWinAnim(mPopView,0); //分享控件从底部弹出	
			break;
		case R.id.tool_more:
			initPopupwindows3();	//初始化设置控件
			// Raising the popup by the toolbar's height from the bottom right places the settings
			// popup just above the toolbar.
			popWinAnim2(mPopView,toolBar.getHeight());
			break;
		case R.id.new_comments_hot:	//全部评论
			// Passes the same serialized item on to the full comment screen.
			startActivity(new Intent(this,NewsCommentsActivity.class).putExtra("news", n));
			break;

		}
	}

	/**
	 * Resets the counters and the cancel flag, shows the dialog with its spinner and cancel
	 * listener, then saves the images on a worker thread. DOWNLOAD_FINISH is posted once
	 * downloadImg returns, however many files were saved.
	 */
	private void handleDownload() {
		allDownloadCount = 1;
		currentDownloadCount = 0;
		isCancleDownload = false;
		showDownloadDialog();
		initDialogView();
		initDialogEvent();
		
		new Thread(){
			@Override
			public void run() {
				downloadImg();	
				download_handler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		}.start();
		
	}

	/**
	 * Creates the xunx folder on external storage if needed, then saves the content images before
	 * the cover. Both helpers post RESET_PB after each file they save.
	 */
	private void downloadImg() {
		File imgdir = new File(Environment.getExternalStorageDirectory()+"/xunx");
		//如果目录不存在
		if(!imgdir.exists()){
		    //创建目录
			imgdir.mkdirs();
		}
		downloadContentImg();
		downloadCoverImg();
	}

	private void downloadContentImg() {
		Document doc = Jsoup.parse(news.getContent());
		Elements contentImgs = doc.select("img[src]");
		allDownloadCount = allDownloadCount + contentImgs.size();
		for(Element element : contentImgs){
			String img_url = element.attr("src");
			Bitmap bp_content = BitmapUtils.getbitmap(img_url);
			bp_content = BitmapUtils.compressImage(bp_content);
			String contentFileUrl = BitmapUtils.saveBitmap2file(bp_content,"IMG_"+NewsMainActivity.user.getId()+"_"+n.getId()+"_"+currentDownloadCount+".jpg");
			String localUrl = "file://"+contentFileUrl;
			Log.i("cnlog", "localUrl : "+localUrl);
			// String.replace swaps every occurrence of this URL. A repeated image is therefore
			// rewritten in one pass, and later matches for it find nothing left to replace.
			news.setContent(news.getContent().replace(img_url, localUrl));
			if(contentFileUrl!=null){
				currentDownloadCount++;
				download_handler.sendEmptyMessage(RESET_PB);
			}
		}
		Log.i("cnlog", "content : "+news.getContent());
	}

	/**
	 * The cover file name has no index, so it cannot clash with the content images of the same
	 * item.
	 */
	private void downloadCoverImg() {
		Bitmap bp_cover = BitmapUtils.getbitmap(news.getCover());
		bp_cover = BitmapUtils.compressImage(bp_cover);
		coverFileUrl = BitmapUtils.saveBitmap2file(bp_cover,"IMG_"+NewsMainActivity.user.getId()+"_"+n.getId()+".jpg");
		if(coverFileUrl!=null){
			currentDownloadCount++;
			download_handler.sendEmptyMessage(RESET_PB);
		}
	}

	/**
	 * Integer percentage of saved files: 2 of 4 gives 2*100/4 = 50%. allDownloadCount is at least
	 * 1, so the division never uses zero.
	 */
	private void resetPb() {
		tv_download_pb.setText(currentDownloadCount*100/allDownloadCount+"%");
	}

	private void initDialogEvent() {
		download_dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancleDownload = true;
				showToast("取消下载！");
			}
		});
	}

	/**
	 * Spins the dialog's icon around its centre without end, one turn per second.
	 */
	private void initDialogView() {
		tv_download_pb = (TextView)download_dialog.findViewById(R.id.tv_dialog_download_pb);
		iv_download_rotate = (ImageView)download_dialog.findViewById(R.id.iv_dialog_download_rotate);
		
		//实现图片旋转
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);//设置动画持续周期
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数
        iv_download_rotate.startAnimation(animation); 
	}
	
	/**
	 * Runs on the main thread through download_handler. After a cancel, nothing is saved and the
	 * icon is left as it was. Otherwise n takes the rewritten content and the local cover, is
	 * inserted into DownloadDao, and the dialog closes.
	 */
	protected void handleDownloadFinish() {
		if(!isCancleDownload){
			showToast("文章下载成功！");
			download.setBackgroundResource(R.drawable.tool_download_select);
			n.setContent(news.getContent());
			n.setCover(coverFileUrl);
			downloadDao.insertNews(n);	
			isDownload = true;
			download_dialog.dismiss();
		}
	}

	/**
	 * The dialog is shown before its window attributes change, and its width is then set to the
	 * display width. 0xFFFFFF has a zero alpha byte, so the ColorDrawable is fully transparent.
	 */
	private void showDownloadDialog(){
		download_dialog = new DownloadDialog(this, R.style.ForgetDialog);
		download_dialog.show();
		//获取屏幕的宽度
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		LayoutParams lp = download_dialog.getWindow().getAttributes();
		//设置布局背景为透明
		ColorDrawable dw = new ColorDrawable(0xFFFFFF);
		download_dialog.getWindow().setBackgroundDrawable(dw);
		download_dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		//设置布局填满屏幕
		lp.width = display.getWidth();
		download_dialog.getWindow().setAttributes(lp);
	}
	
	//弹窗动画
	private void popWinAnim(View v,int h){
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0ffffff")));
		//设置popwindow键盘弹出模式
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, h); // 设置layout在PopupWindow中显示的位置
		mPopupWindow.setAnimationStyle(R.style.app_pop); // 设置动画效果
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(mPopView);
	}
	
	//弹窗动画
		private void popWinAnim2(View v,int h){
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f0ffffff")));
			mPopupWindow.showAtLocation(v, Gravity.RIGHT|Gravity.BOTTOM, 0, h); // 设置layout在PopupWindow中显示的位置
			mPopupWindow.setAnimationStyle(R.style.app_pop); // 设置动画效果
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
		}
	//初始化评论提交
	private void initPopupwindows2(){
	      mPopView = LayoutInflater.from(this).inflate(R.layout.layout_news_details_comment_submit, null);
		  mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
	      comment_content = (EditText) mPopView.findViewById(R.id.comment_content_edit);
	      comment_submit = (ImageView) mPopView.findViewById(R.id.comment_submit);
	      comment_cancel = (ImageView) mPopView.findViewById(R.id.comment_cancel);
	      
	      //评论提交点击事件
	      comment_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Html.toHtml escapes the typed text and wraps it in paragraph tags. The
					// replaceAll calls strip those tags, and JSONObject.quote then escapes the
					// result so it can sit inside the JSON body.
					String content = comment_content.getText().toString();
					Editable t = mEditableFactory.newEditable(content);
					content = Html.toHtml(t).replaceAll("<p>", "").replaceAll("</p>", "").replaceAll("<p dir=\"ltr\">", "");
					final String path;
					path = "{\"content\":"+ JSONObject.quote(content) + ",\"newsCategoryId\":0," +
							"\"newsId\":"+ n.getId() +",\"operate\":\"addNewsComment\",\"resourceItem\":\"comment\",\"version\":\"1.0\"}";
					new Thread() {	// 网络请求在子线程，结果回到主线程
						@Override
						public void run() {
					String value = WebUtil.postSendCookie(path, NewsDetail2Activity.this);
					JSONObject result;
					String token = "";
					try {
						result = new JSONObject(value);
						Log.i("test","评论提交返回结果="+ value);
						token = result.getString("msg");
						Log.i("test","评论提交结果="+ token);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String tok = token;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					// On success the popup closes and getData refetches, so the new comment
					// appears in the list.
					if(tok.equals("success")){
						Toast.makeText(NewsDetail2Activity.this, "评论成功！", Toast.LENGTH_LONG).show();
						mPopupWindow.dismiss();
						getData();
					}else{
						Toast.makeText(NewsDetail2Activity.this, "服务器连接失败", Toast.LENGTH_LONG).show();
					}
						}
					});
						}
					}.start();
				}
	      });
	      //评论取消点击事件
	      comment_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
		
	}
	
	/**
	 * Shared factory that wraps the typed text as an Editable for Html.toHtml.
	 */
	private Editable.Factory mEditableFactory = Editable.Factory.getInstance();
	
	/**
	 * finish() removes this screen from the back stack once the login screen is started.
	 */
	private void toLoginActivity(){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		this.finish();
	}
	//初始化设置
		private void initPopupwindows3(){
		      mPopView = LayoutInflater.from(this).inflate(R.layout.layout_news_details_setting, null);
			  mPopupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		      imageView = (LinearLayout) mPopView.findViewById(R.id.news_details_setting_imageview);
		      imageView_tv = (TextView) mPopView.findViewById(R.id.news_details_setting_imageview_tv);
		      imageView_iv = (ImageView) mPopView.findViewById(R.id.news_details_setting_imageview_iv);
		      day = (LinearLayout) mPopView.findViewById(R.id.news_details_setting_day);
		      day_iv = (ImageView) mPopView.findViewById(R.id.news_details_setting_day_iv);
		      night = (LinearLayout) mPopView.findViewById(R.id.news_details_setting_night);
		      night_iv = (ImageView) mPopView.findViewById(R.id.news_details_setting_night_iv);
		      sizeSmall = (TextView) mPopView.findViewById(R.id.news_details_setting_size_small);
		      sizeMedium = (TextView) mPopView.findViewById(R.id.news_details_setting_size_medium);
		      sizeBig = (TextView) mPopView.findViewById(R.id.news_details_setting_size_big);	

		      AdapterImgUtil.changeImageView(this, imageView_iv, 50, 50);
		      AdapterImgUtil.changeImageView(this, day_iv, 50, 50);
		      AdapterImgUtil.changeImageView(this, night_iv, 50, 50);
		      //判断图片开关的标记为以下两种情况
		      imageView_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "imageView", 0);
		      if(imageView_y_n == 1){
		    	  imageView_tv.setText("无图模式");
		      }else{
		    	  imageView_tv.setText("有图模式");
		      } 

		      ts = PreferenceUtils.getPrefString(NewsDetail2Activity.this, "textSize", "");
		      // An empty or unrecognised label falls through to the last branch, so the big size
		      // is highlighted by default.
		      if(ts.equals("小号")){
		    	  sizeSmall.setTextColor(this.getResources().getColor(R.color.orange)); //小-橘色，中，大-灰色
		    	  sizeMedium.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
		    	  sizeBig.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
		      }else if(ts.equals("中号")){
		    	  sizeSmall.setTextColor(this.getResources().getColor(R.color.tv_bg_2)); //中-橘色，小，大-灰色
		    	  sizeMedium.setTextColor(this.getResources().getColor(R.color.orange));
		    	  sizeBig.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
		    	  }else{
		    	  sizeSmall.setTextColor(this.getResources().getColor(R.color.tv_bg_2)); //大-橘色，小，中-灰色
		    	  sizeMedium.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
		    	  sizeBig.setTextColor(this.getResources().getColor(R.color.orange));
		      }
		      // Toggles "imageView" between 0 and 1 and refetches so the page is rendered again.
		      // It then broadcasts "setting" and "setting2" so other screens can react.
		      imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						imageView_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "imageView", 0);
						if(imageView_y_n == 1){//当前无图模式，点击后转变为有图模式				
							PreferenceUtils.setPrefInt(NewsDetail2Activity.this, "imageView", 0);
							imageView_tv.setText("有图模式");
						}else{//当前有图模式，点击后转变为无图模式
							PreferenceUtils.setPrefInt(NewsDetail2Activity.this, "imageView", 1);
							imageView_tv.setText("无图模式");
						}
						getData();
				 		Intent intent = new Intent("setting");
						sendBroadcast(intent);			//发送广播，通知图片模式已改变
						Intent intent2 = new Intent("setting2");
						sendBroadcast(intent2);//发送广播，通知图片模式已改变

					}
				});
		      // Writes 1 to "dayNight" only when it was 0. A repeated tap writes nothing but still
		      // refetches and broadcasts.
		      day.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dayNight_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "dayNight",0);
						if(dayNight_y_n == 0){//当前夜间模式，点击后转变为普通模式
							PreferenceUtils.setPrefInt(NewsDetail2Activity.this, "dayNight", 1);
						}
						getData();
						Intent intent = new Intent("daynight");
						sendBroadcast(intent);	
						Intent intent2 = new Intent("daynight2");
						sendBroadcast(intent2);

					}
				});
		      // Writes 0 to "dayNight" only when it was 1; like the day button, it refetches and
		      // broadcasts in every case.
		      night.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dayNight_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "dayNight",0);
						if(dayNight_y_n == 1){//点击后转变为夜间模式
							PreferenceUtils.setPrefInt(NewsDetail2Activity.this, "dayNight", 0);
						}
						getData();
						Intent intent = new Intent("daynight");
						sendBroadcast(intent);								
						//发送广播，通知白天黑夜模式已改变
						Intent intent2 = new Intent("daynight2");
						sendBroadcast(intent2);

					}
				});
		      // Each size button stores its number under "size" and its label under "textSize",
		      // refetches, and broadcasts "setting". It recolours the three labels itself because
		      // the popup stays open.
		      sizeSmall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						newSize = 15;
						ts = "小号";
						PreferenceUtils.setPrefInt(NewsDetail2Activity.this, "size", newSize);
						PreferenceUtils.setPrefString(NewsDetail2Activity.this, "textSize", ts);
						getData();
				 		Intent intent = new Intent("setting");
						sendBroadcast(intent);
				 		sizeSmall.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.orange));
				 		sizeMedium.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.tv_bg_2));
				 		sizeBig.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.tv_bg_2));
					}
				});
		      sizeMedium.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						newSize = 20;
						ts = "中号";
						PreferenceUtils.setPrefInt(NewsDetail2Activity.this, "size", newSize);
						PreferenceUtils.setPrefString(NewsDetail2Activity.this, "textSize", ts);
						getData();
						Intent intent = new Intent("setting");
						sendBroadcast(intent);
						sizeSmall.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.tv_bg_2));
				 		sizeMedium.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.orange));
				 		sizeBig.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.tv_bg_2));
					}
				});
		      sizeBig.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						newSize = 25;
						ts = "大号";
						PreferenceUtils.setPrefInt(NewsDetail2Activity.this, "size", newSize);
						PreferenceUtils.setPrefString(NewsDetail2Activity.this, "textSize", ts);
						getData();
						Intent intent = new Intent("setting");
						sendBroadcast(intent);
						sizeSmall.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.tv_bg_2));
				 		sizeMedium.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.tv_bg_2));
				 		sizeBig.setTextColor(NewsDetail2Activity.this.getResources().getColor(R.color.orange));
					}
				});
			
		}
	
		/**
		 * 获取网络数据，并传递到adapter中
		 */
		String newsDetail;
		/**
		 * Raw JSON fragments kept from the last fetch. newsDetail also serves as the success test
		 * in setAdapterForThis.
		 */
		String comments;
		String statistic;

		/**
		 * setAdapterForThis runs off the UI thread and may show a Toast. Toast needs a Looper on
		 * its thread, hence prepare() and loop() here; the loop runs what is queued and returns.
		 */
		public void getData() {
			new Thread(new Runnable() {
				@Override
				public void run() {
		        	Looper.prepare();
		        	setAdapterForThis();
		        	Looper.myLooper().quitSafely();
		        	Looper.loop();
				}
			}).start();
		}
		WebView webView;
		private Thread thread;
		/**
		 * Created with the activity, so it runs on the main looper. Message 0 from
		 * setAdapterForThis triggers initData here.
		 */
		Handler handler = new Handler()
		{
		    @Override
		    //处理消息
		    public void handleMessage(Message msg)
		    {
		    	
		        switch (msg.what)
		        {
		        //显示新闻详情
		        case 0:
		        	initData();
		        break;
		        }
		        super.handleMessage(msg);

		    }

		};
		
		/**
		 * Posted with zero delay so the toggle runs after the current click has shown the popup.
		 * toggleSoftInput shows the keyboard when it is hidden.
		 */
		private void popupInputMethodWindow() {
			 handler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
			 InputMethodManager imm = (InputMethodManager) comment_content.getContext()
			 .getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.toggleSoftInput(0,
			 InputMethodManager.HIDE_NOT_ALWAYS);
			 }
			 }, 0);
			 }
		/**
		 * Builds the full-screen share popup; the GridView items come from ShareUIAdapter.
		 */
		public void initPopupwindows() {
		      mPopView = LayoutInflater.from(this).inflate(R.layout.layout_news_details_share, null);
			  mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);

			  //获取新闻分享的GridView
			  news_share = (GridView) mPopView.findViewById(R.id.news_detail_share_memu);	
			  //绑定适配器
			  ShareUIAdapter adapter = new ShareUIAdapter(NewsDetail2Activity.this);
			  news_share.setAdapter(adapter);	
			  //绑定点击事件监听器
			  news_share.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// Positions 0 to 6 must match the order of items in ShareUIAdapter. Position 6 copies
					// the link and closes this screen.
					switch(position){
					// Each target calls a ThirdShareUtil helper with the item's name, and most
					// also pass its cover. It then closes the popup through showShareSuccess; when
					// judgeHasApp returns false, a toast names the missing client instead.
					case 0:
						if(judgeHasApp("com.sina.weibo")){
							ThirdShareUtil.shareSina(NewsDetail2Activity.this,n.getName(),"http://www.baidu.com");
							showShareSuccess();
						}else{
							Toast.makeText(NewsDetail2Activity.this, "请先安装新浪微博客户端", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						if(judgeHasApp("com.tencent.WBlog")){
							ThirdShareUtil.shareTCWeiBo(NewsDetail2Activity.this,n.getName(),"http://www.baidu.com",n.getCover());
							showShareSuccess();
						}else{
							Toast.makeText(NewsDetail2Activity.this, "请先安装腾讯微博客户端", Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						if(judgeHasApp("com.tencent.mm")){
							ThirdShareUtil.shareWXMonments(NewsDetail2Activity.this,n.getName(),"http://www.baidu.com",n.getCover());
							showShareSuccess();
						}else{
							Toast.makeText(NewsDetail2Activity.this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
						}
						break;
					case 3:
						if(judgeHasApp("com.tencent.mm")){
							ThirdShareUtil.shareWXFriend(NewsDetail2Activity.this,n.getName(),n.getCover());
							showShareSuccess();
						}else{
							Toast.makeText(NewsDetail2Activity.this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
						}
						break;
					case 4:
						if(judgeHasApp("com.tencent.mobileqq")){
							ThirdShareUtil.shareQQFriend(NewsDetail2Activity.this,n.getName(),"http://www.baidu.com",n.getCover());
							showShareSuccess();
						}else{
							Toast.makeText(NewsDetail2Activity.this, "请先安装腾讯qq客户端", Toast.LENGTH_SHORT).show();
						}
						break;
					case 5:
						if(judgeHasApp("com.qzone")){
							ThirdShareUtil.shareQQZone(NewsDetail2Activity.this,n.getName(),"http://www.baidu.com",n.getCover());
							showShareSuccess();
						}else{
							Toast.makeText(NewsDetail2Activity.this, "请先安装qq空间客户端", Toast.LENGTH_SHORT).show();
						}
						break;
					case 6:
						ThirdShareUtil.shareCopy(NewsDetail2Activity.this,"http://www.baidu.com");
						NewsDetail2Activity.this.finish();
						break;
					}
				}
			});
			  //分享页取消按钮
			  share_cancel = (ImageView) mPopView.findViewById(R.id.share_cancel);
			  share_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		}	
		
		private boolean judgeHasApp(String packagename){
			return true;
		}
		
		private void showShareSuccess(){
			mPopupWindow.dismiss();
		}
		/**
		 * Measures the view with unspecified width and height, so the result is the height it asks
		 * for when unconstrained, not its laid-out height.
		 */
		public static int getHeight(View view) {
			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			return view.getMeasuredHeight();
		}
		
		/**
		 * Runs on getData's worker thread. It posts a getNewsDetail request, parses the "result"
		 * string as an object, and reads "news", "commentList" and "statisticMap" into fields with
		 * Gson. A JSONException stops the remaining reads and leaves the later fields as they
		 * were.
		 */
		private void setAdapterForThis(){
			String path;
			path = "{\"newsId\":"+ n.getId() +",\"o\":\"getNewsDetail\",\"pageNum\":1,\"r\":\"news\",\"v\":\"1.0\"}";
			Gson gson = new Gson();		
			String value = WebUtil.postSendCookie(path,this);
			String token;
			try {
				token = new JSONObject(value).getString("result");
				JSONObject detail = new JSONObject(token);
				newsDetail = detail.getString("news");
				Log.i("test","新闻内容="+ newsDetail );
				news = gson.fromJson(newsDetail,t_news);
				comments = detail.getString("commentList");
				Log.i("test","评论内容="+ comments );
				commentsList = gson.fromJson(comments,t_comments);
				statistic = detail.getString("statisticMap");
				Log.i("test","新闻点赞内容="+ statistic );
				statisticMap = gson.fromJson(statistic,t_statisticMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Success is judged only by newsDetail being non-empty. The toast here depends on the
			// Looper prepared in getData.
			if(newsDetail == null || newsDetail.length() == 0){
				Toast.makeText(this, "服务器连接失败", Toast.LENGTH_LONG).show();
			}else{
				// Views may only be touched on the UI thread, so rendering is handed to handler
				// rather than called here.
				handler.obtainMessage(0).sendToTarget();
			}
		}
		/**
		 * Runs on the main thread after a fetch or from onRestart. Colours the views for day (1)
		 * or night (any other value), adds a FONT colour after each bare <p> tag, and sets the
		 * text sizes. It then loads the HTML with the cover URL as the base, so relative URLs in
		 * the content resolve against it.
		 */
		protected void initData() {
			progressBar.setVisibility(View.GONE);
			String html = news.getContent();
			Log.i("test","转换后的HTML=" + html);
			dayNight_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "dayNight", 0);
			if(dayNight_y_n == 1){ //白天模式
				 newsDetailsBg.setBackgroundColor(this.getResources().getColor(R.color.news_details_bg));
				 title.setTextColor(this.getResources().getColor(R.color.night));
				 author.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
				 date.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
				 webView.setBackgroundColor(this.getResources().getColor(R.color.news_details_bg));
				 praiseSum.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
				 commentsHot.setTextColor(this.getResources().getColor(R.color.tv_bg_2));
				 // Only literal "<p>" tags are matched, so paragraphs that carry attributes get no
				 // FONT colour.
				 if(!(html==null) && !html.equals("")){
					 if(html.length()>0){
						 html =html.replace("<p>", "<p><FONT color=#000000>" );
					 }
					 }
			}else{
				 newsDetailsBg.setBackgroundColor(this.getResources().getColor(R.color.night));
				 title.setTextColor(this.getResources().getColor(R.color.tv_bg_3));
				 author.setTextColor(this.getResources().getColor(R.color.tv_bg_3));
				 date.setTextColor(this.getResources().getColor(R.color.tv_bg_3));
				 webView.setBackgroundColor(this.getResources().getColor(R.color.night));
				 praiseSum.setTextColor(this.getResources().getColor(R.color.tv_bg_3));
				 commentsHot.setTextColor(this.getResources().getColor(R.color.tv_bg_3));
				 if(!(html==null) && !html.equals("")){
					 if(html.length()>0){
						 html =html.replace("<p>", "<p><FONT color=#909090>" );
					 }
					 }
			}
			// Example: size 20 with a text rate of 1 gives a title of 25 and a default web font of
			// 20. Before any size is chosen the preference is 0, which gives a title of 5 times
			// the rate and a web font of 0.
			size = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "size", 0);
			title.setTextSize((size+5)*AdapterImgUtil.getTextRate(this));
			settings.setDefaultFontSize(Math.round(size*AdapterImgUtil.getTextRate(this)));
		    title.setText(news.getName());
		    author.setText(news.getAuthor());
		    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // created is taken as milliseconds since the epoch and shown in the device's time
            // zone.
            Date d = new Date(Long.valueOf(news.getCreated()));
            date.setText(formater.format(d));
            line.setVisibility(View.VISIBLE);
            settings.setDefaultTextEncodingName("utf-8");  //设置默认的文字编码
            settings.setJavaScriptEnabled(false);   //不启用js         
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);        
            webView.setWebChromeClient(new MyWebChromeClient());  
            //加载Html页面
			imageView_y_n = PreferenceUtils.getPrefInt(NewsDetail2Activity.this, "imageView", 0);
			// With imageView at 1 the WebView loads images automatically, and with 0 it does not.
			// The same HTML is loaded in both cases.
			if(imageView_y_n == 1){							
				settings.setLoadsImagesAutomatically(true);
				webView.loadDataWithBaseURL(news.getCover(), html, "text/html","utf-8", null);
			}else{							
				settings.setLoadsImagesAutomatically(false);
				webView.loadDataWithBaseURL(news.getCover(), html, "text/html","utf-8",  null);
			}	
			// statisticMap must have been parsed by now. initPraise then checks the like state and
			// installs the click listener.
			praiseSum.setText(statisticMap.getZan()+"人点赞");
		    praiseSum.setVisibility(View.VISIBLE);	//点赞总数
		    initPraise();	//点赞图标的状态及事件
		    line_bottom.setVisibility(View.VISIBLE);//内容下面的线
		    // The adapter gets copies built with the Comments constructor, not the parsed objects.
		    // With no comments, the list keeps its previous adapter and the hot-comments link
		    // keeps its earlier visibility.
		    if(commentsList != null && commentsList.size() > 0){	
		    	commentsHot.setVisibility(View.VISIBLE);//查看热门评论
		    	List<Comments> list = new ArrayList<Comments>();
		    	for(Comments c : commentsList){
		    		list.add(new Comments(c.getId(),c.getContent(),c.getCreated(),c.getNews(),c.getUser(),c.getZanCount(),c.getNozanCount(),c.getZaned()));
		    	}
		    	newsCommentsAdapter = new NewsCommentsAdapter(NewsDetail2Activity.this,list);
		    	newsCommentsList.setAdapter(newsCommentsAdapter); //显示新闻评论
		    }

		}
		
		/**
		 * The finally block shows the button and installs the listener even when the request or
		 * the parse fails, with hasZanNews left false.
		 */
		private void initPraise() {
			hasZanNews =false;
			// The check is posted off the main thread; the icon and listener are set back on it.
			new Thread() {
				@Override
				public void run() {
			String path;
			// The body uses single-quoted JSON. The reply's "result" is read as a boolean only
			// when "msg" is "success".
			path = "{'newsId':"+ n.getId() +",'o':'exists','r':'newsstatistic','type':'zan','v':'1.0'}";
			String value = WebUtil.postSendCookie(path,NewsDetail2Activity.this);	
			JSONObject obj;
			try {
				obj = new JSONObject(value);
				String msg = obj.getString("msg");
				if("success".equals(msg)){
					hasZanNews = obj.getBoolean("result");
					Log.i("cnlog","hasZanNews" + hasZanNews);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				if(hasZanNews){
					praise.setImageDrawable(getResources().getDrawable(R.drawable.praise_select));
					initPraiseEvent();
				}else{
					initPraiseEvent();
				}
				praise.setVisibility(View.VISIBLE);
					}
				});
			}
				}
			}.start();
		}

		/**
		 * Sends zan or nozan depending on hasZanNews. On success it adjusts the shown count by one
		 * locally, without refetching: 12 likes becomes 13 after a like, or 11 after an unlike.
		 */
		private void initPraiseEvent() {
			praise.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A logged-out tap leaves this screen for the login screen instead of sending
					// a request.
					String isLogin = ShareUtil.getUserInfo(NewsDetail2Activity.this, "is_login", "0");
					if("0".equals(isLogin)){
						toLoginActivity();
					}else{						
						final String path;
						if(hasZanNews){
							path = "{'newsId':"+ n.getId() +",'operate':'zanOrNozanNews','resourceItem':'newsstatistic','type':'nozan','user':{'id':"+NewsMainActivity.user.getId() +"},'version':'1.0'}";
						}else{
							path = "{'newsId':"+ n.getId() +",'operate':'zanOrNozanNews','resourceItem':'newsstatistic','type':'zan','user':{'id':"+NewsMainActivity.user.getId() +"},'version':'1.0'}";
						}
						new Thread() {	// 网络请求在子线程，结果回到主线程
							@Override
							public void run() {
						String value = WebUtil.postSendCookie(path,NewsDetail2Activity.this);
						JSONObject result;
						String token = "";
						try {
							result = new JSONObject(value);
							Log.i("test","点赞返回结果="+ result);
							token = result.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						final String tok = token;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
						if(tok.equals("success")){
							Log.i("cnlog","hasZanNews" + hasZanNews);
							if(!hasZanNews){ //该新闻尚未点过赞
								praiseSum.setText(statisticMap.getZan()+1 +"人点赞");
								statisticMap.setZan(statisticMap.getZan()+1);
								praise.setImageDrawable(getResources().getDrawable(R.drawable.praise_select));
								hasZanNews = true;
								showToast("点赞成功！");
							}else{
								praiseSum.setText(statisticMap.getZan()-1 +"人点赞");
								statisticMap.setZan(statisticMap.getZan()-1);
		        	    		praise.setImageDrawable(getResources().getDrawable(R.drawable.praise));
		        	    		hasZanNews = false;
		        	    		showToast("取消赞成功！");
							}
							Log.i("cnlog","hasZanNews" + hasZanNews);
							// TIME_OUT makes m_Handler cancel the shared toast.
							final Message delayMsg = m_Handler.obtainMessage(TIME_OUT);
							m_Handler.sendMessageDelayed(delayMsg, 0);
						}else{
							Toast.makeText(NewsDetail2Activity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
						}
							}
						});
							}
						}.start();
					}
				}
			});
		}


		@Override
		protected void onRestart() {
			super.onRestart();
			// Re-renders from the last fetched news so that preference changes made on other
			// screens take effect; until a fetch has finished there is nothing to re-render.
			if(news != null) initData();
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			// Sets the slide-in-left and slide-out-right animations for the closing transition.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		/**
		 * Empty pull-to-refresh callbacks required by the implemented listener interfaces.
		 */
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
		}

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
		}
		//显示信息
		public void showToast(String text) {
			if(mToast == null){
				mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			}else{
				mToast.setText(text);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
		//取消信息
		public void cancelToast() {
			if(mToast!=null){
				mToast.cancel();
			}
		}
		//handler信息处理
		private Handler m_Handler = new Handler(){ 
	        @Override
	        public void handleMessage(Message msg) {
	            switch(msg.what){
	            case TIME_OUT:
	            	cancelToast();
	                break;
	            }
	        }           
	    };
	//载入进度
	private class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress != 100) {
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
