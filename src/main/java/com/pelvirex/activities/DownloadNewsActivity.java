/*
 * Displays one downloaded news item, passed in the "news" extra as a NewsDownload: its title,
 * source, formatted time and HTML body in a WebView. onCreate reads display preferences and binds
 * the views. initData then applies colors chosen by the "dayNight" preference, scales fonts by the
 * "size" preference and loads the body. onRestart calls initData again, so preference changes made
 * elsewhere show on return. A single Toast is reused across showToast calls, and m_Handler cancels
 * it on a TIME_OUT message.
 */
package com.pelvirex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirex.bean.NewsDownload;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.view.PullToRefreshView;
import com.pelvirex.view.TitleBarStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 详情页面
 */
@SuppressLint("JavascriptInterface")
public class DownloadNewsActivity extends Activity implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	public static final int SET_COMMENTSLIST = 0;
	private RelativeLayout newsDetailsBg, newsDetailWeb;
	private TextView title, author, date;// 标题，作者，时间
	WebView webView;// 新闻详情部分
	private WebSettings settings;
	private View line, line_bottom;// 线
	private int size;// 设置字体大小
	private int imageView_y_n;// 设置图片显示与否的值
	private Toast mToast;// 显示Toast

	/**
	 * The message value m_Handler reacts to by cancelling the current Toast.
	 */
	public static final int TIME_OUT = 1;
	private int newSize;

	/** 字体大小 */
	private String ts;// 设置新闻字体大小
	private int dayNight_y_n;// 模式（日夜与否）
	private NewsDownload news;

	private ProgressBar progressBar;

	String comments;
	String newsDetail;

	String statistic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news_download);
		TitleBarStyle.setStyleWithBack(DownloadNewsActivity.this,
				R.drawable.title_back, "详细内容", null);
		ts = PreferenceUtils.getPrefString(this, "textSize", "");// 从SharedPreferences获取字体大小
		imageView_y_n = PreferenceUtils.getPrefInt(this, "imageView", 0);// 是否显示图片
		dayNight_y_n = PreferenceUtils.getPrefInt(this, "dayNight", 0);// 日夜模式
		// initData dereferences news without a null check, so the starting Intent must carry a
		// NewsDownload under "news".
		news = (NewsDownload) getIntent().getSerializableExtra("news");

		initView();
		initData();

	}

	private void initView() {
		newsDetailsBg = (RelativeLayout) findViewById(R.id.news_download_bg);
		newsDetailWeb = (RelativeLayout) findViewById(R.id.news_download_web);
		title = (TextView) findViewById(R.id.news_download_title);
		author = (TextView) findViewById(R.id.news_download_author);
		date = (TextView) findViewById(R.id.news_download_date);
		webView = (WebView) findViewById(R.id.wb_download_details);
		settings = webView.getSettings();
		line = findViewById(R.id.news_download_line);
		line_bottom = findViewById(R.id.news_download_line_bottom);

		progressBar = (ProgressBar) findViewById(R.id.ss_download_htmlprogessbar);
		progressBar.setVisibility(View.VISIBLE);

	}

	protected void initData() {
		// initData runs right after initView, so the bar shown there is hidden again before the
		// page loads. The chrome client still updates its progress value.
		progressBar.setVisibility(View.GONE);
		String html = news.getContent();// 新闻正文HTML
		// Read again here instead of reusing the field set in onCreate, so a value changed before
		// onRestart takes effect.
		dayNight_y_n = PreferenceUtils.getPrefInt(this, "dayNight", 0);
		// Value 1 selects the news_details_bg background with a night-colored title. Any other
		// value, including the default 0, selects the night background with tv_bg_3 text.
		if (dayNight_y_n == 1) {
			newsDetailsBg
					.setBackgroundColor(getResources()
							.getColor(R.color.news_details_bg));
			title.setTextColor(getResources().getColor(R.color.night));
			author.setTextColor(getResources().getColor(R.color.tv_bg_2));
			date.setTextColor(getResources().getColor(R.color.tv_bg_2));
			webView.setBackgroundColor(getResources().getColor(
					R.color.news_details_bg));
			if (html != null && !html.equals("") && html.length() > 0) {
				// Only exact lowercase "<p>" tags are rewritten, each gaining an opening FONT tag
				// that sets the paragraph color. For example, "<p>Hi</p>" becomes "<p><FONT
				// color=#000000>Hi</p>".
				html = html.replace("<p>", "<p><FONT color=#000000>");
			}
		} else {
			newsDetailsBg.setBackgroundColor(getResources().getColor(
					R.color.night));
			title.setTextColor(getResources().getColor(R.color.tv_bg_3));
			author.setTextColor(getResources().getColor(R.color.tv_bg_3));
			date.setTextColor(getResources().getColor(R.color.tv_bg_3));
			webView.setBackgroundColor(getResources().getColor(R.color.night));
			if (html != null && !html.equals("") && html.length() > 0) {
				html = html.replace("<p>", "<p><FONT color=#909090>");
			}
		}
		// Defaults to 0 if unset. With size 15 and a text rate of 1.0, the title gets (15+5)*1.0 =
		// 20 and the WebView default font rounds to 15.
		size = PreferenceUtils.getPrefInt(this, "size", 0);
		title.setTextSize((size + 5)
				* AdapterImgUtil.getTextRate(DownloadNewsActivity.this));// 设置字体的大小
		settings.setDefaultFontSize(Math.round(size *
				AdapterImgUtil.getTextRate(DownloadNewsActivity.this)));
		title.setText(news.getTitle());
		author.setText(news.getSource());
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// news.getTime() is read as epoch milliseconds and shown in the device's local time as
		// yyyy-MM-dd HH:mm.
		Date d = new Date(Long.valueOf(news.getTime()));
		date.setText(formater.format(d));
		line.setVisibility(View.VISIBLE);
		settings.setDefaultTextEncodingName("utf-8");// 设置文本的编码
		settings.setJavaScriptEnabled(true);// 设置是否支持JavaScript脚本的执行
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebChromeClient(new MyWebChromeClient());
		// The cover URL serves as the base URL, so relative links and images in the body resolve
		// against it; the history URL is null.
		webView.loadDataWithBaseURL(news.getCover(), html, "text/html", "utf-8",
				null);
		line_bottom.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the closing screen slides out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	/**
	 * Reuses one Toast, so rapid calls replace its text instead of queueing new Toasts.
	 */
	public void showToast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(str);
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
	 * Created while the activity is constructed, so it is bound to the main thread's Looper.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case TIME_OUT:
				cancelToast();
				break;
			}
		}
	};

	/**
	 * 自定义的{@link WebChromeClient}
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 is skipped, so the bar keeps the last value below 100 once loading
			// completes.
			if (newProgress != 100) {
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

}
