/*
 * Response handler for the follow button. On a 200 response with ErrorCode.SUCCESS it flips the
 * activity's relation, redraws the button through setFocus, shows the matching dialog and posts an
 * LMEvent on EventBus. Other codes show the failure dialog. relation must still hold the value
 * loaded by ShareInfoUserShareHandler when the request is sent, because the branch is chosen from
 * it.
 */
package com.rc.health.home.activity;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Handles the follow/unfollow result. The branch depends on relation as it stood before the
 * request, not on the response body.
 */
class ShareInfoFollowHandler implements ResponseHandler {
    final ShareInfoActivity activity;

    ShareInfoFollowHandler(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        try {
            if (statusCode == 200) {
                // A missing code or a null response throws and is only logged, so relation, the
                // button and the events all stay as they were.
                int code = response.getInt("code");
                if (code == ErrorCode.SUCCESS) {
                    // relation "2" or "3" means already following, so this call unfollowed
                    if (activity.relation.equals("2") || activity.relation.equals("3")) {
                        // Unfollowing sets relation to "1" locally instead of reading it from the
                        // response.
                        activity.relation = "1";
                        activity.setFocus(activity.relation);
                        DialogManager.showShareDialog(activity, "取消关注", R.mipmap.ic_focus_sucess);
                    } else {
                        // The new relation is taken from the first element of the data array. An
                        // empty array throws into the catch, so relation and the dialog stay
                        // unchanged.
                        activity.relation = response.getJSONArray("data").getJSONObject(0).getString("relation");
                        activity.setFocus(activity.relation);
                        DialogManager.showShareDialog(activity, "关注成功", R.mipmap.ic_focus_sucess);
                    }
                    EventBus.getDefault().post(new LMEvent(1000000, ""));
                } else {
                    DialogManager.showShareDialog(activity, "关注失败", R.mipmap.ic_focus_sucess);
                }
                // On code 1000 this is the second post of the same event. On any other code it is
                // the only one.
                EventBus.getDefault().post(new LMEvent(1000000, ""));
            }
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
    }
}
