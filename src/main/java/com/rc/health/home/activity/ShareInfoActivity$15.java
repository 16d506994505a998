package com.rc.health.home.activity;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Reads the viewer's collect, relation and agree state for this share. The collect flag goes to
 * SharedPreferences rather than a field, and $8 reads it back.
 */
class ShareInfoActivity$15 implements ResponseHandler {
    final ShareInfoActivity this$0;

    ShareInfoActivity$15(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        try {
            if (statusCode == 200) {
                int code = response.getInt("code");
                if (code == 1000) {
                    String isCollect = response.getJSONObject("data").getString("collect");
                    this.this$0.relation = response.getJSONObject("data").getString("relation");
                    this.this$0.agree = response.getJSONObject("data").getString("agree");
                    // Any value other than exactly "yes" stores false.
                    if (isCollect.equals("yes")) {
                        SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", Boolean.valueOf(true));
                    } else {
                        SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", Boolean.valueOf(false));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
        // Sent whatever the status, code or parse outcome, so the handler gets message 10086 even
        // when no field was updated.
        this.this$0.handler.sendEmptyMessage(10086);
    }
}
