package com.rc.health.dialog;

import android.app.Dialog;
import android.view.View;

final class DialogManager$6 implements View.OnClickListener {
    final Dialog dialog;

    DialogManager$6(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing here fires the throwing listener, which lets showSingleButtonDialog return.
        dialog.dismiss();
    }
}
