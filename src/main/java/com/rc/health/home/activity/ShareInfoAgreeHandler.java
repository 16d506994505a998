/*
 * Response handler for the like request. On a 200 response whose code equals ErrorCode.SUCCESS it
 * shows the success dialog, restyles tv_like through makeAgree and records agree as "yes". Any
 * other code shows the failure dialog.
 */
package com.rc.health.home.activity;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Handles the like result. On code 1000 it marks tv_like and sets agree to "yes"; nothing here
 * sets agree back. A non-200 status shows no dialog.
 */
class ShareInfoAgreeHandler implements ResponseHandler {
    /**
     * Owning activity. Its views and its agree field are written from this callback.
     */
    final ShareInfoActivity activity;

    ShareInfoAgreeHandler(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        if (statusCode == 200) {
            try {
                // getInt throws if code is missing or response is null. The exception is only
                // printed, and nothing on screen changes.
                int code = response.getInt("code");
                if (code == ErrorCode.SUCCESS) {
                    DialogManager.showShareDialog(activity, "喜欢成功", R.mipmap.ic_agree_sucess);
                    activity.makeAgree(activity.tv_like);
                    activity.agree = "yes";
                } else {
                    DialogManager.showShareDialog(activity, "喜欢失败", R.mipmap.ic_agree_sucess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
