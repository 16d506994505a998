/*
 * A footer row with four displays: empty, spinner with text, and two text notices, all chosen
 * through setState, which also makes the row clickable only in the error state. The constructor
 * puts a small spinner and a text view side by side and installs its own click handler on the view
 * itself. setOnClickListener is overridden, so callers only store the retry listener that this
 * handler calls.
 */
package com.rc.health.home.recyle;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The last row of a paged list: empty while nothing happens, a spinner while the next page
 * loads, a notice at the end of the list, and a retry notice when a page failed.
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        /** Nothing shown. */
        Normal,
        /** No more pages. */
        TheEnd,
        /** The next page is loading. */
        Loading,
        /** The last page failed; a tap retries. */
        NetWorkError
    }

    private State mState = State.Normal;
    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private View.OnClickListener mRetryListener;
    private final int mPadding;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12dp converted to pixels for the current screen; it is the gap before the text and the
        // padding of every visible state.
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar);
        mTextView = new TextView(context);
        mTextView.setPadding(mPadding, 0, 0, 0);
        addView(mTextView);
        // In the error state a tap shows the spinner again and hands the retry to the listener.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == State.NetWorkError && mRetryListener != null) {
                    // The spinner is shown before the listener runs, so any state the listener
                    // sets at once is the one that stays.
                    setState(State.Loading);
                    mRetryListener.onClick(v);
                }
            }
        });
        // This also clears the clickable flag that setting the click listener above turned on.
        setState(State.Normal);
    }

    /**
     * The listener that a tap in the NetWorkError state calls.
     */
    @Override
    public void setOnClickListener(View.OnClickListener retryListener) {
        mRetryListener = retryListener;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Loading:
                show(true, "正在加载...");
                break;
            case TheEnd:
                show(false, "没有更多了");
                break;
            case NetWorkError:
                show(false, "网络不给力,点击重试");
                break;
            default:
                // Nothing shown, and no height taken.
                setPadding(0, 0, 0, 0);
                mProgressBar.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
                break;
        }
        // Taps outside NetWorkError are not delivered; in NetWorkError with no retry listener a
        // tap changes nothing.
        setClickable(state == State.NetWorkError);
    }

    private void show(boolean progress, String text) {
        setPadding(mPadding, mPadding, mPadding, mPadding);
        mProgressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(text);
    }
}
