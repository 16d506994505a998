package com.rc.health.dialog;

import android.content.DialogInterface;

/**
 * ==================== show messager dialog
 */
final class DialogManager$5 implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The throw ends the nested loop in showSingleButtonDialog; the message is never read.
        throw new RuntimeException("");
    }
}
