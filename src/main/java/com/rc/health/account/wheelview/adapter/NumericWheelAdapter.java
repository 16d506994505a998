/*
 * Maps an index to a number by adding minValue, so index 0 is minValue and the count covers the
 * range inclusively; WheelView reads counts and texts from it and gets null for rows past the
 * ends.
 */
package com.rc.health.account.wheelview.adapter;

import android.content.Context;

/**
 * The items of a WheelView: the whole numbers from min to max, each written with an optional
 * String.format pattern and followed by a suffix.
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String suffix = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix == null ? "" : suffix;
    }

    public int getItemsCount() {
        // Both ends are included: 1 to 31 gives 31 items, and min equal to max gives one.
        return maxValue - minValue + 1;
    }

    /**
     * The text of the item at index, or null outside the range.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // With the pattern "%02d", min 0, index 5 and suffix "h", the text is "05h".
        return (format != null ? String.format(format, value) : Integer.toString(value)) + suffix;
    }
}
