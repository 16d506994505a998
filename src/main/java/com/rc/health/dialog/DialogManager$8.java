package com.rc.health.dialog;

import android.app.Dialog;

final class DialogManager$8 implements Runnable {
    final Dialog dialog;

    DialogManager$8(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Dismissing fires the throwing listener even if the dialog was already closed by a touch.
        dialog.dismiss();
    }
}
