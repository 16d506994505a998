/*
 * Overlay that marks a square crop region: the side is the view width minus twice the horizontal
 * padding, centred vertically. onDraw darkens the four areas outside the square with translucent
 * black and then strokes a white border around it. ClipImageLayout sets the padding so this frame
 * matches the region ClipZoomImageView clips.
 */
package com.rc.health.helper.imagepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View
{

	private int borderColor = Color.parseColor("#FFFFFF");

	private int borderWidth = 1;

	private Paint paint;

	private int clipWidth;
	private int horizontalPadding;
	private int verticalPadding;

	public ClipImageBorderView(Context context)
	{
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The 1 dp default is converted to pixels once, at construction.
		borderWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
						.getDisplayMetrics());

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Example: width 1080, height 1920, padding 0 gives clipWidth 1080 and verticalPadding
		// (1920-1080)/2 = 420, so the frame spans y 420 to 1500.
		int width = getWidth() - horizontalPadding * 2;
		clipWidth = width;

		// 计算距离屏幕垂直边界 的边距
		verticalPadding = (getHeight() - clipWidth) / 2;

		paint.setColor(Color.parseColor("#aa000000"));
		paint.setStyle(Paint.Style.FILL);

		// Left and right strips cover the full height; top and bottom strips span only between
		// them, so no area is shaded twice.
		canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint); // 左边阴影
		canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(),
				getHeight(), paint); // 右边阴影
		canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding,
				verticalPadding, paint); // 上边阴影
		canvas.drawRect(horizontalPadding, getHeight() - verticalPadding,
				getWidth() - horizontalPadding, getHeight(), paint); // 下边阴影
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(horizontalPadding, verticalPadding, getWidth()
				- horizontalPadding, getHeight() - verticalPadding, paint);

	}

	/**
	 * Only stores the value; it is used from the next onDraw on, and nothing here triggers a
	 * redraw.
	 */
	public void setHorizontalPadding(int p) {
		horizontalPadding = p;
	}
}
