package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

import com.rc.health.account.activity.UserInformationActivity;

/**
 * Opens the author's profile from share.userid, so share must already be loaded when this is
 * tapped.
 */
class ShareInfoActivity$4 implements View.OnClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$4(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.this$0, UserInformationActivity.class);
        intent.putExtra("userid", this.this$0.share.userid);
        this.this$0.startActivity(intent);
    }
}
