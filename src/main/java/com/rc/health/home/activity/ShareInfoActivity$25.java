package com.rc.health.home.activity;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Handles the like result. On code 1000 it marks tv_like and sets agree to "yes"; nothing here
 * sets agree back. A non-200 status shows no dialog.
 */
class ShareInfoActivity$25 implements ResponseHandler {
    final ShareInfoActivity this$0;

    ShareInfoActivity$25(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        if (statusCode == 200) {
            try {
                int code = response.getInt("code");
                if (code == 1000) {
                    DialogManager.showShareDialog(this.this$0, "喜欢成功", R.mipmap.ic_agree_sucess);
                    this.this$0.makeAgree(this.this$0.tv_like);
                    this.this$0.agree = "yes";
                } else {
                    DialogManager.showShareDialog(this.this$0, "喜欢失败", R.mipmap.ic_agree_sucess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
