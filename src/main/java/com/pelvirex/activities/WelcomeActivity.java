/*
 * Starts the app by reading a stored login flag: a logged-in user goes straight to the news list,
 * and anyone else sees a welcome screen with a login button and a skip button. The automatic path
 * and the skip button run the same chain. First toNewsListActivity resets display preferences and
 * shows the progress dialog, then initData fetches the news categories on a worker thread. Only a
 * fetch that returns at least one category saves them to preferences and starts NewsMainActivity;
 * otherwise a toast appears and the user stays here. A browser User-Agent string is cached before
 * either path runs.
 */
package com.pelvirex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvirex.bean.NewsCategory;
import com.pelvirex.utils.AdapterImgUtil;
import com.pelvirex.utils.AppApplication;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.JudgeInternet;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.view.MyProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *功能：欢迎界面，提供登录和免登录跳转
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

    private Button btn_tologin, btn_tonews;//点击到登录界面和新闻列表界面的按钮
    /**
     * Created in onCreate before the login check, so toNewsListActivity can show it even on the
     * logged-in path, where no layout is ever set.
     */
    private ProgressDialog progress;
    /**
     * Written only by the worker thread in initData and read only there.
     */
    private List<NewsCategory> newsCategoryList = null;
    private AppApplication mApplication;
    private String[] newsCategoryName = new String[5];
    private ImageView iv_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        // Runs ahead of the branch so the cached User-Agent is prepared on both the logged-in and
        // the welcome path.
        initUserAgent();  //获取到UserAgent信息
        progress = new MyProgressDialog(this);
        //判断是否已登录
        if (judgeIsLogin()) {
            //是则直接跳转到新闻列表界面
            mApplication = (AppApplication) getApplication();
            // No setContentView happens on this path, so only the progress dialog is visible until
            // initData either starts NewsMainActivity or shows its failure toast.
            toNewsListActivity();
        } else {
            //否则显示欢迎界面，提供登录或直接免登录跳转
            JudgeInternet.isNetActive(WelcomeActivity.this, 3);//判断网络
            // Android requires requestWindowFeature before setContentView and throws if content
            // has already been added, so these two lines must keep this order.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_welcome);
            mApplication = (AppApplication) getApplication();
            initView();
            initEvent();
        }
    }
    
    private void initUserAgent(){
            String useragent = ShareUtil.getUserInfo(WelcomeActivity.this, "User-Agent", "");
            // The value is computed only when nothing is stored under User-Agent yet; later
            // launches reuse the saved string without building a WebView.
            if(useragent.equals("")){
                    // A throwaway WebView supplies the platform default User-Agent, and the fixed
                    // suffix is appended before it is saved.
                    WebView webview = new WebView(WelcomeActivity.this);  
                    webview.layout(0, 0, 0, 0);  
                    WebSettings settings = webview.getSettings();  
                    String userAgent = settings.getUserAgentString(); 
                    ShareUtil.saveUserInfo(WelcomeActivity.this, "User-Agent", userAgent+" pgywxy-app-v1-test/product");
            }
    }

    /**
     * 函数名：initView
     * 功能：绑定控件，设置图片大小
     */
    private void initView() {
        btn_tologin = (Button) findViewById(R.id.btn_welcome_tologin);
        btn_tonews = (Button) findViewById(R.id.btn_welcome_tonews);
        iv_logo = (ImageView) findViewById(R.id.iv_welcome);
        AdapterImgUtil.changeButtonImage(this, iv_logo, 400, 382);
    }

    /**
     * 函数名：initEvent
     * 功能：设置按钮的点击监听
     */
    private void initEvent() {
        btn_tologin.setOnClickListener(this);
        btn_tonews.setOnClickListener(this);
    }

    /*
     * 函数名：onClick
     * 功能：实现按钮的点击监听，跳转到相应的activity
     *   @see android.view.View
     */
    @Override
    public void onClick(View v) {
        // Both buttons end this screen: the login button finishes it at once, while the news
        // button finishes it from initData after a successful fetch.
        switch (v.getId()) {
            case R.id.btn_welcome_tologin:
                toLoginActivity();
                break;
            case R.id.btn_welcome_tonews:
                toNewsListActivity();
                break;
        }
    }

    /**
     * 函数名：initData
     * 功能：holding提示框，后台获取新闻类
     */
    @SuppressWarnings("deprecation")
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Prepares a message queue on this worker thread so the Toast in the failure
                // branch can be created off the main thread.
                Looper.prepare();
                Type t = new TypeToken<List<NewsCategory>>() {
                }.getType();
                String path = "{\"operate\":\"getAllCategory\",\"resourceItem\":\"news\",\"version\":\"1.0\"}";
                String value = Constants.getList(WelcomeActivity.this, path, "newsCategory", t, 0);
                Gson gson = new Gson();
                String token = "";
                try {
                    token = new JSONObject(value).getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply must be JSON with a result field holding the category array; if it is
                // not, token stays empty, Gson returns null and the failure branch runs.
                newsCategoryList = gson.fromJson(token, t);
                String newsCategoryPref = "";
                //如果新闻类别没数据，弹出错误提示，不跳转；否则提取类别name和id，用逗号分隔，用分号作为整体分隔符
                if (newsCategoryList == null || newsCategoryList.size() == 0) {
                    Toast.makeText(WelcomeActivity.this, "服务器连接失败", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < newsCategoryList.size(); i++) {
                        Log.i("test", "新闻类别=" + newsCategoryList.get(i).getName());
                        // Builds name,id pairs each ended by a semicolon; categories A with id 3
                        // and B with id 7 give "A,3;B,7;", trailing semicolon included.
                        newsCategoryPref += newsCategoryList.get(i).getName() + "," + newsCategoryList.get(i).getId() + ";";
                    }
                    Log.i("test", "新闻类别22=" + newsCategoryPref);
                    PreferenceUtils.setPrefString(WelcomeActivity.this, "newsCategoryName", newsCategoryPref);
                    progress.dismiss();
                    Intent intent = new Intent(WelcomeActivity.this, NewsMainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                }
                // Runs the message loop prepared above so that queued messages, such as the
                // failure Toast, are processed on this thread.
                Looper.loop();
            }
        }).start();
    }

    /**
     * 函数名：judgeIsLogin
     * 功能：判断是否已经登录
     * 返回值：登录状态，boolean类型
     */
    private boolean judgeIsLogin() {
        //登录标记为1时表示已登录
        String is_login = ShareUtil.getUserInfo(WelcomeActivity.this, "is_login", "0");
        // Putting the constant first means a null stored value cannot throw; any value other than
        // "1", including the default "0", counts as logged out.
        return "1".equals(is_login);
    }

    /**
     * 函数名：toNewsListActivity
     * 功能：初始化文章字体大小、列表大小等参数，显示进度框，获取新闻类别列表
     */
    private void toNewsListActivity() {
        // These display preferences are overwritten with fixed defaults every time this method
        // runs, on both the automatic path and the button path.
        PreferenceUtils.setPrefInt(WelcomeActivity.this, "size", 15);
        PreferenceUtils.setPrefString(WelcomeActivity.this, "textSize", "小号");
        PreferenceUtils.setPrefInt(WelcomeActivity.this, "imageView", 1);
        PreferenceUtils.setPrefInt(WelcomeActivity.this, "dayNight", 1);
        PreferenceUtils.setPrefInt(WelcomeActivity.this, "manage", 1);
        PreferenceUtils.setPrefInt(WelcomeActivity.this, "wifiImg", 1);
        // The dialog is dismissed in the success branch of initData, just before the next activity
        // starts.
        progress.show();
        initData();
    }

    /**
     * 函数名：toLoginActivity
     * 功能：跳转登录界面
     */
    private void toLoginActivity() {
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }
}
