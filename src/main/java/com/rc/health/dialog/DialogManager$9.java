package com.rc.health.dialog;

import android.content.DialogInterface;

final class DialogManager$9 implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The throw ends the nested loop in showTwoButtonDialog, after which result[0] is
        // returned.
        throw new RuntimeException("");
    }
}
