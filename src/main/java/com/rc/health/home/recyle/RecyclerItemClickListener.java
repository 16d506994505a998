/*
 * Turns touches on a RecyclerView into row clicks. Each intercepted event goes to a gesture
 * detector that answers true only when a single tap ends, and only then is the position of the row
 * under the finger found and reported. Touches are never consumed, so scrolling and the rows' own
 * touch handling go on as usual.
 */
package com.rc.health.home.recyle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a row of a RecyclerView with the row's position in the list's data: in a
 * HeaderAndFooterRecyclerViewAdapter the headers are not counted, and taps on headers and footers
 * are not reported.
 */
public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    protected abstract void onItemClick(View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The row is looked up before the detector sees the event, so events that land outside
        // every row never reach the detector.
        if (child == null || !mGestureDetector.onTouchEvent(e)) {
            return false;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
            // With 2 headers, adapter position 5 is reported as row 3. A negative result means a
            // header; a result at or past the inner count means a footer.
            position -= wrapper.getHeaderViewsCount();
            if (position < 0 || position >= wrapper.getInnerAdapter().getItemCount()) {
                return false;
            }
        }
        onItemClick(child, position);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
