/*
 * Detects the soft keyboard only from size changes: onSizeChanged tracks the tallest height seen
 * at the current width and compares the current height with it. It therefore works only when the
 * window resizes for the keyboard. The listener is called only when the shown-or-hidden state
 * flips, never for a size change that keeps the state.
 */
package com.rc.health.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout at the root of a screen that resizes for the soft keyboard: when it shrinks
 * by more than 100dp below the tallest height it had at its width, the keyboard is taken as
 * shown, and when it grows back, as hidden. The listener hears each change.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    private IOnKeyboardStateChangedListener mListener;
    /**
     * The tallest height seen at the current width, which is the baseline for measuring the
     * keyboard.
     */
    private int mMaxHeight;
    /**
     * The last state reported; it starts false, so the first layout reports nothing unless it
     * already looks shrunk.
     */
    private boolean mKeyboardShown;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // A new width (first layout, rotation) starts the measure again.
            mMaxHeight = h;
        }
        mMaxHeight = Math.max(mMaxHeight, h);
        float threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());
        // At density 3 the threshold is 300px; a maximum of 1900px and a height of 1100px is 800px
        // short, so the keyboard counts as shown.
        boolean shown = mMaxHeight - h > threshold;
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            // A listener set after a change misses it and hears only later flips.
            if (mListener != null) {
                mListener.onKeyboardStateChanged(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
            }
        }
    }
}
