/*
 * Lists the ways to earn points as tappable rows; each row sends the user to the screen where that
 * action happens and then closes this screen. initView binds the nine rows, initEvent makes the
 * activity their shared click listener, and initData fills in the title bar. onClick picks the
 * destination from the tapped row's id.
 */
package com.rc.health.auxiliary.Integral;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.account.activity.PersonalDataActivity;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.home.activity.ReleaseShareActivity;
import com.rc.health.home.fragment.FragmentFactory;
import com.umeng.analytics.MobclickAgent;

public class ToobtainintegralActivity extends BaseActivity implements View.OnClickListener {
    /**
     * All nine rows are routed through onClick; initEvent relies on initView having filled these
     * fields first, or setOnClickListener would hit null.
     */
    private LinearLayout backLayout, vipLayout, signinLayout, dataLayout, articleLayout, commentsLayout, thumbupLayout, shareLayout, collectionLayout;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_toobtainintegral;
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
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        vipLayout = (LinearLayout) findViewById(R.id.ll_vip_layout);
        signinLayout = (LinearLayout) findViewById(R.id.ll_signin);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);
        articleLayout = (LinearLayout) findViewById(R.id.ll_thearticle);
        commentsLayout = (LinearLayout) findViewById(R.id.ll_comments);
        thumbupLayout = (LinearLayout) findViewById(R.id.ll_thumbup);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        collectionLayout = (LinearLayout) findViewById(R.id.ll_collection);
    }


    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        signinLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        articleLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        thumbupLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The back icon and title text sit inside the back row and title row, so each lookup is
        // scoped to its parent view.
        ImageView imageView = (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        imageView.setImageResource(R.mipmap.ic_back);
        TextView textView = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        textView.setText(R.string.To_obtain_integral);
        textView.setTextColor(this.getResources().getColor(R.color.color_carbon_black));

    }

    @Override
    protected void initComplete() {

    }

    //点击事件
    @Override
    public void onClick(View view) {
        // Looks up the same eight rows again into the fields on every click; the branch taken
        // depends only on view.getId().
        vipLayout = (LinearLayout) findViewById(R.id.ll_vip_layout);
        signinLayout = (LinearLayout) findViewById(R.id.ll_signin);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);
        articleLayout = (LinearLayout) findViewById(R.id.ll_thearticle);
        commentsLayout = (LinearLayout) findViewById(R.id.ll_comments);
        thumbupLayout = (LinearLayout) findViewById(R.id.ll_thumbup);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        collectionLayout = (LinearLayout) findViewById(R.id.ll_collection);
        switch (view.getId()) {
            case R.id.ll_back:
                // Back only closes this screen.
                finish();
                break;
            case R.id.ll_vip_layout:
                // The VIP row depends on login state: logged-in users go to MainActivity the same
                // way as the rows below, others go to LoginActivity, and both paths close this
                // screen.
                if (DataManager.getInstance().getRunningInfo().isLogin()) {
                    Intent intent = new Intent(ToobtainintegralActivity.this, MainActivity.class);
                    //切换到首页
                    FragmentFactory.clealFragment();
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(ToobtainintegralActivity.this, LoginActivity.class));
                    finish();
                }
                break;
            case R.id.ll_signin:
                // The sign-in, comments, thumbs-up, share and collection rows all take this same
                // path: clear fragments, open MainActivity, close this screen.
                Intent intent = new Intent(ToobtainintegralActivity.this, MainActivity.class);
                //切换到首页
                FragmentFactory.clealFragment();
                startActivity(intent);
                finish();
                break;
            case R.id.ll_data:
                // The profile-data and article rows open their own screens and leave the fragments
                // alone.
                startActivity(new Intent(ToobtainintegralActivity.this, PersonalDataActivity.class));
                finish();
                break;
            case R.id.ll_thearticle:
                startActivity(new Intent(ToobtainintegralActivity.this, ReleaseShareActivity.class));
                finish();
                break;
            case R.id.ll_comments:
                Intent intent1 = new Intent(ToobtainintegralActivity.this, MainActivity.class);
                //切换到首页
                FragmentFactory.clealFragment();
                startActivity(intent1);
                finish();
                break;
            case R.id.ll_thumbup:
                Intent intent2 = new Intent(ToobtainintegralActivity.this, MainActivity.class);
                //切换到首页
                FragmentFactory.clealFragment();
                startActivity(intent2);
                finish();
                break;
            case R.id.ll_share:
                Intent intent3 = new Intent(ToobtainintegralActivity.this, MainActivity.class);
                //切换到首页
                FragmentFactory.clealFragment();
                startActivity(intent3);
                finish();
                break;
            case R.id.ll_collection:
                Intent intent4 = new Intent(ToobtainintegralActivity.this, MainActivity.class);
                //切换到首页
                FragmentFactory.clealFragment();
                startActivity(intent4);
                // Every branch finishes after starting the next screen, so returning from there
                // skips this list; ids with no case do nothing.
                finish();
                break;


        }
    }
}
