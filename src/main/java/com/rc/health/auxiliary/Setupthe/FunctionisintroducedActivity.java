/*
 * Shows a static feature-introduction page under the shared title bar. The back control is the
 * only view wired to a click listener, and any click on it closes the screen. Unlike the other
 * settings screens, the title is drawn in the theme color.
 */
package com.rc.health.auxiliary.Setupthe;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能介绍
 */

public class FunctionisintroducedActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;

    @Override
    protected int getLayoutResourceId(){return R.layout.activity_functionisintroduced;}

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
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //通用标题栏
        ImageView iv = findViewById(R.id.ll_back).findViewById(R.id.backtext);
        iv.setImageResource(R.mipmap.ic_back);
        TextView title = findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.Function_is_introduced);
        title.setTextColor(getResources().getColor(R.color.color_theme));
    }

    @Override
    protected void initComplete() {

    }

    /**
     * Only backLayout is registered with this listener, so every click here is a back action and
     * closes the screen without checking the view id.
     */
    @Override
    public void onClick(View v) {
        //返回
        finish();
    }
}
