package com.rc.health.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.rc.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * showTwoButtonDialog waits in a nested Looper.loop() until its dismiss listener throws. Under
 * Robolectric that throw would park the main thread, so the call runs on a thread with its own
 * looper: the nested loop runs that looper, the test acts on the dialog through it, and the
 * throw ends the loop there.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    private interface Action {
        void on(Dialog dialog);
    }

    private int answer(final Action action) throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] result = new int[1];
        final Looper[] looper = new Looper[1];
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                looper[0] = Looper.myLooper();
                result[0] = DialogManager.showTwoButtonDialog(activity, "提示", "是否使用新账号", "是", "否");
            }
        });
        caller.start();
        long end = System.currentTimeMillis() + 5000;
        while ((ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        final Dialog dialog = ShadowDialog.getLatestDialog();
        new Handler(looper[0]).post(new Runnable() {
            @Override
            public void run() {
                action.on(dialog);
            }
        });
        caller.join(5000);
        assertFalse("the dialog still waits", caller.isAlive());
        return result[0];
    }

    @Test
    public void firstButtonAnswersPositive() throws Exception {
        assertEquals(DialogManager.RESULT_POSITIVE, answer(new Action() {
            @Override
            public void on(Dialog dialog) {
                dialog.findViewById(R.id.btn_1).performClick();
            }
        }));
    }

    @Test
    public void secondButtonAnswersNegative() throws Exception {
        assertEquals(DialogManager.RESULT_NEGATIVE, answer(new Action() {
            @Override
            public void on(Dialog dialog) {
                dialog.findViewById(R.id.btn_2).performClick();
            }
        }));
    }

    @Test
    public void dismissalAnswersNegative() throws Exception {
        assertEquals(DialogManager.RESULT_NEGATIVE, answer(new Action() {
            @Override
            public void on(Dialog dialog) {
                dialog.cancel();
            }
        }));
    }
}
