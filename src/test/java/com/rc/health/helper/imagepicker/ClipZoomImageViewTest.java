/*
 * Lays an 800x600 bitmap into a 400x700 ClipZoomImageView with 20 px horizontal padding, then
 * checks the clipped size and that a drag stops at the border square.
 */
package com.rc.health.helper.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The clipped avatar is the square inside the border, and a drag never uncovers it. */
@RunWith(RobolectricTestRunner.class)
public class ClipZoomImageViewTest {

    @Test
    public void clipGivesTheBorderSquare() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClipZoomImageView view = new ClipZoomImageView(activity);
        // The square's side is the width less the padding on both sides: 400 − 2 × 20 = 360, the
        // clip size asserted below.
        view.setHorizontalPadding(20);
        view.setImageBitmap(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        // Measure and layout run before clip(), so the view has its 400x700 size when the square
        // is taken.
        view.layout(0, 0, 400, 700);

        Bitmap avatar = view.clip();
        assertEquals(360, avatar.getWidth());
        assertEquals(360, avatar.getHeight());

        // A long drag to the right stops with the picture's left edge at the square's.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // A 1000 px move to the right would carry the picture's left edge far past the square. The
        // check below expects it held at x = 20.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 1100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 1100, 300, 0));
        RectF picture = new RectF(0, 0, 800, 600);
        view.getImageMatrix().mapRect(picture);
        assertEquals(20f, picture.left, 0.5f);
        // 170 and 530 are the square's top and bottom when centred in 700: (700 − 360) / 2 = 170
        // and 170 + 360 = 530. The picture must still cover that span.
        assertTrue(picture.top <= 170 && picture.bottom >= 530);
    }
}
