/*
 * Second step of changing the account phone number: the old number and the password arrive as the
 * Intent extras "phone" and "password", and the user types a new number, requests a verification
 * code and then submits. One shared TextWatcher enables the code button once the new number has at
 * least 11 characters. A tap on that button starts a 60-second TimeCount, which keeps the button
 * disabled and relabelled until it ends. requestCaptcha stores the trimmed number in newPhone, and
 * submitPhoneChange later sends that stored value with the typed code. On a success code the
 * cached phone is updated, event 1000002 is posted, PersonalDataActivity opens and this screen
 * finishes.
 */
package com.rc.health.account.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModifyMobilePhoneTwoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    TextView codeButton;
    EditText phoneEdit;
    private EditText codeEdit;
    private LinearLayout rootLayout;
    private TextView saveButton;
    private String oldPhone;
    private String password;
    private String code;
    /**
     * Written only by requestCaptcha, so it stays null until a code has been requested, and it is
     * the number that submitPhoneChange sends.
     */
    String newPhone;
    private TimeCount timer;
    private TextView titleView;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_modify_mobile_phone_two;
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        codeButton = (TextView) findViewById(R.id.tv_new_verification_code);
        phoneEdit = (EditText) findViewById(R.id.et_new_phone);
        codeEdit = (EditText) findViewById(R.id.et_new_verification_code);
        rootLayout = (LinearLayout) findViewById(R.id.ll_globa);
        saveButton = (TextView) findViewById(R.id.tv_save);
        titleView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initData() {
        // Both extras are passed unchanged to updateUserPhone, so they are null if the starting
        // Intent did not carry them.
        oldPhone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        // 60000 ms in total, ticking every 1000 ms; onTick shows the whole seconds left.
        timer = new TimeCount(60000, 1000);
        // setOnClickListener marks a view clickable, so this disabling holds only if it runs after
        // initEvent has registered the listener.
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
                // 点击底部黑色区域隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            case R.id.tv_save:
                submitPhoneChange();
                break;

            case R.id.tv_new_verification_code:
                // The countdown starts before the request and does not depend on its result, so
                // the button stays locked for the full minute even if the request fails.
                timer.start();
                requestCaptcha();
                break;
            default:
                break;
        }
    }

    public void requestCaptcha() {
        // The number is captured here rather than at submit time, so edits made after the code
        // request are not sent.
        newPhone = phoneEdit.getText().toString().trim();
        ServiceEngine.getInstance().getApiCommon().getCaptcha(newPhone, new ResponseHandler(){

            @Override
            public void onResponse(int statusCode, String reason, JSONObject response) {
                try {

                    // Only HTTP 200 with a success code reaches the data block; every other
                    // response ends without any message to the user.
                    if (statusCode == 200) {
                        int code = response.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            JSONObject data = response.getJSONObject("data");
                            String captcha = data.getString("captcha");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("HealthApp", e);
                }
            }
        });
    }


    /**
     * Posts event 1000002 with an empty payload, opens PersonalDataActivity, shows the Toast and
     * then finishes this screen.
     */
    public synchronized void onSaveSuccess() {
        EventBus.getDefault().post(new LMEvent(1000002, ""));

        Intent intent = new Intent(ModifyMobilePhoneTwoActivity.this, PersonalDataActivity.class);
        startActivity(intent);

        Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void submitPhoneChange () {
        // Only the code is read at submit time; the number comes from the earlier requestCaptcha
        // call.
        code = codeEdit.getText().toString().trim();
        ServiceEngine.getInstance().getApiUser().updateUserPhone(DataManager.getUserId(), oldPhone,password,newPhone,code, new ResponseHandler(){
            @Override
            public void onResponse(int statusCode, String reason, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        int code = response.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            // The cache is changed only after the server reports success, and
                            // before onSaveSuccess, so the new number is already stored when the
                            // event is posted and the next screen opens.
                            DataManager.getInstance().getAccountInfo().setPhone(newPhone);
                            onSaveSuccess();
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
     * Inner class, so its callbacks can reach codeButton directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the button whatever the current phone length is.
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set again on every tick because the TextWatcher may re-enable the button while the
            // countdown runs; it is disabled again within one second.
            codeButton.setClickable(false);
            // Integer division gives whole seconds; for example, 45300 ms left is shown as "45秒".
            codeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }


    /**
     * 手机号输入满11位后才可获取验证码
     */
    TextWatcher textWatcher = new TextWatcher()
    {

        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            this.text = s;

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Only the phone field is checked, whichever field changed, and the test is >= 11, so
            // a 12-character entry also enables the button.
            if (phoneEdit.getText().length() >= 11 && !phoneEdit.getText().equals(""))
            {
                codeButton.setClickable(true);
            }
            else {
                codeButton.setClickable(false);
            }

        }
    };

}
