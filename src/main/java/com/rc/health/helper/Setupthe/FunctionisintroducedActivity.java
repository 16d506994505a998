/*
 * Shows the function introduction screen from its layout under a themed header; the only
 * interaction is the back area, which closes the activity.
 */
package com.rc.health.helper.Setupthe;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;

public class FunctionisintroducedActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_functionisintroduced;
    }

    @Override
    protected void initView() {
        // Must run before initEvent, which attaches the click listener to this view.
        backLayout=(LinearLayout)findViewById(R.id.ll_back);
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The header icon and title are resolved inside the included ll_back and ll_title layouts.
        ImageView imageView= (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        imageView.setImageResource(R.mipmap.ic_back);
        TextView title= (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.Function_is_introduced);
        title.setTextColor(getResources().getColor(R.color.color_theme));
    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // ll_back is the only view registered with this listener, so no other id reaches this
            // switch.
            case R.id.ll_back:finish();break;

        }
    }
}
