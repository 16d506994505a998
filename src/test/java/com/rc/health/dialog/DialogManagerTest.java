/*
 * Checks which constant showTwoButtonDialog returns for each way its dialog can end. answer builds
 * a bare activity, runs the blocking call through TestSupport.answerDialog, applies the given
 * action to the shown dialog and returns the stored result.
 */
package com.rc.health.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.rc.health.R;
import com.rc.health.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/** showTwoButtonDialog's answers, driven by TestSupport.answerDialog (it waits in a nested Looper.loop()). */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    private int answer(Consumer<Dialog> action) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the result, since a lambda cannot assign a
        // local variable.
        int[] result = new int[1];
        TestSupport.answerDialog(activity,
                () -> result[0] = DialogManager.showTwoButtonDialog(activity, "提示", "是否使用新账号", "是", "否"), action, () -> true);
        return result[0];
    }

    @Test
    public void firstButtonAnswersPositive() throws Exception {
        assertEquals(DialogManager.RESULT_POSITIVE, answer(dialog -> dialog.findViewById(R.id.btn_1).performClick()));
    }

    @Test
    public void secondButtonAnswersNegative() throws Exception {
        assertEquals(DialogManager.RESULT_NEGATIVE, answer(dialog -> dialog.findViewById(R.id.btn_2).performClick()));
    }

    @Test
    public void dismissalAnswersNegative() throws Exception {
        // Cancelling without pressing either button also gives RESULT_NEGATIVE.
        assertEquals(DialogManager.RESULT_NEGATIVE, answer(Dialog::cancel));
    }
}
