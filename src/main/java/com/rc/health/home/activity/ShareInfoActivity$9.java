package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.home.utils.KeyBoardUtil;

/**
 * Opens the soft keyboard on et_comment so a comment can be typed.
 */
class ShareInfoActivity$9 implements View.OnClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$9(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtil.openKeybord(this.this$0.et_comment, this.this$0);
    }
}
