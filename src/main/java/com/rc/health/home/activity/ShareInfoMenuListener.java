/*
 * Click listener for the menu button that leaves all sharing set-up to
 * ShareInfoActivity.configShare.
 */
package com.rc.health.home.activity;

import android.view.View;

/**
 * Opens the share panel through configShare.
 */
class ShareInfoMenuListener implements View.OnClickListener {
    final ShareInfoActivity activity;

    ShareInfoMenuListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.configShare();
    }
}
