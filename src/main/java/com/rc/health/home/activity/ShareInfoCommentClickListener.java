/*
 * Item click listener for the comment list that opens UserInformationActivity for the tapped
 * comment's author, passing data.userid as the "userid" extra.
 */
package com.rc.health.home.activity;

import android.content.Intent;
import android.view.View;

import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.home.adapter.CommentShareAdapter;
import com.rc.health.home.bean.ShareCommentItem;

/**
 * Tapping a comment opens that comment's userid. Comments added locally in ShareInfoCommentHandler
 * carry the commenter's own userid.
 */
class ShareInfoCommentClickListener implements CommentShareAdapter.OnRecyclerViewItemClickListener {
    final ShareInfoActivity activity;

    ShareInfoCommentClickListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, ShareCommentItem data) {
        Intent intent = new Intent(activity, UserInformationActivity.class);
        // Uses the same extra key as ShareInfoAuthorClickListener, so both routes open the profile
        // screen the same way.
        intent.putExtra("userid", data.userid);
        activity.startActivity(intent);
    }
}
