/*
 * Response handler for posting a comment. A failed or rejected post does nothing, so the typed
 * text and the keyboard stay as they were. On success it closes the keyboard, builds a
 * ShareCommentItem from the account and the typed text, clears the input and inserts the item at
 * the top of mAdapter, then shows the success dialog.
 */
package com.rc.health.home.activity;

import android.text.TextUtils;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.home.bean.ShareCommentItem;
import com.rc.health.home.utils.KeyBoardUtil;
import com.rc.health.lib.utils.DateUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import java.util.Date;

import org.json.JSONObject;

/**
 * Shows the new comment locally once the server accepts it (200, code 1000), building it from the
 * current account and the typed text.
 */
class ShareInfoCommentHandler implements ResponseHandler {
    final ShareInfoActivity activity;

    ShareInfoCommentHandler(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        // optInt yields 0 when code is absent, so a body without code is treated as a failure
        // instead of throwing.
        if (statusCode == 200 && response.optInt("code") == ErrorCode.SUCCESS) {
            KeyBoardUtil.closeKeybord(activity.et_comment, activity);
            ShareCommentItem item = new ShareCommentItem();
            // Icon, level, id and name are taken from the signed-in account, not from the response
            // body.
            item.usericon = DataManager.getInstance().getAccountInfo().getHeadImageUrl();
            item.userlevel = DataManager.getInstance().getAccountInfo().getUserLevel();
            item.userid = DataManager.getUserId();
            // Must be read before the text is cleared below, otherwise the body would be empty.
            item.commentbody = activity.et_comment.getText().toString();
            if (TextUtils.isEmpty(DataManager.getInstance().getAccountInfo().getUserName())) {
                // Accounts without a name get the fixed prefix followed by their user id.
                item.username = "樱桃客" + DataManager.getUserId();
            } else {
                item.username = DataManager.getInstance().getAccountInfo().getUserName();
            }
            try {
                // If formatting fails, commenttime stays unset but the comment is still shown.
                item.commenttime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.et_comment.getText().clear();
            // Inserted at position 0 so the new comment appears first.
            activity.mAdapter.addItem(item, 0);
            DialogManager.showShareDialog(activity, "评论成功", R.mipmap.ic_collect_success);
        }
    }
}
