/*
 * Stand-in for the BGASwipeItemLayout library (here under com.swipeitemlayout), which no registry
 * serves. A list row of exactly two children: the first is the menu (bottom view, laid out at the
 * right edge), the second the row's content (top view). Dragging the content to the left opens
 * the row to show the menu; dragging it back, closeWithAnim() or close() closes it. The delegate
 * hears when a drag starts to open the row, and when the row has opened or closed.
 */
package com.swipeitemlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * This stub always opens by a drag to the left, with the menu fixed at the right edge, and reads
 * no XML attributes. The library's BGASwipeItemLayout takes its swipe direction and other options
 * from attributes and also offers openWithAnim and isOpened.
 */
public class BGASwipeItemLayout extends RelativeLayout {

    public interface BGASwipeItemLayoutDelegate {

        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }

    private View bottomView;
    private View topView;
    private ViewDragHelper dragHelper;
    private BGASwipeItemLayoutDelegate delegate;
    private boolean opened;
    /** Left edge of the top view: 0 when closed, minus the menu's width when open. */
    private int topLeft;

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == topView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return bottomView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-bottomView.getWidth(), Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!opened && delegate != null) {
                    delegate.onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout.this);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                topLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int menuWidth = bottomView.getWidth();
                boolean open = xvel < 0 || (xvel == 0 && -topLeft > menuWidth / 2);
                dragHelper.settleCapturedViewAt(open ? -menuWidth : 0, 0);
                ViewCompat.postInvalidateOnAnimation(BGASwipeItemLayout.this);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    settled();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("BGASwipeItemLayout needs exactly two children: the menu, then the content");
        }
        bottomView = getChildAt(0);
        topView = getChildAt(1);
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Slides the row closed; the delegate hears of it once it has settled.
     */
    public void closeWithAnim() {
        if (dragHelper.smoothSlideViewTo(topView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Closes the row at once, for a row that is about to be removed or reused; the delegate hears
     * of it after the current call returns.
     */
    public void close() {
        dragHelper.abort();
        topLeft = 0;
        requestLayout();
        if (opened) {
            opened = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onBGASwipeItemLayoutClosed(BGASwipeItemLayout.this);
                    }
                }
            });
        }
    }

    private void settled() {
        boolean nowOpen = topLeft != 0;
        if (nowOpen == opened) {
            return;
        }
        opened = nowOpen;
        if (delegate != null) {
            if (opened) {
                delegate.onBGASwipeItemLayoutOpened(this);
            } else {
                delegate.onBGASwipeItemLayoutClosed(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is as tall as the content it lies under.
        bottomView.measure(MeasureSpec.makeMeasureSpec(bottomView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(topView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (opened && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            topLeft = -bottomView.getMeasuredWidth();
        }
        bottomView.layout(width - bottomView.getMeasuredWidth(), 0, width, topView.getMeasuredHeight());
        topView.layout(topLeft, 0, topLeft + topView.getMeasuredWidth(), topView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
