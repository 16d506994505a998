package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.home.adapter.CommentShareAdapter;
import com.rc.health.home.bean.ShareCommentItem;

/**
 * Tapping a comment opens that comment's userid. Comments added locally in $20 carry the share
 * author's userid.
 */
class ShareInfoActivity$3 implements CommentShareAdapter.OnRecyclerViewItemClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$3(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onItemClick(View view, ShareCommentItem data) {
        Intent intent = new Intent(this.this$0, UserInformationActivity.class);
        intent.putExtra("userid", data.userid);
        this.this$0.startActivity(intent);
    }
}
