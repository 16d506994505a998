/*
 * Click listener that starts ReleaseShareActivity from ShareInfoActivity through an explicit
 * intent.
 */
package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens ReleaseShareActivity with no extras, and this activity stays on the back stack.
 */
class ShareInfoReleaseListener implements View.OnClickListener {
    final ShareInfoActivity activity;

    ShareInfoReleaseListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // setClass on an empty Intent has the same effect as the two-argument constructor the
        // other listeners use.
        Intent intent = new Intent();
        intent.setClass(activity, ReleaseShareActivity.class);
        activity.startActivity(intent);
    }
}
