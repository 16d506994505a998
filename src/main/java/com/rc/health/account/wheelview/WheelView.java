/*
 * Keeps the current item index and a pixel offset of less than one row, and onDraw places every
 * row from these two values. Drag moves go to doScroll, which folds each whole row height of
 * offset into the current item. On release, either a Scroller fling is stepped frame by frame
 * through flingStep, still going through doScroll, or justify snaps at once. justify ends every
 * gesture: it clears the offset and sends onScrollingFinished to the listeners that startScrolling
 * earlier told of the start. setCurrentItem and setViewAdapter also clear the offset, so the new
 * item lands exactly in the middle row.
 */
package com.rc.health.account.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.rc.health.account.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the item in the middle row is the current one. Dragging turns the
 * wheel item by item, a fling keeps it turning, and when it stops it settles on the item nearest
 * the middle and tells its scrolling listeners. A cyclic wheel goes round from the last item to
 * the first; any other stops at its ends.
 */
public class WheelView extends View {

    /**
     * Supplies the count and the texts; while null the count is zero, so touches are refused and
     * no rows are drawn.
     */
    private NumericWheelAdapter adapter;
    private int currentItem = 0;
    /**
     * Rows that the measured height holds; onDraw paints one extra row above and one below so that
     * rows sliding in are already drawn.
     */
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row pitch in pixels, 40dp; it sets the layout and is also the unit by which doScroll turns
     * offset into items.
     */
    private final int itemHeight;

    /** Pixels the items are moved down from their rest places; less than one item. */
    private int scrollingOffset = 0;
    /**
     * True from the first moved pixel of a drag until justify; it decides whether a release may
     * fling and whether finish listeners are told.
     */
    private boolean isScrollingPerformed = false;
    /**
     * Y of the last touch event that moved the wheel; a move of less than a pixel leaves it
     * unchanged, so small moves add up until delta reaches a whole pixel.
     */
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    /**
     * The scroller's Y at the previous fling step; flings start from 0, so each step passes only
     * the distance since the last frame to doScroll.
     */
    private int lastScrollY;
    /**
     * Release speeds at or below this, in pixels per second, snap with justify instead of
     * flinging.
     */
    private final int minFlingVelocity;

    /**
     * One fling frame: advances the scroller, applies the distance moved since the last frame,
     * then either schedules itself for the next frame or, once the scroller is finished (also when
     * doScroll stops it at an end), settles with justify.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Texts are drawn centred on the view's horizontal middle; the current row uses the larger
        // 18sp black paint, the others 16sp grey.
        itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        adapter = viewAdapter;
        // A shorter list (fewer days in a month) keeps the wheel on its last item, cyclic or not.
        setCurrentItem(Math.min(currentItem, getItemsCount() - 1));
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Puts the item at index in the middle row: a cyclic wheel counts round, any other clamps to
     * its items.
     */
    public void setCurrentItem(int index) {
        currentItem = normalize(index);
        // Clearing the offset puts the new item exactly in the middle row.
        scrollingOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            // The double modulo keeps negative indexes in range: with 12 items, -1 gives ((-1 %
            // 12) + 12) % 12 = 11.
            return ((index % count) + count) % count;
        }
        // A non-cyclic wheel clamps instead: with 12 items, 15 gives 11 and -3 gives 0.
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        // The width fits the widest text at the larger current-row size, plus one row height of
        // slack; every item is measured, so the cost grows with the size of the range.
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, currentPaint.measureText(adapter.getItemText(i).toString()));
        }
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        // The height holds exactly visibleItems rows: with the default 5 rows of 40dp, 200dp plus
        // padding.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (count > 0) {
            // With 5 visible rows, half is 3, so seven rows from -3 to +3 are drawn; the outer
            // ones lie partly or wholly outside the view until the offset slides them in.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (cyclic) {
                    // Only a cyclic wheel wraps; otherwise indexes outside the range stay as they
                    // are, getItemText returns null for them, and those rows are left blank past
                    // the ends.
                    index = ((index % count) + count) % count;
                }
                CharSequence text = adapter.getItemText(index);
                if (text == null) {
                    continue;
                }
                // Row i sits i rows from the centre, shifted by the offset; an offset of 15 with
                // 40px rows puts row 0 15px below the centre.
                float y = centerY + i * itemHeight + scrollingOffset;
                // The row whose centre lies within half a row of the middle gets the current
                // paint. So mid-drag the highlight moves before currentItem changes: with an
                // offset of 25 and 40px rows, row -1 is 15px above the centre and is highlighted.
                Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? currentPaint : itemPaint;
                // Subtracting half of descent plus ascent centres the glyphs vertically on y,
                // instead of putting the baseline there.
                canvas.drawText(text.toString(), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
        // Two lines frame the middle row, one row height apart.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on an empty or disabled wheel leaves the touch to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger going down stops a running fling at once; the wheel stays at its
                // current offset until the release justifies it.
                scroller.forceFinished(true);
                removeCallbacks(flingStep);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps parents, such as scrolling containers, from taking the vertical drag
                    // away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta is a drag downward, which moves the items down and brings
                // earlier items to the middle.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityY = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Only a real drag can fling; a tap, whatever its velocity, just justifies.
                if (isScrollingPerformed && Math.abs(velocityY) > minFlingVelocity) {
                    lastScrollY = 0;
                    // The fling starts at 0 and has an almost unbounded range; the wheel's ends
                    // are kept by doScroll, not by the scroller's limits.
                    scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(flingStep);
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends onScrollingStarted once per gesture; later moves find the flag already set.
     */
    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Moves the items down by delta pixels (up when negative); each whole item passed changes the
     * current item.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero, which splits the offset into whole items passed
        // and a remainder of the same sign: an offset of 95 with 40px rows gives 2 items and 15px
        // left over.
        int items = scrollingOffset / itemHeight;
        // Moving down brings earlier items to the middle, hence the subtraction.
        int pos = currentItem - items;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // At the first item only the items actually available are taken off. With current item
            // 1 and an offset of 130px, items is 3 and pos is -2; items becomes 1 and pos 0, and
            // the 90px left over is cleared below.
            items = currentItem;
            pos = 0;
        } else if (pos >= count) {
            // The same at the last item, where items is negative. With 12 items, current item 9
            // and an offset of -170px, items is -4 and pos is 13; items becomes -2 and pos 11, and
            // the -90px left over is cleared.
            items = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= items * itemHeight;
        currentItem = pos;
        if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            // An end item does not move past the middle row.
            scrollingOffset = 0;
            // Stopping the scroller here makes the next flingStep find it finished and call
            // justify, so a fling stops dead at an end.
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Settles on the item nearest the middle row and tells the listeners that scrolling finished.
     */
    private void justify() {
        // More than half a row of offset means the neighbour is nearer. A positive offset means
        // the items moved down, so the previous item is chosen: 25px of 40 goes back one item,
        // while 20px stays.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            currentItem = normalize(currentItem + (scrollingOffset > 0 ? -1 : 1));
        }
        scrollingOffset = 0;
        invalidate();
        // Finish is sent only after a drag has started; a plain tap does not call the listeners.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
