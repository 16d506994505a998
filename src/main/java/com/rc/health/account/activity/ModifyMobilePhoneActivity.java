/*
 * First step of changing the mobile phone: the user enters a phone number, requests a verification
 * code and types the four-character code. A text watcher enables the get-code button once the
 * phone has at least 11 characters, and the save button once phone and code are exactly 11 and 4
 * characters long. Meanwhile a 60-second TimeCount keeps the get-code button disabled and shows
 * the seconds left. Save passes the requested phone and the typed code to
 * ModifyMobilePhoneTwoActivity as the extras phone and password.
 */
package com.rc.health.account.activity;

import android.content.Context;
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

import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.view.SoftBoardListenLinearLayout;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ModifyMobilePhoneActivity extends BaseActivity 
        implements View.OnClickListener, SoftBoardListenLinearLayout.OnSizeChangedListener {
	private LinearLayout backButton;
	private LinearLayout rootLayout;
	EditText codeInput;
	EditText phoneInput;
	TextView getCodeButton;
	TextView saveButton;
	/**
	 * Created in initData with a 60 s total and 1 s ticks, and started on every get-code tap.
	 */
	private TimeCount countDownTimer;
	/**
	 * Set only when a code is requested, so it holds the number the code went to, or null if no
	 * code was requested.
	 */
	private String phone;
	private String password;
	private TextView titleText;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_modify_mobile_phone;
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
		backButton = (LinearLayout) findViewById(R.id.ll_back);
		getCodeButton = (TextView) findViewById(R.id.tv_old_verification_code);
		phoneInput = (EditText) findViewById(R.id.et_old_phone);
		codeInput = (EditText) findViewById(R.id.et_old_verification_code);
		rootLayout = (LinearLayout) findViewById(R.id.ll_globa);
		saveButton = (TextView)findViewById(R.id.tv_save);
		titleText = (TextView) findViewById(R.id.text);
	}

	@Override
	protected void initEvent() {
		backButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(textWatcher);
		codeInput.addTextChangedListener(textWatcher);
	}


	@Override
	protected void initData() {
		countDownTimer = new TimeCount(60000, 1000);//获取验证码
		// Starts disabled until the watcher sees at least 11 phone characters.
		getCodeButton.setClickable(false);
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
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);	
			break;	
		case R.id.tv_old_verification_code:
			// The countdown starts before the request and runs whatever the reply is.
			countDownTimer.start();
			requestVerificationCode();
			break;
		case R.id.tv_save:
			// Any other lengths make the tap do nothing.
			if (phoneInput.length() != 11 || codeInput.length() != 4) {
			}else {
				password = codeInput.getText().toString().trim();
				Intent intent = new Intent(ModifyMobilePhoneActivity.this, ModifyMobilePhoneTwoActivity.class);
				// Uses the phone field set in requestVerificationCode, not the current input text.
				intent.putExtra("phone", phone);
				intent.putExtra("password", password);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 获取验证码
	 */
	public void requestVerificationCode() {
		phone = phoneInput.getText().toString().trim();
		ServiceEngine.getInstance().getApiCommon()
		.getCaptcha(phone, new ResponseHandler() {
			@Override
			public void onResponse(int statusCode, String responseBody,JSONObject jsonData) {
				// Non-200 replies are ignored. On code 1016 the save button is disabled and a
				// toast is shown, and JSON errors are logged.
				if (statusCode == 200) {
					try {
						int code = jsonData.getInt("code");
						if (code == ErrorCode.SUCCESS) {
							jsonData.getJSONObject("data").getString("captcha");
						} else if(code == 1016){
							saveButton.setClickable(false);
							Toast.makeText(
									getApplicationContext(), 
									 " 验证码错误 ", 
									Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						LogUtils.logError("HealthLog", e);
					}
				}

			}
		});
	}
	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence lastText;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			lastText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enabling the button during a countdown lasts only until the next onTick disables it
			// again.
			if (phoneInput.getText().length() >= 11 && !phoneInput.getText().equals("")) {
				getCodeButton.setClickable(true);
			} else {
				getCodeButton.setClickable(false);
			}
			// Requires exact lengths: 11 for the phone and 4 for the code.
			if (phoneInput.getText().length() == 11 && codeInput.getText().length() == 4) { 
				saveButton.setClickable(true);
			}else {
				saveButton.setClickable(false);
			}
		}
	};
    //面板内容检查
    public void updateSaveButtonState() {
  		// The result depends only on the length check below, which overwrites this one.
  		if( phoneInput.getText() != null && codeInput.getText() != null){
  			saveButton.setClickable(true);
  		 }else {
  			saveButton.setClickable(false);
  		 }
  		if (phoneInput.getText().length() == 11 && codeInput.getText().length() == 4) {
  			saveButton.setClickable(true);
  		}else {
  			saveButton.setClickable(false);
  		}
    }
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval){
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
		}
		@Override
		public void onFinish() {//计时完毕时触发  
			                                              
			// Re-enables the button with retry text once 60 s have passed.
			getCodeButton.setText("重新获取");
			getCodeButton.setClickable(true);
		}
		@Override  
        public void onTick(long millisUntilFinished){//计时过程显示
        	// Integer division truncates, so 59000 ms left shows 59秒.
        	getCodeButton.setClickable(false);
        	getCodeButton.setText(millisUntilFinished /1000 + "秒");  

        }  
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw,
			int oldh) {

	}
}
