package com.rc.health.dialog;

import android.app.Dialog;
import android.view.View;

final class DialogManager$3 implements View.OnClickListener {
    final Dialog dialog;

    DialogManager$3(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog; showCloseableDialog does not wait for this.
        dialog.dismiss();
    }
}
