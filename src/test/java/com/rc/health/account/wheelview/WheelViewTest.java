/*
 * Builds a twelve-item numeric wheel with five visible items, lays it out, and drags it with
 * synthetic touch events. The tests then check the item it settles on and the item reported to the
 * scroll listener. Item indices run 0 to 11 and show 01 to 12.
 */
package com.rc.health.account.wheelview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.rc.health.account.wheelview.adapter.NumericWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A wheel's value after a drag, at its ends, and round a cyclic wheel. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private WheelView wheel;
    private int itemHeight;
    /**
     * An array, so the anonymous listener can write to it; -1 until a scroll finishes.
     */
    private final int[] finishedOn = {-1};

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%02d"));
        wheel.setVisibleItems(5);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                finishedOn[0] = w.getCurrentItem();
            }
        });
        // The height is unspecified, so the wheel sizes itself from its five visible items;
        // dividing by five gives the pixel height of one item.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        itemHeight = wheel.getMeasuredHeight() / 5;
        // Layout gives the view its bounds so the touch events land inside it.
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
    }

    @Test
    public void dragSettlesOnTheNearestItem() {
        wheel.setCurrentItem(2);
        // Moving the finger up advances the index: from 2, three items and a third come to 5,
        // because the extra third rounds down to the nearest item.
        drag(-3 * itemHeight - itemHeight / 3); // a third of an item past three items up
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(5, finishedOn[0]);

        // Moving down lowers the index: from 5, one and two thirds items round to two items,
        // giving 3.
        drag(itemHeight + itemHeight * 2 / 3); // two thirds past one item down
        assertEquals(3, wheel.getCurrentItem());
    }

    @Test
    public void plainWheelStopsAtItsEnds() {
        wheel.setCurrentItem(10);
        // From 10, five items up would pass the last index, 11, so a non-cyclic wheel stops there.
        drag(-5 * itemHeight);
        assertEquals(11, wheel.getCurrentItem());
    }

    @Test
    public void cyclicWheelGoesRound() {
        wheel.setCyclic(true);
        wheel.setCurrentItem(0);
        // A cyclic wheel wraps: from 0, two items down go to 11 and then 10.
        drag(2 * itemHeight);
        assertEquals(10, wheel.getCurrentItem());
    }

    /** Drags by dy pixels, then holds still before lifting, so nothing flings. */
    private void drag(int dy) {
        float x = 150;
        float y = wheel.getMeasuredHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The second move repeats the same position a second later, so the speed at lift-off is
        // zero and no fling follows; x is the middle of the 300-pixel width.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
