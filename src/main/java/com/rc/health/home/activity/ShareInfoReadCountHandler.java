/*
 * Response handler for the read-count request sent from ShareInfoInitialLoadTask. The result never
 * reaches the screen.
 */
package com.rc.health.home.activity;

import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Receives the addReadCount result. It only logs on 200, and any other status is ignored.
 */
class ShareInfoReadCountHandler implements ResponseHandler {
    final ShareInfoActivity activity;

    ShareInfoReadCountHandler(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        // The body is not inspected, so a 200 with any code is logged as a success.
        if (statusCode == 200) {
            LogUtils.log("RedCherry", "添加阅读成功");
        }
    }
}
