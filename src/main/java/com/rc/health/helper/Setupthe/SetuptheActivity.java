/*
 * Settings screen that shows the cache size, a persisted on/off switch, links to the about and
 * blacklist screens, and a login or logout text whose action depends on the current login state.
 * The cache size is computed once in initData and kept in cacheSizeMb and cacheSizeStr, which the
 * clean click reads later. Logout and cache clearing both use the value returned by
 * DialogManager.showTwoButtonDialog and act only on RESULT_POSITIVE.
 */
package com.rc.health.helper.Setupthe;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.RedCheryEngine;
import com.rc.health.UISwitchButton;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.lib.utils.SharedPreferencesUtil;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述:设置
 */
public class SetuptheActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout,aboutLayout,blacklistLayout;
    private TextView exitText;
    private DecimalFormat sizeFormat;
    /**
     * Rounded text of the size from initData; it is not updated after a clear.
     */
    private String cacheSizeStr;
    /**
     * Size in megabytes from initData; it is set to 0 after a clear, so a second clear reports
     * that no cache is left.
     */
    private float cacheSizeMb;
    private TextView cacheSizeText;
    private LinearLayout cleanLayout;
    private UISwitchButton switchButton;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_setupthe;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        aboutLayout = (LinearLayout) findViewById(R.id.ll_redcherry);
        blacklistLayout = (LinearLayout) findViewById(R.id.ll_theblacklist);
        exitText = (TextView) findViewById(R.id.tv_exit);
        // Its label is chosen later in initData from the login state.
        exitText.setVisibility(View.VISIBLE);
        cleanLayout=(LinearLayout)findViewById(R.id.ll_clean);
        switchButton=(UISwitchButton)findViewById(R.id.tb_btu);
        cacheSizeText= (TextView) findViewById(R.id.iv_clean);
    }

    @Override
    protected void initEvent() {
        aboutLayout.setOnClickListener(this);
        blacklistLayout.setOnClickListener(this);
        exitText.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored through RunningInfo.setState, then confirmed by the toast
                // "开启" or "关闭".
                if(isChecked)
                {
                    DataManager.getInstance().getRunningInfo().setState(true);
                    Toast.makeText(SetuptheActivity.this, "开启", Toast.LENGTH_SHORT).show();
                }else
                {
                    DataManager.getInstance().getRunningInfo().setState(false);
                    Toast.makeText(SetuptheActivity.this,"关闭", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        ImageView imageView= (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        imageView.setImageResource(R.mipmap.ic_back);
        TextView title= (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.setupthe);
        title.setTextColor(getResources().getColor(R.color.color_theme));
        // Converts bytes to MB: 3,145,728 bytes gives 3.0 and shows "3MB", while 400,000 bytes
        // gives about 0.38, which the "0" pattern shows as "0MB" although cacheSizeMb stays above
        // zero.
        cacheSizeMb = (RedCheryEngine.getCacheSize() * 1.0f) / (1024 * 1024);
        sizeFormat = new DecimalFormat("0");
        cacheSizeStr = sizeFormat.format(cacheSizeMb);
        cacheSizeText.setText(cacheSizeStr+"MB");
        // The label shows logout when logged in and login otherwise; the click handler reads the
        // login state again instead of relying on this label.
        if(DataManager.getInstance().getRunningInfo().isLogin())
        {
            exitText.setText("退出登录");
        }else
        {
            exitText.setText("登 录");
        }

    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:finish();break;
            case R.id.ll_redcherry:Intent aboutIntent=new Intent(SetuptheActivity.this,AboutusActivity.class);startActivity(aboutIntent);break;
            case R.id.ll_theblacklist:Intent blacklistIntent=new Intent(SetuptheActivity.this,TheblackListActivity.class);startActivity(blacklistIntent);break;
            case R.id.tv_exit:
                boolean loggedIn=DataManager.getInstance().getRunningInfo().isLogin();
                if(loggedIn)
                {
                    // The positive button is "狠心退出"; any other result leaves the user logged in
                    // and the screen open.
                    int result=DialogManager.showTwoButtonDialog(SetuptheActivity.this,"退出登录", "是否退出示例健康软件?","狠心退出","再看看");

                    if(result==DialogManager.RESULT_POSITIVE)
                    {
                        // Logout clears the account data, marks the user logged out, posts LMEvent
                        // 1000000 with empty text to EventBus subscribers, and resets the "time"
                        // preference to 0L before opening login and closing this screen.
                        DataManager.getInstance().getAccountInfo().clear();
                        DataManager.getInstance().getRunningInfo().setLogin(false);
                        EventBus.getDefault().post(new LMEvent(1000000,""));
                        SharedPreferencesUtil.put(SetuptheActivity.this,"time",0L);
                        Intent intent=new Intent(SetuptheActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Always true when reached, since the logged-in branch ends with break, so a guest
                // goes straight to login.
                if(!loggedIn)
                {
                    Intent intent=new Intent(SetuptheActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.ll_clean:
                int clearResult=DialogManager.showTwoButtonDialog(SetuptheActivity.this,"清除缓存", "确定要清空所有数据吗？","确认","取消");
                if(clearResult==DialogManager.RESULT_POSITIVE)
                {
                // Tests the MB value, not the text, so a 0.38 MB cache is still cleared even
                // though it was displayed as "0MB".
                if(cacheSizeMb>0){
                    RedCheryEngine.clearCache();
                    cacheSizeMb=0;
                    cacheSizeText.setText("0MB");
                    // Reports cacheSizeStr from initData, the rounded size before the clear, for
                    // example "清除缓存:3MB".
                    Toast.makeText(SetuptheActivity.this, "清除缓存:"+cacheSizeStr+"MB", Toast.LENGTH_SHORT).show();
                }else
                {
                    cacheSizeText.setText("0MB");
                    Toast.makeText(SetuptheActivity.this, "没有更多缓存", Toast.LENGTH_SHORT).show();
                }
            }
                break;

        }
    }
}
