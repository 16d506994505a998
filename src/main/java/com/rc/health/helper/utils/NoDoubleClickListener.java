/*
 * Subclasses put their click work in onNoDoubleClick. onClick passes a click on only when at least
 * a second has passed since the last click it passed on, timed with elapsedRealtime, which does
 * not change when the wall clock is set. Each instance keeps its own time, so one instance shared
 * by several views throttles them all together.
 */
package com.rc.health.helper.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 点击监听：与上次点击相隔不到一秒的点击被忽略
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
