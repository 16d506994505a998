/*
 * Shows a full-screen advertising image and then moves on to MainActivity, either when the user
 * taps a target region of the image or when a five-second Timer fires. Both paths clear the
 * FragmentFactory cache, start MainActivity and finish this activity. The tap path also turns off
 * the running info's advertising flag and cancels the timer, so the scheduled jump does not fire a
 * second time. The first press of the back key is swallowed, and the ViewPager page callbacks do
 * nothing.
 */
package com.rc.health.account.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.home.fragment.FragmentFactory;
import com.rc.health.lib.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertisingActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ImageView advertisingImage;
    /**
     * Shared by the tap handler, the scheduled task and onDestroy; cancelling it drops the pending
     * five-second jump to MainActivity.
     */
    Timer timer = new Timer();
    private boolean autoSkip = true;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_advertising;
    }

    @Override
    protected void initView() {
        advertisingImage = (ImageView) findViewById(R.id.iv_advertising);
    }

    @Override
    protected void initEvent() {
        // Swipe-back is turned off, leaving only the tap and the timer as ways off this screen.
        setSwipeBackEnable(false);
    }

    @Override
    protected void initData() {
        advertisingImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap area given in 720x1280 image coordinates, compared as relative positions
                    RectF rectF = new RectF(215, 1150, 505, 1215);
                    float x = event.getX();
                    float y = event.getY();
                    // Dividing by the view size turns the touch point into fractions from 0 to 1,
                    // so the check works at any screen size: a tap at (360, 1180) on a 720x1280
                    // view gives (0.5, 0.92), which lies inside the target of about 0.30–0.70 wide
                    // by 0.90–0.95 high.
                    x /= v.getWidth();
                    y /= v.getHeight();
                    LogUtils.debug("RedCherry", x + "***" + y);
                    if (x >= rectF.left/720 && x <= rectF.right/720 && y >= rectF.top/1280&& y <= rectF.bottom/1280) {
                        DataManager.getInstance().getRunningInfo().setShowAdvertising(false);
                        AdvertisingActivity.this.timer.cancel();
                        Intent intent = new Intent(AdvertisingActivity.this, MainActivity.class);
                        FragmentFactory.clealFragment();
                        AdvertisingActivity.this.startActivity(intent);
                        AdvertisingActivity.this.finish();
                    }
                }
                // Every event is consumed, including ACTION_DOWN, which the view needs in order to
                // receive the later ACTION_UP.
                return true;
            }
        });
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(AdvertisingActivity.this, MainActivity.class);
                FragmentFactory.clealFragment();
                AdvertisingActivity.this.startActivity(intent);
                AdvertisingActivity.this.finish();
            }
        };
        // The task runs once, 5000 ms after initData, unless the timer has been cancelled by a tap
        // or by onDestroy.
        timer.schedule(task, 5000);
    }

    @Override
    protected void initComplete() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the task from starting MainActivity after this screen has been
        // destroyed.
        timer.cancel();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeating back press is consumed; repeats and other keys go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
