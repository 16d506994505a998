/*
 * Adds pull-up loading to a SwipeRefreshLayout. On its first layout it finds the first ListView
 * child and registers itself as that list's scroll listener. dispatchTouchEvent records the raw Y
 * of the touch-down and of the latest move. On release, and on every list scroll, canLoad checks
 * three things: the last row is visible, no load is running, and the finger moved up by at least
 * the touch slop. When all hold, loadData marks loading and calls the listener. The listener's
 * owner must call setLoading(false) when its page arrives; that removes the footer and clears the
 * recorded positions.
 */
package com.rc.health.helper.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A SwipeRefreshLayout around a ListView that also loads more: when the list is pulled up past
 * its last row, a loading row is added under the list and the OnLoadListener is told; setLoading
 * (false) takes the row away again.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Minimum upward finger travel, in pixels, that counts as a pull.
     */
    private final int mTouchSlop;
    private ListView mListView;
    private View mFooterView;
    private OnLoadListener mOnLoadListener;
    /**
     * Blocks further onLoad calls until setLoading(false), so one pull starts only one load.
     */
    private boolean isLoading = false;
    /**
     * Raw screen Y of the last ACTION_DOWN; zeroed whenever loading ends.
     */
    private float mYDown;
    /**
     * Raw screen Y of the latest ACTION_MOVE; zeroed with mYDown.
     */
    private float mLastY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs only until a ListView is found; with no ListView child, loading can
        // never start.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    // Replaces any scroll listener set on the list before this layout.
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so the distance does not change as the list scrolls
                // under the finger.
                mYDown = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // The event is still passed to super afterwards, so the normal pull-to-refresh
                // handling keeps working.
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Whether the list shows its last row, was pulled up, and no page is loading.
     */
    private boolean canLoad() {
        // Example: down at 900, last move at 850 gives 50, which passes when the slop is 24; a
        // downward drag gives a negative value and never passes.
        return isBottom() && !isLoading && mYDown - mLastY >= mTouchSlop;
    }

    private boolean isBottom() {
        // getCount() > 0 excludes an empty list; the last visible position must equal the
        // adapter's final index.
        return mListView != null && mListView.getAdapter() != null && mListView.getCount() > 0
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }

    private void loadData() {
        if (mOnLoadListener != null) {
            // The flag is set before the listener runs, so scroll callbacks during onLoad cannot
            // start a second load.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Shows or takes away the loading row under the list.
     */
    public void setLoading(boolean loading) {
        // Changes the footer only on a real change, so it is never added twice or removed when
        // absent; with no list yet, only the flag changes.
        if (mListView != null && loading != isLoading) {
            if (loading) {
                // Null data and false make the loading row unselectable.
                mListView.addFooterView(getFooterView(), null, false);
            } else {
                mListView.removeFooterView(getFooterView());
            }
        }
        isLoading = loading;
        // Clearing the positions keeps the finished pull from starting another load at the next
        // scroll event.
        if (!loading) {
            mYDown = 0;
            mLastY = 0;
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    /**
     * Built once and reused, so removeFooterView receives the same instance that addFooterView
     * attached.
     */
    private View getFooterView() {
        if (mFooterView == null) {
            LinearLayout footer = new LinearLayout(getContext());
            footer.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            footer.setPadding(padding, padding, padding, padding);
            footer.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
            TextView text = new TextView(getContext());
            text.setPadding(padding, 0, 0, 0);
            text.setText("正在加载...");
            footer.addView(text);
            mFooterView = footer;
        }
        return mFooterView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Also checked on scroll, so a list that reaches its end after the finger lifts can still
        // load if the last pull distance passed.
        if (canLoad()) {
            loadData();
        }
    }
}
