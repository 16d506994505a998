/*
 * Shows the points menu screen and routes taps on its rows: three rows each open a further screen
 * and the back row closes this one. initView must run before initEvent, because initEvent attaches
 * the listener to the rows that initView looks up.
 */
package com.rc.health.helper.Integral;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 关于规则
     */
    private LinearLayout rulesLayout;
    /**
     * 获取积分
     */
    private LinearLayout obtainLayout;
    /**
     * 使用记录
     */
    private LinearLayout useLayout;

    private LinearLayout backLayout;




    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_integral;
    }

    @Override
    protected void initView() {
        backLayout= (LinearLayout) findViewById(R.id.ll_back);
        rulesLayout = (LinearLayout) findViewById(R.id.ll_integral_The_rules);
        obtainLayout = (LinearLayout) findViewById(R.id.ll_To_obtain_integral);
        useLayout = (LinearLayout) findViewById(R.id.ll_use_integral);
    }

    @Override
    protected void initEvent() {

        rulesLayout.setOnClickListener(this);
        obtainLayout.setOnClickListener(this);
        useLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The back icon and title text are looked up inside their own included rows, so the shared
        // ids backtext and text resolve within those rows.
        ImageView returnImage = (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        returnImage.setImageResource(R.mipmap.ic_back);
        TextView title= (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.integral);
        title.setTextColor(getResources().getColor(R.color.color_theme));

    }




    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View v) {
        // One listener serves all four rows and tells them apart by view id; a view with any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.ll_integral_The_rules:
                // This screen is not finished when another is started, so leaving that screen
                // comes back here.
                startActivity(new Intent(getApplicationContext(),IntegralTherulesActivity.class));
                break;
            case R.id.ll_To_obtain_integral:
                startActivity(new Intent(getApplicationContext(),ToobtainintegralActivity.class));
                break;
            case R.id.ll_use_integral:
                startActivity(new Intent(getApplicationContext(),IntegralRecordActivity.class));
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }




}
