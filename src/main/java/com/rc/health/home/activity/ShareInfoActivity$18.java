package com.rc.health.home.activity;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * val$isCollect is the state before the tap. On success the stored flag, the icon and the dialog
 * all switch to its opposite.
 */
class ShareInfoActivity$18 implements ResponseHandler {
    final ShareInfoActivity this$0;
    final boolean val$isCollect;

    ShareInfoActivity$18(ShareInfoActivity this$0, boolean isCollect) {
        this.this$0 = this$0;
        this.val$isCollect = isCollect;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        try {
            if (statusCode == 200) {
                int code = response.getInt("code");
                if (code == 1000) {
                    // The preference is written here so that the next tap in $8 sends the new
                    // state.
                    SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", Boolean.valueOf(!this.val$isCollect));
                    this.this$0.setCollect(!this.val$isCollect);
                    if (this.val$isCollect) {
                        DialogManager.showShareDialog(this.this$0, "取消收藏", R.mipmap.ic_collect_success);
                    } else {
                        DialogManager.showShareDialog(this.this$0, "收藏成功", R.mipmap.ic_collect_success);
                    }
                    // Posted only on code 1000. A non-200 status shows no dialog at all.
                    EventBus.getDefault().post(new LMEvent(1000000, ""));
                } else {
                    DialogManager.showShareDialog(this.this$0, "操作失败", R.mipmap.ic_collect_success);
                }
            }
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
    }
}
