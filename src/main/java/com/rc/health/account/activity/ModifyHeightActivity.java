/*
 * Edits the account's height in a single text field. initData loads the cached height with the
 * cursor at its end, and each edit turns the menu text red when the input differs from the cached
 * value and back to the other color when it matches. Tapping the menu submits the value only when
 * it is non-empty and different. A successful reply stores it in the cached account, posts event
 * 1000000 and closes the screen. Tapping the background hides the keyboard.
 */
package com.rc.health.account.activity;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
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

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModifyHeightActivity extends BaseActivity implements
		TextWatcher,View.OnClickListener {

	private LinearLayout backButton;
	private LinearLayout menuButton;
	private EditText heightInput;
	private LinearLayout rootLayout;
	private TextView titleText;
	private TextView hiddenText;
	/**
	 * The last value taken for submission; it is null until the first submit and is read by the
	 * response callback to update the cache.
	 */
	String newHeight;
	private CharSequence lastText;
	private TextView menuText;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_modify_height;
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
		menuButton = (LinearLayout) findViewById(R.id.ll_menu);
		heightInput = (EditText) findViewById(R.id.et_height);
		rootLayout = (LinearLayout) findViewById(R.id.ll_globa);
		titleText = (TextView) findViewById(R.id.text);
		// The phone input type brings up a numeric keypad.
		heightInput.setInputType(InputType.TYPE_CLASS_PHONE);
		menuText = (TextView) findViewById(R.id.menutext);
	}

	@Override
	protected void initEvent() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		heightInput.requestFocus();
		heightInput.addTextChangedListener(this);
	}

	@Override
	protected void initData() {
		String height = DataManager.getInstance().getAccountInfo().getHeight();
		heightInput.setText(height);
		String text = heightInput.getText().toString();
		// Moves the cursor to the end of the preloaded text.
		heightInput.setSelection(text.length(),text.length());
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
		case R.id.ll_menu:
			submitHeight();
			break;
		// A background tap hides the soft keyboard, then falls through to the empty default.
		case R.id.ll_globa:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);	
		default:
			break;
		}
	}
	public synchronized void onSaveSuccess() {
		EventBus.getDefault().post(new LMEvent(1000000, ""));
		Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
		finish();
	}
	
    private void submitHeight() {
    	// Compares the input with the previously submitted value; the toast does not return, so
    	// the checks below still run.
    	if (heightInput.getText().toString().equals(newHeight)) {
    		Toast.makeText(this, "请修改身高", Toast.LENGTH_SHORT).show();	
		}
    	if ("".equals(heightInput.getText().toString())) {
    		Toast.makeText(this, "身高不能为空", Toast.LENGTH_SHORT).show();
		}else{
			newHeight = heightInput.getText().toString();
			// Compared case-insensitively with the cached height; equal values send no request.
			if (!newHeight
					.equalsIgnoreCase(DataManager.getInstance().getAccountInfo().getHeight())) {
				// 与原身高相同时不请求
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("height", newHeight);
				ServiceEngine.getInstance().getApiUser()
				.updateUserInfo(DataManager.getInstance().getAccountInfo().getUserId(), params, new ResponseHandler() {
					@Override
					public void onResponse(int statusCode, String responseBody, JSONObject jsonData) {
						try {
				        	// The cache is written only on HTTP 200 with a SUCCESS code. A null or
				        	// malformed body throws into the catch and is logged.
				        	if(statusCode == 200 && jsonData.getInt("code") == ErrorCode.SUCCESS){
				        		DataManager.getInstance().getAccountInfo().setHeight(newHeight);
				        		onSaveSuccess();
				        	}
				        } catch (Exception e) {
				        	LogUtils.logError("HealthLog", e);
				        }
					}
	        	});
			} 
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		lastText = s;

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the field itself rather than s; red marks an unsaved change.
		if (!(heightInput.getText().toString()).equalsIgnoreCase(DataManager.getInstance().getAccountInfo().getHeight())) {
             menuText.setTextColor(getResources().getColor(R.color.color_Bright_red));
		}else{
			menuText.setTextColor(getResources().getColor(R.color.head_dividing_line));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
