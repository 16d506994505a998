/*
 * Click listener that opens UserInformationActivity for the share's author, passing share.userid
 * as the "userid" extra.
 */
package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

import com.rc.health.account.activity.UserInformationActivity;

/**
 * Opens the author's profile from share.userid, so share must already be loaded when this is
 * tapped.
 */
class ShareInfoAuthorClickListener implements View.OnClickListener {
    final ShareInfoActivity activity;

    ShareInfoAuthorClickListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UserInformationActivity.class);
        // The id is read at tap time, so it follows whatever share currently holds, including one
        // replaced by the id-only load.
        intent.putExtra("userid", activity.share.userid);
        activity.startActivity(intent);
    }
}
