/*
 * Draws the whole switch itself from isChecked. onMeasure asks for a fixed 52 by 30 dp, and onDraw
 * paints a track across the full view and then a white circle at one end. Flipping the checked
 * state on a tap is left to ToggleButton, so there is no touch code here.
 */
package com.rc.health;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ToggleButton;

/**
 * An on/off switch drawn as a rounded track with a round knob: the knob sits right on a green
 * track when checked and left on a grey one when not. A tap toggles it. It is a ToggleButton, so
 * a layout that names it also serves screens that look the same id up as a ToggleButton.
 */
public class UISwitchButton extends ToggleButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Background and on/off texts are cleared so that ToggleButton draws no text or default
        // background under the painted track.
        setBackgroundDrawable(null);
        setTextOn("");
        setTextOff("");
        setText("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // resolveSize keeps the wanted size unless the parent's spec caps it. At density 2 that is
        // 104 by 60 px.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        mTrack.set(0, 0, getWidth(), height);
        mPaint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        // For a view 60 px tall: radius 30 and inset 4, so the knob has radius 26 and its centre
        // sits 30 px from the left or right edge, leaving a 4 px rim of track.
        float inset = height / 15f;
        float knobX = isChecked() ? getWidth() - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, radius, radius - inset, mPaint);
    }
}
