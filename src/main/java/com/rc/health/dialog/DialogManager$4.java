package com.rc.health.dialog;

import android.content.Context;

final class DialogManager$4 implements Runnable {
    final Context context;
    final String msg;
    final int delayedTime;

    DialogManager$4(Context context, String msg, int delayedTime) {
        this.context = context;
        this.msg = msg;
        this.delayedTime = delayedTime;
    }

    @Override
    public void run() {
        // Runs on the posting thread after the first delay and shows a toast that closes itself
        // after delayedTime.
        DialogManager.showToast(context, msg, delayedTime);
    }
}
