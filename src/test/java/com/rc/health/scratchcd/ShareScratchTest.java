package com.rc.health.scratchcd;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ShareScratchTest {
    @Test
    public void shareDialogEndsAfterOneSecond() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                DialogManager.showShareDialog(activity, "收藏成功", R.drawable.ic_launcher);
            }
        });
        caller.start();
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) Thread.sleep(10);
        Thread.sleep(200);
        System.out.println("alive before: " + caller.isAlive() + " t=" + SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        caller.join(5000);
        System.out.println("alive after: " + caller.isAlive() + " t=" + SystemClock.uptimeMillis());
        assertFalse(caller.isAlive());
    }

    @Test
    public void mainThreadShowTwoButtonHangsOrNot() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Thread main = Thread.currentThread();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) Thread.sleep(10);
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() { ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick(); }
                    });
                    Thread.sleep(3000);
                    System.out.println("main thread state: " + main.getState());
                    main.interrupt();
                } catch (Exception e) { e.printStackTrace(); }
            }
        }).start();
        int r = DialogManager.showTwoButtonDialog(activity, "t", "m", "a", "b");
        System.out.println("main returned " + r);
    }
}
