package com.rc.health.home.activity;

import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Discards every response, failures included.
 */
class ShareInfoActivity$24 implements ResponseHandler {
    final ShareInfoActivity this$0;

    ShareInfoActivity$24(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
    }
}
