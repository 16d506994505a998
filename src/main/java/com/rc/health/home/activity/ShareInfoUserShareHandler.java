/*
 * Response handler for queryUserShare. On a 200 response with ErrorCode.SUCCESS it copies relation
 * and agree from data into the activity and stores collect as a boolean preference. Then it
 * signals the activity handler in every case.
 */
package com.rc.health.home.activity;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Reads the viewer's collect, relation and agree state for this share. The collect flag goes to
 * SharedPreferences rather than a field, and ShareInfoCollectListener reads it back.
 */
class ShareInfoUserShareHandler implements ResponseHandler {
    final ShareInfoActivity activity;

    ShareInfoUserShareHandler(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        try {
            if (statusCode == 200) {
                int code = response.getInt("code");
                if (code == ErrorCode.SUCCESS) {
                    // All three fields are required. A missing one throws, and because collect,
                    // relation and agree are read in that order, a missing agree leaves relation
                    // already updated while the preference is not written.
                    String isCollect = response.getJSONObject("data").getString("collect");
                    activity.relation = response.getJSONObject("data").getString("relation");
                    activity.agree = response.getJSONObject("data").getString("agree");
                    // Any value other than exactly "yes" stores false.
                    if (isCollect.equals("yes")) {
                        SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", true);
                    } else {
                        SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", false);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
        }
        // Sent whatever the status, code or parse outcome, so the handler gets message 10086 even
        // when no field was updated.
        activity.handler.sendEmptyMessage(10086);
    }
}
