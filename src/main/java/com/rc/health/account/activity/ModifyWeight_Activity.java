/*
 * Lets the user edit their weight and save it. initData fills the field from the cached account
 * info and puts the caret at the end. While the user types, onTextChanged colours the menu text to
 * show whether the field differs from the stored weight. Tapping the menu calls saveWeight, which
 * sends a changed value to the user-info API. A successful response writes the value back to the
 * cache and calls onSaveSuccess, which posts an EventBus event, shows a toast and closes the
 * screen.
 */
package com.rc.health.account.activity;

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

public class ModifyWeight_Activity extends BaseActivity implements TextWatcher,View.OnClickListener {

    private LinearLayout backLayout,menuLayout,globalLayout;
    private TextView titleText,menuText,tipView;
    private EditText weightEdit;
    private CharSequence previousText;
    /**
     * Text sent by the last saveWeight call, compared with the field on the next save and written
     * to the cached account info on success; null until the first save, so the first comparison is
     * false.
     */
    String lastWeight;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_modify_weight;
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
        this.backLayout = (LinearLayout) findViewById(R.id.ll_back);
        this.menuLayout= (LinearLayout)findViewById(R.id.ll_menu);
        this.menuText= (TextView) findViewById(R.id.menutext);
        this.weightEdit= (EditText) findViewById(R.id.et_weight);
        this.globalLayout= (LinearLayout) findViewById(R.id.ll_globa);
        this.titleText = (TextView) findViewById(R.id.text);

        // The phone input class brings up a dial-pad style keyboard instead of the full text
        // keyboard.
        this.weightEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // With this activity as watcher, onTextChanged runs on every edit, including the setText
        // in initData.
        this.weightEdit.addTextChangedListener(this);
    }

    @Override
    protected void initEvent() {
        this.backLayout.setOnClickListener(this);
        this.menuLayout.setOnClickListener(this);
        this.globalLayout.setOnClickListener(this);

        // Focus goes to the weight field so the caret is there as soon as the screen opens.
        this.weightEdit.requestFocus();
    }

    @Override
    protected void initData() {
        String weight = DataManager.getInstance().getAccountInfo().getWeight();
        this.weightEdit.setText(weight);
        String text = weightEdit.getText().toString();
        // Collapsing the selection at the text length puts the caret after the loaded value, e.g.
        // "65" gives selection (2, 2).
        weightEdit.setSelection(text.length(), text.length());
    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_menu:
                saveWeight();
                break;
            case R.id.ll_globa:
                // A tap on the surrounding layout hides the soft keyboard, using the tapped view's
                // window token.
                InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }

    }

    /**
     * Called from the update response handler; posts an LMEvent with code 1000000 and an empty
     * payload to EventBus subscribers before the toast and finish.
     */
    public synchronized void onSaveSuccess(){
        EventBus.getDefault().post(new LMEvent(1000000,""));
        Toast.makeText(this,"保存成功!",Toast.LENGTH_SHORT).show();
        this.finish();
    }

    private void saveWeight(){
        // Matching the last submitted text only shows a toast; execution carries on into the
        // checks below.
        if (weightEdit.getText().toString().equals(lastWeight)) {
            Toast.makeText(this,"请修改体重",Toast.LENGTH_SHORT).show();
        }
        // An empty field shows a toast and nothing is sent.
        if ("".equals(weightEdit.getText().toString())) {
            Toast.makeText(this,"体重不能为空",Toast.LENGTH_SHORT).show();
        }
        else {
            lastWeight = weightEdit.getText().toString();
            // The request goes out only when the text differs from the cached weight, compared
            // ignoring case; an unchanged value does nothing and leaves the screen open.
            if(!lastWeight.equalsIgnoreCase(DataManager.getInstance().getAccountInfo().getWeight())) {
                HashMap<String, String> params = new HashMap<>();
                params.put("weight", lastWeight);
                ServiceEngine.getInstance().getApiUser().updateUserInfo(DataManager.getInstance().getAccountInfo().getUserId(), params, new ResponseHandler() {
                    @Override
                    public void onResponse(int code, String message, JSONObject json) {
                        try {
                            // Both HTTP 200 and a body code equal to ErrorCode.SUCCESS are needed.
                            // A missing "code" key makes getInt throw, which is caught and logged
                            // with no message to the user.
                            if (code == 200 && json.getInt("code") == ErrorCode.SUCCESS) {
                                // The cache is updated before onSaveSuccess posts its event, so
                                // code that reads the account info after the event sees the new
                                // weight.
                                DataManager.getInstance().getAccountInfo().setWeight(lastWeight);
                                ModifyWeight_Activity.this.onSaveSuccess();
                            }
                        } catch (Exception e) {
                            LogUtils.logException("Northwind", e);
                        }
                    }
                });
            }
        }
    }
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        previousText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        String temp= weightEdit.getText().toString();
        // The menu text turns bright red while the field differs from the stored weight and
        // returns to the divider colour when it matches again, showing whether saving would send
        // anything.
        if (!temp.equalsIgnoreCase(DataManager.getInstance().getAccountInfo().getWeight())) {
            menuText.setTextColor(getResources().getColor(R.color.color_Bright_red));
        }else{
            menuText.setTextColor(getResources().getColor(R.color.head_dividing_line));
        }

    }


}
