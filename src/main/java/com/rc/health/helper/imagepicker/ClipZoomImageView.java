/*
 * mMatrix is the only state of the picture's placement. fitImage rebuilds it whenever the
 * drawable, the view size or the padding changes; the scale detector and the drag in onTouchEvent
 * post their changes onto it; and every change passes through keepSquareCovered before it is
 * applied. The clip square is centred in the view. It is as wide as the view minus twice the
 * horizontal padding, but no taller than the view.
 */
package com.rc.health.helper.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under ClipImageBorderView's square: it starts scaled so that it just covers the
 * square and centred, can be zoomed with two fingers (up to four times) and dragged, and never
 * leaves part of the square uncovered. clip() gives what the square shows.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The zoom limit is relative to the fitted scale, not to the picture's own pixel size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for reading the matrix; getScale reads only the x scale, which equals the y
     * scale because every scale here is uniform.
     */
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * The scale at which the picture just covers the square; zooming never goes below it.
     */
    private float mInitScale = 1f;
    /**
     * The gap on each side between the view's edge and the square.
     */
    private int mHorizontalPadding;
    private float mLastX;
    private float mLastY;
    /**
     * Finger count of the previous event; it is 0 after a release, so the next touch sets a new
     * drag anchor.
     */
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        // MATRIX makes ImageView draw with the matrix set here, instead of fitting the image
        // itself.
        setScaleType(ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Side of the clip square. */
    private int getClipSide() {
        // The smaller of the free width and the full height: a 1080x1500 view with 40px padding
        // gives 1000.
        return Math.min(getWidth() - 2 * mHorizontalPadding, getHeight());
    }

    private int getVerticalPadding() {
        // Half the spare height goes above the square and half below: a 1500px view with a 1000px
        // side gives 250.
        return (getHeight() - getClipSide()) / 2;
    }

    /**
     * Scales the picture to just cover the clip square and centres it in the view.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Called from ImageView's constructor too, before this class's fields exist.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        int side = getClipSide();
        // The larger of the two ratios covers the square in both directions: a 2000x1000 picture
        // with a 1000px side gives max(0.5, 1) = 1, so the picture is 2000 wide and overflows
        // sideways.
        mInitScale = Math.max(side / (float) dw, side / (float) dh);
        // Reset drops any earlier zoom and drag, so a new drawable or size always starts from the
        // fitted state.
        mMatrix.reset();
        mMatrix.postScale(mInitScale, mInitScale);
        // Centres the scaled picture in the view, which is also the square's centre.
        mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2f, (getHeight() - dh * mInitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // The wanted scale is clamped between the fitted scale and four times it, and the factor
        // is recomputed from it: at scale 3.8, fitted scale 1 and factor 1.2, the target is 4 and
        // the factor applied is 4 / 3.8.
        float target = Math.max(mInitScale, Math.min(mInitScale * MAX_ZOOM, scale * factor));
        factor = target / scale;
        // Scaling about the fingers' focus keeps the point under them fixed.
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        // Zooming out about a point away from the centre can open a gap at an edge of the square;
        // this moves the picture back over it.
        keepSquareCovered();
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to report onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; the drag below still runs, so a pinch also pans the
        // picture with the movement of the fingers' centre.
        mScaleGestureDetector.onTouchEvent(event);
        // The drag follows the centre of all fingers; a change in their number restarts it.
        float x = 0;
        float y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        // Setting a new anchor when a finger is added or lifted stops the jump of the centre point
        // from moving the picture.
        if (pointerCount != mLastPointerCount) {
            mLastPointerCount = pointerCount;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    keepSquareCovered();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the picture back so that it covers the whole clip square.
     */
    private void keepSquareCovered() {
        Drawable drawable = getDrawable();
        // The picture's bounds under the current matrix, in view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float left = mHorizontalPadding;
        float right = getWidth() - mHorizontalPadding;
        float top = getVerticalPadding();
        float bottom = getHeight() - getVerticalPadding();
        float dx = 0;
        float dy = 0;
        // Each axis is moved only by the gap on one side; the picture is never smaller than the
        // square, so closing one gap cannot open the other. If the picture's left edge is at 60
        // and the square's is at 40, it moves 20 to the left.
        if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < right) {
            dx = right - rect.right;
        }
        if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < bottom) {
            dy = bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * The part of the picture inside the clip square, as a square bitmap of the square's size.
     */
    public Bitmap clip() {
        // Draws the view as it is shown, matrix included, into a bitmap of the full view size,
        // then cuts out the square at its padding offsets.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int side = getClipSide();
        return Bitmap.createBitmap(bitmap, mHorizontalPadding, getVerticalPadding(), side, side);
    }
}
