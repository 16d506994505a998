/*
 * Implementations receive the wheel itself, so one listener can serve several wheels.
 */
package com.rc.health.account.wheelview;

/**
 * Hears a WheelView start and finish scrolling; when it finishes, the wheel rests on its current
 * item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
