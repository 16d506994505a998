/*
 * Shared helpers for the main screen's tests. Reply captures an asynchronous service reply and
 * waits for it through TestSupport. frames advances the clock one display frame at a time while
 * drawing the window. The text and row helpers read views by id.
 */
package com.rc.health;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Helpers of the main screen's tests: a kept service reply, drawn frames, texts and rows of the screen.
 * The stand-in lives for the whole test JVM, so every test seeds its own ids (91xxx).
 */
public final class MainHomeData {
    private MainHomeData() {
    }

    /** A ResponseHandler that keeps the reply, for service calls made by a test. */
    public static class Reply implements ResponseHandler {
        /**
         * Written by onResponse and read by the waiting loop. Volatile, so the loop sees the write
         * whichever thread delivers the reply.
         */
        public volatile JSONObject json;
        public volatile int status;

        @Override
        public void onResponse(int statusCode, String msg, JSONObject jsonObject) {
            status = statusCode;
            json = jsonObject;
        }

        /** Waits for the reply and checks it is a success (code 1000). */
        public JSONObject done() throws Exception {
            // A non-zero status marks a reply even when no JSON came with it.
            TestSupport.waitFor(() -> json != null || status != 0);
            if (status != 200 || json.getInt("code") != 1000) {
                throw new AssertionError("request failed: " + status + " " + json);
            }
            return json;
        }
    }

    /** Lets ms of the clock pass while the window draws its frames, as a display would (animations settle). */
    public static void frames(Activity activity, long ms) {
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so the bitmap is at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // Steps of 16 ms approximate 60 frames a second; 1000 ms gives 63 drawn frames.
        for (long t = 0; t < ms; t += 16) {
            TestSupport.advance(16);
            decor.draw(new Canvas(bitmap));
        }
    }

    /** The text of the TextView with this id inside view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row view showing a TextView (id) with this text, laid out in the list; null when none is. */
    public static View row(RecyclerView list, int id, String wanted) {
        // Measuring and laying out at a fixed 480×4000 makes the RecyclerView bind its rows. Only
        // rows that fit in that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View label = child.findViewById(id);
            if (label instanceof TextView && wanted.equals(((TextView) label).getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
