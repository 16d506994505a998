package com.rc.health.dialog;

import android.content.DialogInterface;

final class DialogManager$7 implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The throw ends the nested loop in showShareDialog; the message is never read.
        throw new RuntimeException("");
    }
}
