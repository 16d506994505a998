package com.rc.health.dialog;

import android.content.DialogInterface;

final class DialogManager$2 implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The throw is how showMessageDialog leaves its nested loop; the empty message is never
        // read.
        throw new RuntimeException("");
    }

}
