/*
 * Binds a phone number to the current account: the user enters a number, requests a verification
 * code, ticks the agreement box and saves. updateSaveButtonState enables saving only for an
 * 11-character number, a 4-character code and a checked box. It runs after every text change and
 * on each checkbox tap, and onClick checks the box again before it submits. As in the two-step
 * flow, requestCaptcha stores the number in newPhone and a 60-second TimeCount locks the code
 * button. submitPhoneChange sends empty strings for the old phone and the password. On success the
 * cached phone is updated, event 1000002 is posted and the screen finishes.
 */
package com.rc.health.account.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.view.SoftBoardListenLinearLayout;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModifyMobliePhoneNewActivity extends BaseActivity implements View.OnClickListener, SoftBoardListenLinearLayout.OnSizeChangedListener {
    private LinearLayout backLayout;
    TextView codeButton;
    EditText phoneEdit;
    private EditText codeEdit;
    private LinearLayout rootLayout;
    private TextView saveButton;
    private CheckBox agreementBox;
    private String code;
    /**
     * Set only by requestCaptcha, so a save without a prior code request sends null as the number.
     */
    String newPhone;
    private TimeCount timer;
    private TextView agreementLink;
    private TextView titleView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_modify_moblie_phone_new;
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
        codeButton = (TextView) findViewById(R.id.tv_verification_code);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        rootLayout = (LinearLayout) findViewById(R.id.ll_globa);
        saveButton = (TextView) findViewById(R.id.tv_save);
        agreementBox = (CheckBox) findViewById(R.id.cb_button);
        agreementLink = (TextView) findViewById(R.id.user_agreement);
        titleView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // setOnClickListener makes the save button clickable, so until updateSaveButtonState first
        // runs, the isChecked test in onClick is the only guard on submission.
        saveButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        agreementLink.setOnClickListener(this);
        // The box uses a click listener instead of a checked-change listener, so only user taps
        // refresh the save state; a checked state set from code would not.
        agreementBox.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String phone = DataManager.getInstance().getAccountInfo().getPhone();
        // 60000 ms in total with 1000 ms ticks, the same as in the two-step screen.
        timer = new TimeCount(60000, 1000);
        // setOnClickListener marks a view clickable, so this disabling holds only if it runs after
        // initEvent.
        codeButton.setClickable(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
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

            case R.id.tv_verification_code:
                // The countdown starts before the request, whatever its outcome.
                timer.start();
                requestCaptcha();
                break;

            case R.id.cb_button:     // 用户协议
                updateSaveButtonState();
                break;

            case R.id.user_agreement:    // 点击协议打开协议界面
                Intent intent = new Intent(ModifyMobliePhoneNewActivity.this, UserAgreementActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_save:
                // Only the checkbox is checked here, not the phone and code lengths that
                // updateSaveButtonState enforces.
                if (agreementBox.isChecked()) {
                    submitPhoneChange();
                }
                break;
            default:
                break;
        }
    }

    public void requestCaptcha() {
        // This captured value, not the current field text, is what submitPhoneChange later sends.
        newPhone = phoneEdit.getText().toString().trim();
        ServiceEngine.getInstance().getApiCommon().getCaptcha(newPhone, new ResponseHandler(){

            @Override
            public void onResponse(int statusCode, String reason, JSONObject response) {
                if (statusCode == 200) {
                    try {
                        int code = response.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            JSONObject data = response.getJSONObject("data");
                            String captcha = data.getString("captcha");
                        }
                        else if (code == 1016){
                            Toast.makeText(getApplicationContext()," 验证码错误 ",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtils.error("HealthApp", e);
                    }
                }
            }
        });
    }

    /**
     * Unlike the two-step screen, it opens no other screen; it posts event 1000002, shows the
     * Toast and finishes.
     */
    public synchronized void onSaveSuccess() {
        EventBus.getDefault().post(new LMEvent(1000002, ""));

        Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void submitPhoneChange () {
        code = codeEdit.getText().toString().trim();
        // Empty old phone and password, where the two-step flow passes the values it received from
        // its extras.
        ServiceEngine.getInstance().getApiUser().updateUserPhone(DataManager.getUserId(), "","",newPhone,code, new ResponseHandler(){
            @Override
            public void onResponse(int statusCode, String reason, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        int code = response.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            // The cache is changed only on server success and before
                            // onSaveSuccess, so it is current when the event is posted.
                            DataManager.getInstance().getAccountInfo().setPhone(newPhone);
                            onSaveSuccess();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("HealthApp", e);
                }
            }
        });
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set again each tick because the TextWatcher may re-enable the button during the
            // countdown.
            codeButton.setClickable(false);
            // For example, 30900 ms left is shown as "30秒".
            codeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }


    /**
     * 手机号输入满11位后才可获取验证码，并刷新保存按钮状态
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
            // The code button needs at least 11 characters, but saving needs exactly 11, so a
            // 12-character number enables the code button while save stays disabled.
            if (phoneEdit.getText().length() >= 11 && !phoneEdit.getText().equals(""))
            {
                codeButton.setClickable(true);
            }
            else {
                codeButton.setClickable(false);
            }

            // Runs after every edit in either field, so the save state always reflects both
            // lengths and the checkbox.
            updateSaveButtonState();
        }
    };


    //判断按钮是否可点击
    public void updateSaveButtonState() {
        // Exact lengths: for example, a 5-character code leaves save disabled even with a valid
        // number and a checked box.
        if (phoneEdit.getText().length() == 11
                && codeEdit.getText().length() == 4
                && agreementBox.isChecked()) {
            saveButton.setClickable(true);
        } else {
            saveButton.setClickable(false);
        }
    }

}
