/*
 * Edits the account nickname. The field is prefilled from the cached user name with the cursor at
 * the end. Each text change turns the menu label red when the text differs, ignoring case, from
 * the cached name, and grey otherwise. Tapping the menu runs saveName, which rejects empty text
 * and sends "username" through updateUserInfo only when the name really differs. On success it
 * updates the cache, posts event 1000000, shows a Toast and finishes.
 */
package com.rc.health.account.activity;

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

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

// 个人资料下的修改昵称页面
public class ModifyNameActivity extends BaseActivity implements  TextWatcher,
        View.OnClickListener {

    private EditText nameEdit;
    private LinearLayout rootLayout;
    private LinearLayout backLayout;
    private LinearLayout menuLayout;
    private TextView menuText;
    private TextView titleView;
    /**
     * Holds the last name sent by saveName; it is null before the first save attempt.
     */
    String savedName;
    private TextView hintView;

    private CharSequence beforeText;
    private String nameValue = null;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_modify_name;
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
        nameEdit = (EditText) findViewById(R.id.et_name);
        rootLayout = (LinearLayout) findViewById(R.id.ll_globa);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        menuText = (TextView) findViewById(R.id.menutext);
        titleView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void initEvent() {
        // nameEdit taps reach the default branch of onClick and do nothing there.
        nameEdit.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        // Focus is requested at setup so typing goes straight to the name field.
        nameEdit.requestFocus();
        nameEdit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        String name = DataManager.getInstance().getAccountInfo().getUserName();
        nameEdit.setText(name);

        // 设置光标在编辑框文字后面
        CharSequence text = nameEdit.getText().toString();
        // Moves the cursor after the prefilled name so the user can edit it from the end.
        nameEdit.setSelection(text.length(), text.length());
        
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
                saveName();
                break;

            case R.id.ll_globa:
                // 点击底部黑色区域隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    public synchronized void onSaveSuccess() {
        EventBus.getDefault().post(new LMEvent(1000000, ""));

        Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void saveName() {
        // On the first tap savedName is null, so this can match only after an earlier attempt. It
        // does not return, so the empty check and the save below still run after this Toast.
        if (nameEdit.getText().toString().equals(savedName)) {
            Toast.makeText(this, "请修改昵称", Toast.LENGTH_SHORT).show();

        }
        if ("".equals(nameEdit.getText().toString())) {
                Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();

        }
else{
        // Stored in the field so the response handler can write the same value to the cache.
        savedName = nameEdit.getText().toString();
        // The comparison ignores case: for example, changing "Tom" to "tom" sends no request and
        // shows no Toast.
        if (!savedName.equalsIgnoreCase(DataManager.getInstance().getAccountInfo()
                .getUserName())) {
            HashMap<String, String> options = new HashMap<String, String>();
            options.put("username", savedName);
            String userId = DataManager.getInstance().getAccountInfo().getUserId();
            ServiceEngine.getInstance().getApiUser().updateUserInfo(userId, options, new ResponseHandler() {
                @Override
                public void onResponse(int statusCode, String reason, JSONObject response) {
                    try {
                        if (statusCode == 200) {
                            int code = response.getInt("code");
                            if (code == ErrorCode.SUCCESS) {
                                // The cache changes only after the server reports success, before
                                // the event is posted.
                                DataManager.getInstance().getAccountInfo().setUserName(savedName);
                                onSaveSuccess();
                            }
                        }

                    } catch (Exception e) {
                        LogUtils.error("HealthApp", e);
                    }
                }
            });
        }
    }
   
}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Uses the same case-insensitive comparison as saveName, so the label turns red exactly
        // when a save would send a request.
        if (!nameEdit
                .getText()
                .toString()
                .equalsIgnoreCase(
                        DataManager.getInstance().getAccountInfo().getUserName())) {

            menuText.setTextColor(getResources().getColor(
                    R.color.color_Bright_red));
        } else if (nameEdit.equals(null)){
            menuText.setTextColor(getResources().getColor(
                    R.color.head_dividing_line));

        } else {

            menuText.setTextColor(getResources().getColor(
                    R.color.head_dividing_line));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
       

    }
   
}
