package com.rc.health.home.activity;

import android.view.View;

/**
 * Opens the share panel through configShare.
 */
class ShareInfoActivity$7 implements View.OnClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$7(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.configShare();
    }
}
