/*
 * Response handler for the collect toggle request. On a 200 response with ErrorCode.SUCCESS it
 * writes the flipped state to the "isCollect" preference, updates the icon through setCollect,
 * shows the matching dialog and posts an LMEvent on EventBus. Any other code shows the failure
 * dialog. The constructor's isCollect must be the state that was sent with the request, since
 * every branch is derived from it.
 */
package com.rc.health.home.activity;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * isCollect is the state before the tap. On success the stored flag, the icon and the dialog
 * all switch to its opposite.
 */
class ShareInfoCollectHandler implements ResponseHandler {
    final ShareInfoActivity activity;
    /**
     * State before the tap. For example, true means the share was collected, so success stores
     * false and shows the cancel text.
     */
    final boolean isCollect;

    ShareInfoCollectHandler(ShareInfoActivity activity, boolean isCollect) {
        this.activity = activity;
        this.isCollect = isCollect;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        try {
            if (statusCode == 200) {
                // A missing code or a null response throws here and is only logged, leaving the
                // preference and the icon unchanged.
                int code = response.getInt("code");
                if (code == ErrorCode.SUCCESS) {
                    // The preference is written here so that the next tap in
                    // ShareInfoCollectListener sends the new state.
                    SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", !isCollect);
                    activity.setCollect(!isCollect);
                    if (isCollect) {
                        DialogManager.showShareDialog(activity, "取消收藏", R.mipmap.ic_collect_success);
                    } else {
                        DialogManager.showShareDialog(activity, "收藏成功", R.mipmap.ic_collect_success);
                    }
                    // Posted only on code 1000. A non-200 status shows no dialog at all.
                    EventBus.getDefault().post(new LMEvent(1000000, ""));
                } else {
                    DialogManager.showShareDialog(activity, "操作失败", R.mipmap.ic_collect_success);
                }
            }
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
    }
}
