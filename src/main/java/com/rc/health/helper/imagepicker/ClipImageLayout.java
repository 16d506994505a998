/*
 * Crop widget that stacks a ClipZoomImageView under a ClipImageBorderView, both filling the
 * layout. The constructor gives both children the same horizontal padding so the drawn frame and
 * the clipped region line up. Images go to the zoom view, and getClippedBitmap returns what that
 * view's clip() produces.
 */
package com.rc.health.helper.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{

	private ClipZoomImageView zoomImageView;

	private ClipImageBorderView borderView;

	private int horizontalPadding = 0;

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		zoomImageView = new ClipZoomImageView(context);
		borderView = new ClipImageBorderView(context);

		android.widget.RelativeLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(zoomImageView, lp);
		this.addView(borderView, lp);

		// The padding starts at 0 dp, so both children receive 0 pixels.
		horizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
						.getDisplayMetrics());
		zoomImageView.setHorizontalPadding(horizontalPadding);
		borderView.setHorizontalPadding(horizontalPadding);
	}

	public void setImageDrawable(Drawable drawable)
	{
		zoomImageView.setImageDrawable(drawable);
	}
	
	public void setImageBitmap(Bitmap bitmap)
	{
		zoomImageView.setImageBitmap(bitmap);
	}

	/**
	 * Only updates this field; the children keep the padding passed to them in the constructor.
	 */
	public void setHorizontalPadding(int p) {
		horizontalPadding = p;
	}

	/**
	 * 裁切图片
	 * 
	 * @return
	 */
	public Bitmap getClippedBitmap()
	{
		return zoomImageView.clip();
	}

}
