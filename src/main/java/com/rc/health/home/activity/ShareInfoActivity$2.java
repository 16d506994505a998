package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens ReleaseShareActivity with no extras, and this activity stays on the back stack.
 */
class ShareInfoActivity$2 implements View.OnClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$2(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.this$0, ReleaseShareActivity.class);
        this.this$0.startActivity(intent);
    }
}
