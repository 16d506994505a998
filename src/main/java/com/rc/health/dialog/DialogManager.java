/*
 * Builds and shows the app's custom dialogs from layout resources, each sized by createDialog to a
 * fraction of the Activity's display width. Several show methods block their caller: after show()
 * they run a nested Looper.loop() on the current thread. The dialog's dismiss listener then throws
 * a RuntimeException that unwinds out of that loop and is caught, so the method returns only once
 * the dialog is gone. showTwoButtonDialog uses this to return the button choice, which its click
 * listeners write into a one-element array shared with the method. Other methods post Runnables on
 * a Handler to show or dismiss dialogs after a delay.
 */
package com.rc.health.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rc.health.R;

public class DialogManager {
    public static final int RESULT_POSITIVE = 1;
    public static final int RESULT_NEGATIVE = 3;
    public static final int RESULT_OTHER = 2;

    public static final float DEFAULT_WIDTH_RATIO = 0.96f;

    /**
     * Passing 0 for style selects R.style.dialog, and 0 for widthRatio selects
     * DEFAULT_WIDTH_RATIO; on a 1080-pixel-wide display the default gives 1080 * 0.96 = 1036.8,
     * truncated to 1036 pixels. The context must be an Activity, because it is cast to reach the
     * window manager. Dialogs start out not cancelable by an outside touch, and callers that want
     * that behaviour set it again after creation.
     */
    public static Dialog createDialog(Context context, int contentLayout,
                                      int style, float widthRatio) {
        if (style == 0) {
            style = R.style.dialog;
        }
        Dialog dialog = new Dialog(context, style);
        dialog.setContentView(contentLayout);
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        if (widthRatio == 0) {
            p.width = (int) (d.getWidth() * DEFAULT_WIDTH_RATIO);
        } else {
            p.width = (int) (d.getWidth() * widthRatio);
        }
        dialog.getWindow().setAttributes(p);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * ==================== show toast
     */
    public static void showToast(Context context, String msg, final int delayedTime) {
        // The title is fixed, and only the message text comes from the caller.
        final Dialog dialog = createDialog(context, R.layout.dialogtoast, 0, 0);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_title);
        tv_msg.setText("提示");

        TextView tv_msg2 = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg2.setText(msg);

        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one. The dismiss task is posted before show() and fires delayedTime milliseconds later,
        // doing nothing if the user has already closed the dialog.
        Handler handler = new Handler();
        Runnable r = new DismissIfShowingTask(dialog);
        handler.postDelayed(r, delayedTime);

        dialog.show();
    }

    public static void showMessageDialog(Context context, String title,
                                         String msg, int buttonNum) {
        Dialog dialog = createDialog(context, R.layout.dialogtoast, 0, 0);
        // No buttons are wired here, so the dialog closes through an outside touch or the back
        // key; either one dismisses it and ends the wait below.
        dialog.setOnDismissListener(new EndMessageDialogWait());

        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_title);
        tv_msg.setText(title);

        TextView tv_msg2 = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg2.setText(msg);

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        // block until the dismiss listener throws to leave the loop
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    public static void showCloseableDialog(Context context, String title,
                                           String msg, String buttonText) {
        // Unlike the blocking variants, this returns right after show(), and the close text view
        // dismisses the dialog.
        final Dialog dialog = createDialog(context, R.layout.dialog_loading, 0, 0);

        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_title);
        tv_msg.setText(title);

        TextView tv_msg2 = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg2.setText(msg);

        TextView closeButton = (TextView) dialog.findViewById(R.id.tv_close);
        closeButton.setText(buttonText);
        closeButton.setOnClickListener(new CloseButtonListener(dialog));

        dialog.show();
    }

    /**
     * Two delays apply: ms before the toast dialog appears, then delayedTime before it closes.
     * With ms 500 and delayedTime 2000, it shows at about 500 ms and goes at about 2500 ms.
     */
    public static void showToastDelayed(final Context context, final String msg,
                                        int ms, final int delayedTime) {
        Handler h = new Handler();
        Runnable r = new ShowToastTask(context, msg, delayedTime);
        h.postDelayed(r, ms);
    }

    /**
     * ==================== show messager dialog
     */
    public static void showSingleButtonDialog(Context context, String title,
                                              String msg, String yes) {
        final Dialog dialog = createDialog(context, R.layout.dialog_msg_1button, 0, 0);
        // An outside touch stays disabled from createDialog, so only the button or the back key
        // can dismiss the dialog and fire this listener.
        dialog.setOnDismissListener(new EndSingleButtonDialogWait());

        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_title);
        tv_msg.setText(title);

        TextView tv_msg2 = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg2.setText(msg);

        Button btn1 = (Button) dialog.findViewById(R.id.btn_1);
        btn1.setText(yes);

        btn1.setOnClickListener(new SingleButtonListener(dialog));

        dialog.show();
        // block until the dismiss listener throws to leave the loop
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    public static void showShareDialog(Context context, final String title, final int imageId) {
        // Uses its own style and is made semi-transparent by the 0.7 alpha set below. It closes on
        // an outside touch or automatically after 1000 ms through DismissDialogTask, whichever
        // comes first, and the method blocks until then.
        final Dialog dialog = createDialog(context, R.layout.dialog_share, R.style.DialogStyle, 0);
        dialog.setOnDismissListener(new EndShareDialogWait());
        dialog.setCanceledOnTouchOutside(true);

        TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title);
        titleTv.setText(title);

        ImageView pictureIv = (ImageView) dialog.findViewById(R.id.iv_picture);
        pictureIv.setImageResource(imageId);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.7f;
        dialog.getWindow().setAttributes(lp);

        dialog.show();

        Handler handler = new Handler();
        Runnable r = new DismissDialogTask(dialog);
        handler.postDelayed(r, 1000);
        // block until the dismiss listener throws to leave the loop
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {
        }
    }

    /**
     * Returns the dialog without showing it, so the caller must show and dismiss it. Its text can
     * be changed later through setProgressMessage, which looks up the same tvprogress view.
     */
    public static Dialog showProgressDialog(Context context, String msg) {
        Dialog dialog = createDialog(context, R.layout.dialog_progress,
                R.style.dialog_s, 0.5f);

        TextView tv_msg = (TextView) dialog.findViewById(R.id.tvprogress);
        tv_msg.setText(msg);

        return dialog;
    }

    public static int showTwoButtonDialog(Context context, String title,
                                          String msg, String yes, String no) {
        // A one-element array lets the click listeners write the choice back into this method.
        // Starting at RESULT_NEGATIVE means a dismissal by the back key also reports negative.
        final int[] result = new int[1];
        result[0] = RESULT_NEGATIVE;

        final Dialog dialog = createDialog(context, R.layout.dialog_msg_2button, 0, 0);
        dialog.setOnDismissListener(new EndTwoButtonDialogWait());

        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_title);
        tv_msg.setText(title);

        TextView tv_msg2 = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg2.setText(msg);

        TextView btn_yes = (TextView) dialog.findViewById(R.id.btn_1);
        btn_yes.setText(yes);

        btn_yes.setOnClickListener(new PositiveButtonListener(result, dialog));

        TextView btn_no = (TextView) dialog.findViewById(R.id.btn_2);
        btn_no.setText(no);

        btn_no.setOnClickListener(new NegativeButtonListener(result, dialog));

        dialog.show();

        // block until the dismiss listener throws to leave the loop
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {
        }
        // Reached only after the nested loop ends, so result[0] holds whatever the clicked button
        // stored: a yes click returns 1 and a no click returns 3.
        return result[0];
    }

    /**
     * ==================== show process dialog
     */
    public static void setProgressMessage(Dialog dialog, String msg) {
        // The dialog must come from showProgressDialog, whose layout holds the tvprogress view;
        // with another layout findViewById returns null.
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tvprogress);
        tv_msg.setText(msg);
    }

    // 自定义dialog
    public static Dialog showProcessDialog(Context context) {

        // The back key cannot close this dialog, so the caller must dismiss it. Like
        // showProgressDialog, it is returned unshown at half the display width.
        Dialog dialog = DialogManager.createDialog(context, R.layout.process_date,
                R.style.dialog_progressbar, 0.5f);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Checking isShowing first means a delayed dismiss does nothing when the user has already
     * closed the dialog.
     */
    private static final class DismissIfShowingTask implements Runnable {
        final Dialog dialog;

        DismissIfShowingTask(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    private static final class EndMessageDialogWait implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Thrown inside the nested Looper.loop() started by showMessageDialog, so it
            // propagates up to that method's catch, which swallows it and lets the method return.
            throw new RuntimeException("");
        }

    }

    private static final class CloseButtonListener implements View.OnClickListener {
        final Dialog dialog;

        CloseButtonListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private static final class ShowToastTask implements Runnable {
        final Context context;
        final String msg;
        final int delayedTime;

        ShowToastTask(Context context, String msg, int delayedTime) {
            this.context = context;
            this.msg = msg;
            this.delayedTime = delayedTime;
        }

        @Override
        public void run() {
            // Runs on the Handler's thread once the first delay ends, then schedules its own
            // dismiss after delayedTime.
            DialogManager.showToast(context, msg, delayedTime);
        }
    }

    private static final class EndSingleButtonDialogWait implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Ends the nested loop in showSingleButtonDialog the same way the message dialog's
            // listener does.
            throw new RuntimeException("");
        }
    }

    private static final class SingleButtonListener implements View.OnClickListener {
        final Dialog dialog;

        SingleButtonListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    private static final class EndShareDialogWait implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Fires on both an outside touch and the timed dismiss. When the Runnable triggers it,
            // the exception passes out of run() and then out of the nested loop to
            // showShareDialog's catch.
            throw new RuntimeException("");
        }
    }

    private static final class DismissDialogTask implements Runnable {
        final Dialog dialog;

        DismissDialogTask(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            dialog.dismiss();
        }
    }

    private static final class EndTwoButtonDialogWait implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Releases the loop in showTwoButtonDialog; by then a click listener has already
            // stored its code, because each listener writes the result before dismissing.
            throw new RuntimeException("");
        }
    }

    private static final class PositiveButtonListener implements View.OnClickListener {
        final int[] result;
        final Dialog dialog;

        PositiveButtonListener(int[] result, Dialog dialog) {
            this.result = result;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The result is written before dismiss(), because dismissing ends the wait and the
            // method then reads result[0].
            result[0] = DialogManager.RESULT_POSITIVE;
            dialog.dismiss();
        }
    }

    private static final class NegativeButtonListener implements View.OnClickListener {
        final int[] result;
        final Dialog dialog;

        NegativeButtonListener(int[] result, Dialog dialog) {
            this.result = result;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Stores the same value the array was initialised with, so a no click and a back-key
            // dismissal give the same result.
            result[0] = DialogManager.RESULT_NEGATIVE;
            dialog.dismiss();
        }
    }
}
