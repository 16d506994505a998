/*
 * Runs the settings screen. It lets the user flip a toggle stored in the running info, shows and
 * clears the cache size through RedCheryEngine, and opens the about-us and blacklist screens.
 * initData reads the cache size once; onClick then uses cacheSizeMb and cacheSizeLabel to decide
 * what clearing does and what it reports.
 */
package com.rc.health.auxiliary.Setupthe;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rc.health.R;
import com.rc.health.RedCheryEngine;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * 设置
 */

public class SetuptheActivity extends BaseActivity implements View.OnClickListener  {

    private LinearLayout backLayout,redCherryLayout,blackListLayout,cleanLayout;
    private ToggleButton cacheToggle;
    private TextView cacheSizeText;

    /**
     * Holds the size text formatted in initData. It is not updated after clearing, so the toast
     * reports the amount that was there before.
     */
    private String cacheSizeLabel;

    private DecimalFormat sizeFormat;
    /**
     * Holds the cache size in MB. Clearing sets it to 0, so a second clear on the same screen
     * takes the "no more cache" branch.
     */
    private float cacheSizeMb;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_setupthe;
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
        backLayout = findViewById(R.id.ll_back);
        redCherryLayout = findViewById(R.id.ll_redcherry);
        blackListLayout = findViewById(R.id.ll_theblacklist);
        cleanLayout = findViewById(R.id.ll_clean);
        cacheToggle = findViewById(R.id.tb_btu);
        cacheSizeText = findViewById(R.id.iv_clean);
    }

    @Override
    protected void initEvent() {
        redCherryLayout.setOnClickListener(this);
        blackListLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);

        // Both branches store the new checked state as it is, so the running info's state always
        // matches the toggle.
        cacheToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){

                    DataManager.getInstance().getRunningInfo().setState(isChecked);
                } else {
                    DataManager.getInstance().getRunningInfo().setState(isChecked);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Restores the toggle from the saved state; both branches pass the same value to
        // setChecked.
        boolean cache =  DataManager.getInstance().getRunningInfo().isState();
        if (cache){
            cacheToggle.setChecked(cache);
        }else {
            cacheToggle.setChecked(cache);

        }
        //通用标题栏
        ImageView iv = findViewById(R.id.ll_back).findViewById(R.id.backtext);
        iv.setImageResource(R.mipmap.ic_back);
        TextView title = findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.setupthe);
        title.setTextColor(getResources().getColor(R.color.color_carbon_black));

        // Divides by 1024 twice, so 5,242,880 becomes 5.0. The "0" pattern drops decimals and
        // rounds, so 3.6 shows as "4M" and 0.3 shows as "0M", though 0.3 still counts as above
        // zero for clearing.
        cacheSizeMb = RedCheryEngine.getCacheSize() * 1.0f / 1024 / 1024;
        sizeFormat = new DecimalFormat("0");
        cacheSizeLabel = sizeFormat.format(cacheSizeMb);

        cacheSizeText.setText(cacheSizeLabel + "M");
    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ll_back://返回
                finish();
                break;
            case  R.id.ll_redcherry://关于我们
                Intent intent = new Intent(this, AboutusActivity.class);
                startActivity(intent);
                break;
            case  R.id.ll_clean://清除缓存
                // The cache is cleared only after the positive answer; any other result does
                // nothing.
                int id = DialogManager.showTwoButtonDialog(this,"清除缓存","确定要清空缓存数据吗？","确认","取消");
                if (id == DialogManager.RESULT_POSITIVE){

                    // Clears only if some cache was measured; either way the label is set to "0M",
                    // but the toast differs.
                    if (cacheSizeMb > 0){

                        RedCheryEngine.clearCache();
                        cacheSizeMb = 0;

                        cacheSizeText.setText("0M");

                        Toast.makeText(SetuptheActivity.this, "清除缓存:"+cacheSizeLabel+"M", Toast.LENGTH_SHORT).show();

                    }else {

                        cacheSizeText.setText("0M");

                        Toast.makeText(SetuptheActivity.this, "没有更多缓存", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case  R.id.ll_theblacklist://黑名单
                Intent intent3 = new Intent(this,TheblackListActivity.class);
                startActivity(intent3);
                break;
        }
    }
}
