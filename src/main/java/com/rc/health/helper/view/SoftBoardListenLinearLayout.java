/*
 * Passes every size change of this LinearLayout to one optional listener, with the new and old
 * width and height, after the superclass has handled it. When the layout fills a window that
 * resizes for the soft keyboard, the height shrinks (h < oldh) when the keyboard opens and grows
 * back when it closes.
 */
package com.rc.health.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener each change of its size, so a screen that resizes for
 * the soft keyboard hears when the keyboard shows and hides.
 */
public class SoftBoardListenLinearLayout extends LinearLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * One listener at a time; each set replaces the last, and null stops the calls.
     */
    private OnSizeChangedListener mListener;

    public SoftBoardListenLinearLayout(Context context) {
        super(context);
    }

    public SoftBoardListenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
