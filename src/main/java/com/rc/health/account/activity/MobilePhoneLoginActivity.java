/*
 * Logs a user in by phone number and captcha, then stores their profile and closes. The captcha
 * button becomes clickable once the phone field has 11 characters; pressing it starts a 60 second
 * countdown and requests a code. login checks the input lengths and calls doLogin. On success it
 * resets local account data when the user id changed, records a first login from lastdate and
 * calls fetchUserInfo. That callback saves the profile, posts the login events, shows a toast, and
 * finishes this screen and its opener.
 */
package com.rc.health.account.activity;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.RedCherryApplication;
import com.rc.health.RedCheryEngine;
import com.rc.health.data.AccountInfo;
import com.rc.health.data.DataManager;
import com.rc.health.data.SystemInfo;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.IOUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 手机号登录: phone and captcha, sent with doLogin type "phone". On success the user id and profile
 * are stored as LoginActivity stores them, the login events are posted and the screen closes with
 * the login screen that opened it, back where the login started.
 */
public class MobilePhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    /**
     * Tapping the page background hides the soft keyboard.
     */
    private LinearLayout rootLayout;
    TextView codeButton;
    EditText phoneEdit;
    private EditText codeEdit;
    private TextView loginButton;
    private TimeCount timer;
    /**
     * Filled from the login reply and read in fetchUserInfo's callback to decide whether to post
     * 1000013. It is empty when the reply had no lastdate.
     */
    private String lastDate;
    /** The screen shown when this one was made: LoginActivity, when its 手机号登录 opened this one. */
    private final Activity opener = RedCherryApplication.getCurrentActivity();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_mobile_phone_login;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are paired so that MobclickAgent can time this screen.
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
        rootLayout = (LinearLayout) findViewById(R.id.ll_globa);
        codeButton = (TextView) findViewById(R.id.tv_verification_code);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        loginButton = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initData() {
        // One tick a second for 60 seconds. setOnClickListener makes a view clickable, so the
        // captcha button has to be disabled after its listener is set.
        timer = new TimeCount(60000, 1000);
        // 手机号输入满11位后才可获取验证码
        codeButton.setClickable(false);
    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_globa:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.tv_verification_code:
                // The countdown starts before any reply and whatever the outcome, so the button
                // stays locked for 60 seconds even if the request fails.
                timer.start();
                requestCaptcha();
                break;
            case R.id.tv_save:
                login();
                break;
            default:
                break;
        }
    }

    public void requestCaptcha() {
        String phone = phoneEdit.getText().toString().trim();
        // The phone is sent trimmed and is not checked here; the button only became clickable with
        // 11 or more characters.
        ServiceEngine.getInstance().getApiCommon().getCaptcha(phone, new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String reason, JSONObject response) {
                try {
                    // Only reply code 1016 is shown, as the captcha-error toast. Other codes and
                    // non-200 statuses pass silently, and a missing code field is logged.
                    if (statusCode == 200 && response.getInt("code") == 1016) {
                        Toast.makeText(getApplicationContext(), " 验证码错误 ", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.error("HealthApp", e);
                }
            }
        });
    }

    public void login() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Exactly 11 phone characters and 4 code characters are required, so a 10-character phone
        // or a 6-character code stops here with a toast and no request.
        if (phone.length() != 11 || code.length() != 4) {
            Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The currently stored user id is sent along with the platform, device id and app version
        // code as text.
        ServiceEngine.getInstance().getApiUser().doLogin(DataManager.getUserId(), "phone", phone, code, "android",
                SystemInfo.getUniqueId(this), SystemInfo.getAppVersionCode(this) + "", new ResponseHandler() {
                    @Override
                    public void onResponse(int statusCode, String reason, JSONObject response) {
                        try {
                            if (statusCode == 200) {
                                int code = response.getInt("code");
                                if (code == ErrorCode.SUCCESS) {
                                    JSONObject data = response.getJSONObject("data");
                                    String id = data.getString("userid");
                                    // 账号切换了登录，清除所有账号相关数据
                                    AccountInfo account = DataManager.getInstance().getAccountInfo();
                                    // Only a different id triggers the reset, so logging in again
                                    // as the same user keeps the stored account fields and files.
                                    if (!id.equals(DataManager.getUserId())) {
                                        // The order matters: clear empties the account before
                                        // setUserId stores the new id. The id is then appended to
                                        // userIdsPath with a trailing comma, giving for example
                                        // "123,456," after two accounts.
                                        account.clear();
                                        RedCheryEngine.clearAccountData();
                                        account.setUserId(id);
                                        IOUtils.appendText(RedCheryEngine.userIdsPath, id + ",");
                                    }
                                    // optString returns an empty string when lastdate is missing,
                                    // and both the next line and fetchUserInfo treat that as a
                                    // first login.
                                    lastDate = data.optString("lastdate");
                                    // 第一次登录 when lastdate is empty
                                    account.setLastDate(lastDate.length() == 0);
                                    DataManager.getInstance().getRunningInfo().setLogin(true);
                                    // Runs only after the id and login flag are stored, so the
                                    // profile request and the events it posts follow a completed
                                    // login.
                                    fetchUserInfo();
                                } else if (code == 1016) {
                                    Toast.makeText(getApplicationContext(), " 验证码错误 ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.error("HealthApp", e);
                        }
                    }
                });
    }

    /**
     * Stores the profile of the logged-in user, then posts the login events and closes, whatever
     * the reply.
     */
    public void fetchUserInfo() {
        // The stored user id is passed twice, asking for the logged-in user's own profile.
        ServiceEngine.getInstance().getApiUser().queryUserInfo(DataManager.getUserId(), DataManager.getUserId(), new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String reason, JSONObject response) {
                try {
                    if (statusCode == 200 && response.getInt("code") == ErrorCode.SUCCESS) {
                        JSONObject data = response.getJSONObject("data");
                        AccountInfo account = DataManager.getInstance().getAccountInfo();
                        // saveJson stores the whole data object, and the setters then copy single
                        // fields. optString turns missing keys into empty strings.
                        account.saveJson(data);
                        account.setUserName(data.optString("username"));
                        account.setHeadImageUrl(data.optString("usericon"));
                        account.setHeight(data.optString("height"));
                        account.setWeight(data.optString("weight"));
                        account.setBirthDate(data.optString("birthday"));
                        account.setSex(data.optString("sex"));
                        account.setPhone(data.optString("phone"));
                        account.setUserLevel(data.optString("userlevel"));
                    }
                } catch (Exception e) {
                    LogUtils.error("HealthApp", e);
                }
                // Posted even when the profile request failed, so the login still completes.
                // MainActivity answers 1000009 by posting 1000010.
                EventBus.getDefault().post(new LMEvent(1000000, ""));
                EventBus.getDefault().post(new LMEvent(1000009, ""));
                Toast.makeText(MobilePhoneLoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                // TextUtils.isEmpty is true for an empty or null lastDate, which is the
                // first-login case set in login.
                if (TextUtils.isEmpty(lastDate)) {
                    EventBus.getDefault().post(new LMEvent(1000013, ""));
                }
                // The opener is finished only when it is a LoginActivity, so the user lands back
                // on the screen that opened the login flow.
                if (opener instanceof LoginActivity) {
                    opener.finish();
                }
                finish();
            }
        });
    }

    /**
     * Drives the captcha button: its text counts down in seconds, then reads 重新获取 and can be
     * pressed again.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick undoes the text watcher, which would otherwise re-enable the
            // button mid-countdown when the phone field changes. With 45300 ms left, the button
            // shows "45秒".
            codeButton.setClickable(false);
            codeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checked after every edit, so deleting a digit to go below 11 characters disables the
            // button again.
            codeButton.setClickable(phoneEdit.getText().length() >= 11);
        }
    };
}
