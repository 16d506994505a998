/*
 * Click listener for the comment entry that shows the soft keyboard for et_comment. The text, once
 * sent, is handled by ShareInfoCommentHandler.
 */
package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.home.utils.KeyBoardUtil;

/**
 * Opens the soft keyboard on et_comment so a comment can be typed.
 */
class ShareInfoCommentInputListener implements View.OnClickListener {
    final ShareInfoActivity activity;

    ShareInfoCommentInputListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        KeyBoardUtil.openKeybord(activity.et_comment, activity);
    }
}
