/*
 * Shows a full-screen splash layout and, after a fixed two-second delay, opens either the
 * advertising screen or the guide screen and then closes itself. onCreate picks the target at once
 * by comparing the current app version code with the stored one and checking the stored guide-page
 * flag, then posts one delayed message to the handler. The handler runs on the main thread and
 * calls the matching goto method. The first back press is swallowed so the user cannot leave
 * before that jump happens.
 */
package com.rc.health.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.data.SystemInfo;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {

    private static final int MSG_ADVERTISING = 1000;
    private static final int MSG_GUIDE = 1001;
    private static final long SPLASH_DELAY_MS = 2 * 1000;

    /**
     * Receives the single delayed message posted by jumpToNext; both goto methods finish this
     * activity, so only one message is ever acted on per launch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADVERTISING:
                    gotoAdvertising();
                    break;

                case MSG_GUIDE:
                    gotoGuide();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private ImageView splashImage;

    private String packageName;
    private String versionName;

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }


    /**
     * Returns null rather than throwing when the package lookup fails, so callers must handle a
     * null result.
     */
    public String getVersionName() {
        String versionName = null;

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        jumpToNext();

        initSplashImage();
        initEvent();
        initData();
    }

    private void initSplashImage() {
        splashImage = (ImageView) findViewById(R.id.iv_splash);
    }

    private void initEvent() {
    }

    private void initData() {
    }

    /**
     * The target is chosen before the views are found, and the choice is fixed for this launch
     * because only one delayed message is posted.
     */
    private void jumpToNext() {
        int versionCode = SystemInfo.getAppVersionCode(this);

        boolean isFirstRunning = DataManager.getInstance().getRunningInfo().isGuidePage();
        int oldVersion = DataManager.getInstance().getSettingInfo().getVerCode();

        // Advertising is shown only when the guide-page flag is false and the version changed. For
        // example, with flag false, installed code 5 and stored code 4, advertising is chosen;
        // with flag true, or with both codes at 5, the guide is chosen.
        if (!isFirstRunning && versionCode != oldVersion) {
            handler.sendEmptyMessageDelayed(MSG_ADVERTISING, SPLASH_DELAY_MS);

        } else {
            handler.sendEmptyMessageDelayed(MSG_GUIDE, SPLASH_DELAY_MS);
        }
    }

    /**
     * finish removes the splash from the back stack, so pressing back on the next screen does not
     * return here.
     */
    final void gotoAdvertising() {
        Intent intent = new Intent(this, AdvertisingActivity.class);
        startActivity(intent);
        finish();
    }

    final void gotoGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed, because a repeat count of zero marks it; held-key
        // repeats still reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
