package com.rc.health.auxiliary.Setupthe;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives DialogManager's blocking two-button dialog. The tap that opens it runs on a stand-in UI
 * thread with its own looper: the dialog's nested Looper.loop() runs that looper, the test presses
 * a button through it, and the throw of the dismiss listener ends the loop there (on the main
 * looper Robolectric would take that throw for a crash). While the stand-in runs, the activity's
 * window is handed to it, so the code after the dialog may touch the screen's views as the UI
 * thread would; it keeps looping until {@code done} holds, so replies to the requests sent after
 * the answer arrive on it (Robolectric is told not to mark its queue dead for that throw). Then
 * the window goes back to the main thread, which runs what was posted to it meanwhile.
 */
public final class DialogTaps {
    private DialogTaps() {
    }

    public static void tap(Activity activity, final View view, int buttonId, Callable<Boolean> done) throws Exception {
        final Looper[] looper = new Looper[1];
        final Throwable[] error = new Throwable[1];
        final boolean[] returned = new boolean[1];
        final Dialog before = ShadowDialog.getLatestDialog();
        Thread ui = new Thread(() -> {
            Looper.prepare();
            looper[0] = Looper.myLooper();
            try {
                view.performClick();
            } catch (Throwable t) {
                error[0] = t;
            }
            returned[0] = true;
            Looper.loop();
        });
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        setThread(root, ui);
        // the throw that ends the dialog's loop would otherwise mark the stand-in's queue as dead
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        try {
            ui.start();
            long end = System.currentTimeMillis() + 5000;
            while ((ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing())
                    && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            final View button = ShadowDialog.getLatestDialog().findViewById(buttonId);
            new Handler(looper[0]).post(button::performClick);
            end = System.currentTimeMillis() + 10000;
            while (!(returned[0] && done.call()) && error[0] == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            looper[0].quitSafely();
            ui.join(5000);
        } finally {
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
            setThread(root, Thread.currentThread());
        }
        if (error[0] != null) {
            throw new AssertionError("the tap failed", error[0]);
        }
        assertTrue("the dialog still waits or the reply never came", returned[0] && done.call());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, View view, int buttonId) throws Exception {
        tap(activity, view, buttonId, () -> true);
    }

    private static void setThread(ViewRootImpl root, Thread thread) throws Exception {
        if (root == null) {
            return;
        }
        Field field = ViewRootImpl.class.getDeclaredField("mThread");
        field.setAccessible(true);
        field.set(root, thread);
    }
}
