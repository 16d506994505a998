/*
 * Handles sign-in through a third-party platform: tapping one of three platform rows starts Umeng
 * OAuth, the auth callback keeps the access token and asks for the platform profile, and the
 * profile callback pulls out an open id, nickname and avatar URL and calls loginWithThirdParty.
 * The server's login response decides whether the stored account is replaced. It then either
 * uploads the local profile (when lastdate is empty) or downloads the server profile, and each of
 * those closes the activity when its own response arrives. The token, nickname, avatarUrl and
 * lastDate fields carry data between these callbacks, so they only hold useful values once the
 * earlier steps have run. A separate text row opens MobilePhoneLoginActivity instead.
 */
package com.rc.health.account.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.RedCheryEngine;
import com.rc.health.data.DataManager;
import com.rc.health.data.SystemInfo;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.view.SoftBoardListenLinearLayout;
import com.rc.health.lib.utils.IOUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.PathUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, SoftBoardListenLinearLayout.OnSizeChangedListener {
    private LinearLayout backLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout weiboLayout;
    private LinearLayout contentLayout;
    /**
     * Access token shared by both auth listeners: set from the OAuth result, and filled from the
     * profile result only if still empty.
     */
    String token;
    /**
     * Server "lastdate" from the login response; read later by notifyLoginSuccess, where an empty
     * value marks a first login.
     */
    String lastDate;
    private TextView loginWayText;
    UMShareAPI shareApi = null;
    /**
     * Filled by platformInfoListener and read in the login response, where it is used only if the
     * stored user name is empty; avatarUrl below follows the same rule for the head image.
     */
    String nickname = "";
    String avatarUrl = "";

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs the onResume/onPause calls paired per activity to measure page
        // sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin);
        qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
        weiboLayout = (RelativeLayout) findViewById(R.id.rl_weibo);
        loginWayText = (TextView) findViewById(R.id.log_to_way);

    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        loginWayText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Kept in a field because onClick, both listeners and onActivityResult all use the same
        // instance.
        shareApi = UMShareAPI.get(this); // 分享api

    }

    @Override
    protected void initComplete() {


    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

    }


    @Override
    protected void onPresetContentView() {
        // Keeps the keyboard hidden on entry and lets the window resize rather than pan when it
        // does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the back and phone-login rows, so only the three platform rows reach the
        // OAuth call below.
        SHARE_MEDIA platform = null;
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_weixin:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.rl_qq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.rl_weibo:
                platform = SHARE_MEDIA.SINA;
                break;
            case R.id.log_to_way:
                Intent intent = new Intent(LoginActivity.this, MobilePhoneLoginActivity.class);
                startActivity(intent);
                break;
        }
        // 只有选择了第三方平台时才发起授权
        if (platform != null) {
            // The result comes back asynchronously through oauthListener, which then chains to
            // platformInfoListener.
            shareApi.doOauthVerify(LoginActivity.this, platform, oauthListener);
        }
    }

    /**
     * auth callback interface
     **/
    private UMAuthListener oauthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
            // Reset before each attempt so a token from an earlier platform is never reused; if
            // the map lacks a non-empty "access_token", token stays "" and the profile step may
            // fill it.
            token = "";
            if (map != null && !TextUtils.isEmpty(map.get("access_token"))) {
                token = map.get("access_token");
            }

            // All three branches make the same call; any other platform gets no profile request,
            // so login never proceeds.
            if (platform == SHARE_MEDIA.WEIXIN) {
                shareApi.getPlatformInfo(LoginActivity.this, platform, platformInfoListener);
            } else if (platform == SHARE_MEDIA.QQ) {
                shareApi.getPlatformInfo(LoginActivity.this, platform, platformInfoListener);
            } else if (platform == SHARE_MEDIA.SINA) {
                shareApi.getPlatformInfo(LoginActivity.this, platform, platformInfoListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform's authorization screen reports back through this activity result, so
        // forwarding it lets the share API deliver onComplete, onError or onCancel.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }


    public synchronized void notifyLoginSuccess() {
        // Event 1000013 is posted only when lastDate is empty, which loginWithThirdParty sets from
        // the server before calling this method.
        EventBus.getDefault().post(new LMEvent(1000000, ""));
        Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();

        if (TextUtils.isEmpty(lastDate)) {
            EventBus.getDefault().post(new LMEvent(1000013, ""));
        }

    }


    /**
     * auth callback interface 获取用户资料
     **/
    UMAuthListener platformInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
            // Fallback for when the OAuth step returned no token; a missing key here gives "".
            if (TextUtils.isEmpty(token)) {
                token = map.get("access_token") != null ? map.get("access_token") : "";
            }

            // Each platform puts the id, name and avatar under different keys, and the type sent
            // to the server ("weixin", "qq", "weibo") differs from the analytics label ("wx",
            // "qq", "sina").
            if (platform == SHARE_MEDIA.WEIXIN) {
                String openId = map.get("openid");
                nickname = map.get("nickname");
                avatarUrl = map.get("headimgurl");
                MobclickAgent.onProfileSignIn("wx", openId);
                loginWithThirdParty(openId, token, "weixin");

            } else if (platform == SHARE_MEDIA.QQ) {
                String openId = map.get("openid");
                nickname = map.get("screen_name");
                avatarUrl = map.get("profile_image_url");
                MobclickAgent.onProfileSignIn("qq", openId);
                loginWithThirdParty(openId, token, "qq");


            } else if (platform == SHARE_MEDIA.SINA) {
                // SINA returns its profile as a JSON string under "result". If parsing or any
                // getString fails, openId stays "", and fields set before the failure keep their
                // new values while later ones keep old ones; login is still attempted.
                String result = map.get("result");
                JSONObject obj;
                String openId = "";
                try {
                    obj = new JSONObject(result);
                    openId = obj.getString("id");
                    nickname = obj.getString("screen_name");
                    avatarUrl = obj.getString("profile_image_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MobclickAgent.onProfileSignIn("sina", openId);
                loginWithThirdParty(openId, token, "weibo");
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };



    /**
     * Sends the stored user id, platform type, open id, token, "android", device id and version
     * code. Only an HTTP 200 with code SUCCESS changes state; code 1016 shows a toast, and any
     * other status or code does nothing, leaving the activity open.
     */
    public void loginWithThirdParty(String accessId, String token, String type) {
        ServiceEngine.getInstance().getApiUser().doLogin(DataManager.getUserId(), type, accessId, token, "android",
                SystemInfo.getUniqueId(this), SystemInfo.getAppVersionCode(this) + "", new ResponseHandler() {
                    @Override
                    public void onResponse(int statusCode, String responseString, JSONObject response) {
                        try {
                            if (statusCode == 200) {
                                int code = response.getInt("code");
                                if (code == ErrorCode.SUCCESS) {
                                    // getString throws if "data" or "userid" is missing, which
                                    // skips everything below to the catch.
                                    String id = response.getJSONObject("data").getString("userid");

                                    // The dialog is shown only when the server id differs from the
                                    // stored one. The account data are cleared and the stored user
                                    // id is replaced only when showTwoButtonDialog returns RESULT_POSITIVE.
                                    if (!id.equals(DataManager.getUserId()) && DialogManager.showTwoButtonDialog(LoginActivity.this, "提示", "是否使用新账号", "是", "否") == DialogManager.RESULT_POSITIVE) {
                                        // 如果重置了或者账号切换了登录，清除所有账号相关数据
                                        DataManager.getInstance().getAccountInfo().clear();
                                        // Clears local account data before the new id is stored,
                                        // so the old user's data cannot stay attached to the new
                                        // id.
                                        RedCheryEngine.clearAccountData();
                                        DataManager.getInstance().getAccountInfo().setUserId(id);

                                        // 保存所有userid
                                        IOUtils.appendText(RedCheryEngine.userIdsPath, id + ",");

                                    }
                                    // A missing "lastdate" key throws here, after the account may
                                    // already have been switched.
                                    lastDate = response.getJSONObject("data").getString("lastdate");
                                    // Platform nickname and avatar are used only as defaults;
                                    // values already stored are kept.
                                    if (TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getUserName())) {
                                        DataManager.getInstance().getAccountInfo().setUserName(nickname);
                                    }
                                    if (TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getHeadImageUrl())) {
                                        DataManager.getInstance().getAccountInfo().setHeadImageUrl(avatarUrl);
                                    }

                                    // Example: lastdate "" leads to uploadUserProfile and
                                    // setLastDate(true); lastdate "2019-…" or any non-empty text
                                    // leads to fetchUserInfo and setLastDate(false). Either
                                    // request later calls finish().
                                    if (lastDate.length() == 0) {
                                        uploadUserProfile();
                                        // 第一次登录
                                        DataManager.getInstance().getAccountInfo().setLastDate(true);
                                    } else {
                                        fetchUserInfo();
                                        // 非第一次登录
                                        DataManager.getInstance().getAccountInfo().setLastDate(false);
                                    }
                                    // The login flag and events are set right after starting the
                                    // request, without waiting for the upload or fetch response.
                                    DataManager.getInstance().getRunningInfo().setLogin(true);
                                    EventBus.getDefault().post(new LMEvent(1000000, ""));
                                    EventBus.getDefault().post(new LMEvent(1000009, ""));
                                    notifyLoginSuccess();

                                } else if (code == 1016) {
                                    // Only this one non-success code gives user feedback; other
                                    // codes are silent.
                                    Toast.makeText(getApplicationContext(), " 验证码错误 ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            // Any JSON error lands here and is only logged, so the user sees no
                            // message.
                            LogUtils.logException("RedCherry", e);
                        }

                    }

                });
    }

    // 获取用户信息
    public void fetchUserInfo() {
        // Passes the stored user id as both arguments. The handler calls finish() whatever the
        // outcome, so the activity closes even when this request fails.
        ServiceEngine.getInstance().getApiUser().queryUserInfo(DataManager.getUserId(), DataManager.getUserId(), new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String responseString, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        int code = response.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            JSONObject data = response.getJSONObject("data");
                            // The whole "data" object is saved first; the setters below then
                            // overwrite single fields. A missing key in any getString below throws
                            // and skips the rest, including the cache check.
                            DataManager.getInstance().getAccountInfo().saveJson(data);
                            String name = response.getJSONObject("data").getString("username");
                            DataManager.getInstance().getAccountInfo().setUserName(name);
                            String url = response.getJSONObject("data").getString("usericon");
                            // Read before the setter below overwrites it, so the comparison can
                            // detect a changed avatar.
                            String oldUrl = DataManager.getInstance().getAccountInfo().getHeadImageUrl();
                            DataManager.getInstance().getAccountInfo().setHeadImageUrl(url);

                            String height = response.getJSONObject("data").getString("height");
                            DataManager.getInstance().getAccountInfo().setHeight(height);
                            String weight = response.getJSONObject("data").getString("weight");
                            DataManager.getInstance().getAccountInfo().setWeight(weight);
                            String birthday = response.getJSONObject("data").getString("birthday");
                            DataManager.getInstance().getAccountInfo().setBirthDate(birthday);
                            String sex = response.getJSONObject("data").getString("sex");
                            DataManager.getInstance().getAccountInfo().setSex(sex);
                            String phone = response.getJSONObject("data").getString("phone");
                            DataManager.getInstance().getAccountInfo().setPhone(phone);
                            String userlevel = response.getJSONObject("data").getString("userlevel");
                            DataManager.getInstance().getAccountInfo().setUserLevel(userlevel);
// 如果用户头像改变了，清空缓存
                            if(!url.equalsIgnoreCase(oldUrl)) {
                                // Example: old "a.png", new "A.PNG" keeps the cache because the
                                // check ignores case; old null, new "b.png" clears it, since
                                // equalsIgnoreCase(null) is false.
                                PathUtils.clearDirectory(RedCheryEngine.getImageCacheDir());
                            }

                            DataManager.getInstance().getAccountInfo().setHeadImageUrl(url);
                            EventBus.getDefault().post(new LMEvent(1000000, ""));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException("RedCherry", e);
                }

                // Runs after both success and caught failure; this is how the non-first-login path
                // leaves the screen.
                finish();
            }
        });

    }

    // 首次登录上传个人信息
    public void uploadUserProfile() {

        // Only non-empty values are added; with neither name nor icon set, an empty map is sent.
        Map<String, String> params = new HashMap<String, String>();

        if (!TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getUserName())) {
            params.put("username", DataManager.getInstance().getAccountInfo().getUserName());
        }
        if (!TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getHeadImageUrl())) {
            params.put("usericon", DataManager.getInstance().getAccountInfo().getHeadImageUrl());
        }


        // Used on first login to push the platform nickname and avatar that loginWithThirdParty
        // just stored as defaults.
        ServiceEngine.getInstance().getApiUser().updateUserInfo(DataManager.getUserId(), params, new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String responseString, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        // The code is read but not acted on; only a missing or invalid field
                        // reaches the catch.
                        response.getInt("code");


                    } catch (Exception e) {
                        LogUtils.logException("RedCherry", e);
                    }

                }
                // Closes the activity for any status, ending the first-login path.
                finish();
            }
        });
    }
}
