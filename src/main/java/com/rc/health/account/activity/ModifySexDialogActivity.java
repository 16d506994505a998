/*
 * Sex chooser with two checkboxes that act as a pair. Each box and its surrounding row clear the
 * other box, check their own, and at once send "sex" through updateUserInfo. Saving therefore
 * happens on each selection tap; the menu only shows the Toast and closes. initData checks the box
 * that matches the cached value, and a successful response updates that cache and posts event
 * 1000002.
 */
package com.rc.health.account.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

public class ModifySexDialogActivity extends BaseActivity implements  View.OnClickListener {

    private CheckBox maleBox;
    private CheckBox femaleBox;
    private LinearLayout backLayout;
    private LinearLayout menuLayout;
    private String sex;
    private RadioGroup sexGroup;
    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_modify_sex;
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
        maleBox = (CheckBox) findViewById(R.id.cb_button);
        femaleBox = (CheckBox) findViewById(R.id.cb_button1);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        maleLayout = (RelativeLayout) findViewById(R.id.rl_male_cb_button);
        femaleLayout = (RelativeLayout) findViewById(R.id.rl_female_cb_button);

    }

    @Override
    protected void initEvent() {
        maleBox.setOnClickListener(this);
        femaleBox.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
         String savedSex = DataManager.getInstance().getAccountInfo().getSex();
        // Values other than "male" and "female" leave both boxes unchecked.
        if (savedSex.equals("male")) {
            maleBox.setChecked(true);
        }
        else if (savedSex.equals("female")){
            femaleBox.setChecked(true);

        }
    }

    @Override
    protected void initComplete() {

    }


    /**
     * Posts event 1000002 with an empty payload; saveSex also posts the same event directly, so
     * each success sends it twice.
     */
    public synchronized void postUpdateEvent() {
        EventBus.getDefault().post(new LMEvent(1000002, ""));
    }

    private void selectMale() {
        saveSex("male");
    }

    private void selectFemale() {
       saveSex("female");
    };


    /**
     * final so the anonymous handler can write the same value to the cache after the response.
     */
    private void saveSex(final String selectedSex) {
        HashMap<String, String> options = new HashMap<String, String>();
        options.put("sex", selectedSex);
        // One request per tap; quick taps on both options send several requests, and the order of
        // their responses decides the cached value.
        ServiceEngine.getInstance().getApiUser().updateUserInfo(DataManager.getInstance().getAccountInfo().getUserId(), options, new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String reason, JSONObject response) {
                try {
                    if (statusCode == 200) {
                        int code = response.getInt("code");
                        if (code == ErrorCode.SUCCESS) {
                            // The cache changes only on a success code; on failure the boxes still
                            // show the tapped choice.
                            DataManager.getInstance().getAccountInfo().setSex(selectedSex);
                            EventBus.getDefault().post(new LMEvent(1000002, ""));
                            postUpdateEvent();

                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("HealthApp", e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.ll_menu:
                // No request is made here; this only shows the success Toast and finishes, whether
                // or not any earlier selection was saved.
                Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
                finish();
                break;

            case R.id.cb_button:
                // A tap toggles a CheckBox before onClick runs, so it is checked again here to
                // keep it selected even when the tap unchecked it.
                femaleBox.setChecked(false);
                maleBox.setChecked(true);
                selectMale();
                break;

            // The row around the male box takes the same path as tapping the box itself.
            case R.id.rl_male_cb_button:
                femaleBox.setChecked(false);
                maleBox.setChecked(true);
                selectMale();
                break;

            case R.id.rl_female_cb_button:
                maleBox.setChecked(false);
                femaleBox.setChecked(true);
                selectFemale();
                break;

            // Mirrors the male branches, with the boxes swapped.
            case R.id.cb_button1:
                maleBox.setChecked(false);
                femaleBox.setChecked(true);
                selectFemale();
                break;

            default:
                break;
        }
    }
}
