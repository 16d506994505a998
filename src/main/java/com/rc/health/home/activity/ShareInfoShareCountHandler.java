/*
 * Response handler passed with the share-count request. Its empty onResponse leaves the activity
 * untouched.
 */
package com.rc.health.home.activity;

import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

/**
 * Discards every response, failures included.
 */
class ShareInfoShareCountHandler implements ResponseHandler {
    final ShareInfoActivity activity;

    ShareInfoShareCountHandler(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
    }
}
