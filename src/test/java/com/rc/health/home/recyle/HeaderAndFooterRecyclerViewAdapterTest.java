/*
 * Wraps a three-row TextRows adapter in HeaderAndFooterRecyclerViewAdapter, adds one header, and
 * checks the item count, the order of children after layout and the position
 * RecyclerItemClickListener reports. tap() sends a down and an up event at a child's vertical
 * middle, and the click positions are captured in a one-element array.
 */
package com.rc.health.home.recyle;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Rows sit after the header, and a tap reports the row's position in the data. */
@RunWith(RobolectricTestRunner.class)
public class HeaderAndFooterRecyclerViewAdapterTest {

    @Test
    public void positionsAreOffsetByTheHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(new TextRows(3));
        list.setAdapter(adapter);
        TextView header = new TextView(activity);
        adapter.addHeaderView(header);
        // The second add of the same view is ignored: the count is 3 rows plus 1 header, 4 rather
        // than 5.
        adapter.addHeaderView(header); // added once only
        assertEquals(4, adapter.getItemCount());

        activity.setContentView(list);
        // Idling the main looper runs the layout pass, so the list has children to look up.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(header, list.getChildAt(0));
        // Child 1 is the first data row, because the header takes child 0.
        assertEquals("row 0", ((TextView) list.getChildAt(1)).getText().toString());

        // A one-element array lets the anonymous listener write a result that the test can read.
        final int[] clicked = {-1};
        list.addOnItemTouchListener(new RecyclerItemClickListener(activity) {
            @Override
            protected void onItemClick(View view, int position) {
                clicked[0] = position;
            }
        });
        tap(list, list.getChildAt(2));
        // Child 2 is data row 1: the reported position has the header subtracted.
        assertEquals(1, clicked[0]);

        clicked[0] = -1;
        tap(list, header);
        // Tapping the header leaves -1, so no click is reported for it.
        assertEquals(-1, clicked[0]);
    }

    private static void tap(RecyclerView list, View row) {
        // The middle of the row keeps the touch inside it; a 40 px row whose top is at 80 gives y
        // = 100.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up use the same coordinates, so the list sees a tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
