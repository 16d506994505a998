/*
 * Shows the first-run guide once. initData records in the running info that the guide page need
 * not show again. The enter button starts MainActivity and finishes this screen, so back does not
 * return to the guide.
 */
package com.rc.health.account.activity;

import android.content.Intent;
import android.view.View;

import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.home.fragment.FragmentFactory;

/**
 * 第一次启动的引导页: 进入后记下引导已看过, 点击按钮进入主页。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_enter).setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        setSwipeBackEnable(false);
    }

    @Override
    protected void initData() {
        DataManager.getInstance().getRunningInfo().setGuidePage(false);
    }

    @Override
    protected void initComplete() {
    }

    @Override
    public void onClick(View v) {
        // FragmentFactory.clealFragment runs before MainActivity creates its tab pages from
        // FragmentFactory.
        FragmentFactory.clealFragment();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
