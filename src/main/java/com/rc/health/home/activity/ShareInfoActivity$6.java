package com.rc.health.home.activity;

import android.view.View;

/**
 * Back button. Finishes the activity without setting a result.
 */
class ShareInfoActivity$6 implements View.OnClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$6(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.finish();
    }
}
