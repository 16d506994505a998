package com.rc.health.dialog;

import android.app.Dialog;
import android.view.View;

final class DialogManager$10 implements View.OnClickListener {
    final int[] result;
    final Dialog dialog;

    DialogManager$10(int[] result, Dialog dialog) {
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss so the value is in place when the dismiss listener ends the wait in
        // showTwoButtonDialog.
        result[0] = DialogManager.RESULT_POSITIVE;
        dialog.dismiss();
    }
}
