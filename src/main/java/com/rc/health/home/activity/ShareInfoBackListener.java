/*
 * Click listener that closes ShareInfoActivity by calling finish, so the previous screen on the
 * back stack shows again.
 */
package com.rc.health.home.activity;

import android.view.View;

/**
 * Back button. Finishes the activity without setting a result.
 */
class ShareInfoBackListener implements View.OnClickListener {
    final ShareInfoActivity activity;

    ShareInfoBackListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
