/*
 * Receives WeChat SDK callbacks and turns a successful authorization into an app login. The SDK
 * delivers the result to onResp, whose success case passes the auth code to editWXShared. On a
 * worker thread, that method exchanges the code for an access token and openid, fetches the user
 * profile, stores each field through ShareUtil, and posts a third-party login body built by
 * handleThirdLoginParam. A success reply sets the is_login flag that WelcomeActivity checks, then
 * initData fetches news categories on another thread and toNewsListActivity opens the news list.
 * The network steps run off the main thread, so toasts there go through runOnUiThread or a
 * prepared Looper.
 */
package com.pelvirex.activities.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelvirex.activities.NewsMainActivity;
import com.pelvirex.activities.R;
import com.pelvirex.bean.NewsCategory;
import com.pelvirex.utils.AppApplication;
import com.pelvirex.utils.CloseMe;
import com.pelvirex.utils.Constants;
import com.pelvirex.utils.MD5Utils;
import com.pelvirex.utils.PreferenceUtils;
import com.pelvirex.utils.ShareUtil;
import com.pelvirex.utils.WebUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *功能：微信登录界面，获取code，发起登录请求
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    /**
     * Created and registered in onCreate; onNewIntent reuses it, so it must exist before any later
     * intent is dispatched.
     */
    private IWXAPI api;
    private ProgressDialog progress;
    private List<NewsCategory> newsCategoryList = null;
    private String[] newsCategoryName = new String[5];
    private AppApplication mApplication;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        mApplication = (AppApplication) getApplication();
        progress = new ProgressDialog(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // handleIntent parses the launching intent and, when it carries a WeChat message, calls
        // back onReq or onResp on this object.
        api.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, and the SDK re-dispatches it here,
        // so a reused instance still receives the new result.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    /**
     * Incoming WeChat requests are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消授权", Toast.LENGTH_LONG).show();
                break;
            // Only the success case reads the response as SendAuth.Resp to get the one-time
            // authorization code; the denied and cancel cases just show a toast.
            case BaseResp.ErrCode.ERR_OK:
                Log.i("cnlog", "WXEntryActivity onResp");
                editWXShared(((SendAuth.Resp) resp).code);
                break;
            default:
                Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 函数名：editWXShared
     * 功能：通过微信code获取用户信息，保存并发起第三方登录
     */
    private void editWXShared(final String wx_code) {
        // 请求在子线程中发送
        new Thread() {
            // Both WebUtil.get requests and the login post run on this worker thread, never on the
            // main thread.
            public void run() {
        String wx_access_token;
        String wx_expires_in;
        String wx_refresh_token;
        String wx_openid;
        String wx_name;
        String wx_gender;
        String wx_city;
        String wx_head;
        String wx_id;
        String token_json;
        String userinfo_json;
        // Step one exchanges the code received in onResp for the token JSON.
        token_json = WebUtil.get(handleGetTokenUrl(wx_code));
        // A missing key or a reply that is not JSON throws into the catch below, which only prints
        // the trace: nothing is saved, and no login or toast follows.
        try {
            //获取access_token等信息
            JSONObject token_json_obj = new JSONObject(token_json);
            wx_access_token = token_json_obj.getString("access_token");
            wx_expires_in = token_json_obj.getString("expires_in");
            wx_refresh_token = token_json_obj.getString("refresh_token");
            wx_openid = token_json_obj.getString("openid");
            //通过access_token等信息获取unionid等信息
            userinfo_json = WebUtil.get(handleGetUserinfoUrl(wx_access_token, wx_openid));
            JSONObject userinfo_json_obj = new JSONObject(userinfo_json);
            wx_name = userinfo_json_obj.getString("nickname");
            // Only "1" maps to male; any other value, such as "2" or "0", is stored as female.
            if (userinfo_json_obj.getString("sex").equals("1")) {
                wx_gender = "male";
            } else {
                wx_gender = "female";
            }
            wx_city = userinfo_json_obj.getString("city");
            wx_head = userinfo_json_obj.getString("headimgurl").replaceAll("\\\\", "");
            // unionid becomes the thirdId of the login request, and its MD5 hash becomes the
            // ciphertext.
            wx_id = userinfo_json_obj.getString("unionid");

            //存入sharepreferences
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_code", wx_code);
            // All profile fields are saved before the login post, so they stay stored even if that
            // post fails; the city goes under the key wx_location.
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_access_token", wx_access_token);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_expires_in", wx_expires_in);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_refresh_token", wx_refresh_token);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_openid", wx_openid);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_name", wx_name);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_gender", wx_gender);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_location", wx_city);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_head", wx_head);
            ShareUtil.saveUserInfo(WXEntryActivity.this, "wx_id", wx_id);

            //发起第三方登录请求
            String md5 = MD5Utils.getMD5(wx_id);
            // The platform name "weixin" passed here is also saved as login_method when the login
            // succeeds.
            handleThirdLogin(wx_id, wx_name, "weixin", wx_city, wx_gender, md5);

        } catch (Exception e) {
            e.printStackTrace();
        }
            }
        }.start();
    }

    /**
     * 函数名：handleGetTokenUrl
     * 功能：拼接url，获取access_token
     * 参数：code：微信参数
     * 返回：获取access_token的url
     */
    public String handleGetTokenUrl(String code) {
        // The URL targets the host in R.string.ipAddress and appends the code as given; a code abc
        // yields ...&code=abc&grant_type=authorization_code.
        return getString(R.string.ipAddress) + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" +
                code + "&grant_type=authorization_code";
    }

    /**
     * 函数名：handleGetUserinfoUrl
     * 功能：拼接url，获取unionid
     * 参数：token：access_token，openid：网页授权用户唯一标识
     * 返回：获取userinfo的url
     */
    public String handleGetUserinfoUrl(String token, String openid) {
        // Uses the same base host as the token URL, with the token and openid taken from the
        // step-one reply.
        return getString(R.string.ipAddress) + "/sns/userinfo?access_token=" +
                token + "&openid=" + openid + "&language=zh_CN";
    }

    /**
     * 函数名：handleThirdLogin
     * 功能：发起登录请求，发送拼接好的微信参数
     * 参数：thirdId：unionid，name：用户昵称，type：平台名称(微信),address：地址，gender：性别，
     * ciphertext：密文(unionid的MD5)
     */
    public void handleThirdLogin(String thirdId, String name, String type, String address, String gender, String ciphertext) {
        // This runs on the caller's thread, which is the worker thread from editWXShared, so the
        // failure toast below is posted to the UI thread.
        String jsonresult = WebUtil.postSaveCookie(handleThirdLoginParam(thirdId, name, type, address, gender, ciphertext), WXEntryActivity.this);
        try {
            //如果发送成功，跳转，否则弹出提示
            JSONObject jsonobjLoginResult = new JSONObject(jsonresult);
            // Only an exact msg of "success" logs the user in; a reply without msg throws, and the
            // exception is only printed.
            String loginResult = jsonobjLoginResult.getString("msg");
            if (loginResult.equals("success")) {
                // WelcomeActivity.judgeIsLogin checks this "1" on later launches to skip the
                // welcome screen.
                ShareUtil.saveUserInfo(WXEntryActivity.this, "is_login", "1");
                ShareUtil.saveUserInfo(WXEntryActivity.this, "login_method", type);
                initData();
            } else runOnUiThread(new Runnable() {
                @Override
                public void run() {
                Toast.makeText(WXEntryActivity.this, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数名：handleThirdLoginParam
     * 功能：拼接第三方登录请求参数
     * 参数：同handleThirdLogin
     * 返回：拼接好的第三方登录参数
     */
    public String handleThirdLoginParam(String thirdId, String name, String type, String address, String gender, String ciphertext) {
        // Builds a single-quoted, JSON-style body and passes each value through escape, so a name
        // such as O'Neil is sent as O\'Neil and does not close the string early.
        return "{'operate':'thirdpartLogin','resourceItem':'user','user':{'thirdId':'" + escape(thirdId) + "','name':'" +
                escape(name) + "','type':'" + escape(type) + "','address':'" + escape(address) + "','gender':'" +
                escape(gender) + "'},'version':'1.0','ciphertext':'" + escape(ciphertext) + "'}";
    }

    // 转义反斜杠和单引号，避免参数值破坏拼接的请求参数
    private static String escape(String value) {
        // Backslashes must be doubled before quotes are escaped; in the other order, a'b would
        // become a\'b and then a\\'b, and the quote would no longer be escaped. A null value stays
        // null, which string concatenation writes into the body as the text null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 函数名：initData
     * 功能：holding提示框，后台获取新闻类别信息
     */
    @SuppressWarnings("deprecation")
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a message queue so the failure Toast can be created
                // here.
                Looper.prepare();

                //获取新闻类别列表
                Type t = new TypeToken<List<NewsCategory>>() {
                }.getType();
                String path = "{\"operate\":\"getAllCategory\",\"resourceItem\":\"news\",\"version\":\"1.0\"}";
                String value = Constants.getList(WXEntryActivity.this, path, "newsCategory", t, 0);
                Gson gson = new Gson();
                String token = "";
                try {
                    token = new JSONObject(value).getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the reply lacks a result field, token stays empty, Gson returns null, and the
                // failure branch runs.
                newsCategoryList = gson.fromJson(token, t);
                String newsCategoryPref = "";
                //如果新闻类别没数据，弹出错误提示，不跳转；否则提取类别name和id，用逗号分隔，用分号作为整体分隔符
                if (newsCategoryList == null || newsCategoryList.size() == 0) {
                    Toast.makeText(WXEntryActivity.this, "服务器连接失败", Toast.LENGTH_LONG).show();
                } else {
                    for (int i = 0; i < newsCategoryList.size(); i++) {
                        Log.i("test", "新闻类别=" + newsCategoryList.get(i).getName());
                        // Categories A with id 3 and B with id 7 produce "A,3;B,7;".
                        newsCategoryPref += newsCategoryList.get(i).getName() + "," + newsCategoryList.get(i).getId() + ";";
                    }
                    Log.i("test", "新闻类别22=" + newsCategoryPref);
                    PreferenceUtils.setPrefString(WXEntryActivity.this, "newsCategoryName", newsCategoryPref);
                    // Called from this worker thread, so the dialog dismissal and the
                    // NewsMainActivity start happen here.
                    toNewsListActivity();
                }
                // Calling quitSafely before loop makes loop return once messages already due have
                // been handled, so this thread can end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 函数名：toNewsListActivity
     * 功能：关闭提示框，跳转新闻列表界面，关闭登录相关界面
     */
    public void toNewsListActivity() {
        // Writes the same fixed defaults that WelcomeActivity writes, and resets them after every
        // WeChat login.
        PreferenceUtils.setPrefInt(this, "size", 15);
        PreferenceUtils.setPrefString(this, "textSize", "小号");
        PreferenceUtils.setPrefInt(this, "imageView", 1);
        PreferenceUtils.setPrefInt(this, "dayNight", 1);
        PreferenceUtils.setPrefInt(this, "manage", 1);
        PreferenceUtils.setPrefInt(this, "wifiImg", 1);
        progress.dismiss();
        Intent intent = new Intent(WXEntryActivity.this, NewsMainActivity.class);
        startActivity(intent);
        CloseMe.getInstance().Close();
        this.finish();
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Opens the app's own launcher activity when WeChat forwards a message to the app.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only WXAppExtendObject payloads are shown, as their extInfo text; null messages and
        // other media types are ignored.
        if (msg != null && msg.mediaObject != null
                && msg.mediaObject instanceof WXAppExtendObject) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }

    }
}
