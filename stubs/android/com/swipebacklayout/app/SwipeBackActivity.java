/*
 * Stand-in for the SwipeBackLayout library's SwipeBackActivity (com.swipebacklayout.app), which
 * no registry serves here. An AppCompat (so Fragment-) activity that the user closes by dragging
 * its content from the left edge to the right: the content follows the finger, and a release
 * past a third of the width slides it out and finishes the activity; a shorter drag slides back.
 * setSwipeBackEnable(false) turns the gesture off.
 */
package com.swipebacklayout.app;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * This stub offers only setSwipeBackEnable, while the library's SwipeBackActivity also has
 * getSwipeBackLayout and scrollToFinishActivity.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_SIZE_DP = 20;
    private static final float FINISH_FRACTION = 1 / 3f;

    private boolean swipeBackEnable = true;
    private boolean fromEdge;
    private boolean dragging;
    private float downX;
    private float downY;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        if (!enable && dragging) {
            dragging = false;
            slideBack();
        }
        fromEdge = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!swipeBackEnable) {
            return super.dispatchTouchEvent(ev);
        }
        View content = findViewById(android.R.id.content);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                fromEdge = content != null && ev.getX() <= edge;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!fromEdge) {
                    break;
                }
                float dx = ev.getX() - downX;
                if (!dragging) {
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    if (dx > slop && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        // The drag is ours from here on: the views under the finger lose it.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fromEdge = false;
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && content.getTranslationX() > content.getWidth() * FINISH_FRACTION) {
                        content.animate().translationX(content.getWidth()).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    } else {
                        slideBack();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void slideBack() {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.animate().translationX(0);
        }
    }
}
