package com.rc.health.dialog;

import android.app.Dialog;

/**
 * ==================== show toast
 */
final class DialogManager$1 implements Runnable {
    final Dialog dialog;

    DialogManager$1(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Skips a dialog that was already closed before the delay ran out.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
