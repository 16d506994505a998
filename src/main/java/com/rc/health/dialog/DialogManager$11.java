package com.rc.health.dialog;

import android.app.Dialog;
import android.view.View;

final class DialogManager$11 implements View.OnClickListener {
    final int[] result;
    final Dialog dialog;

    DialogManager$11(int[] result, Dialog dialog) {
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss so the value is in place when the dismiss listener ends the wait.
        result[0] = DialogManager.RESULT_NEGATIVE;
        dialog.dismiss();
    }
}
