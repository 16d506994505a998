/*
 * Response handler for the share-by-id request sent by ShareInfoInitialLoadTask. On 200 it parses
 * data into a ShareListItem. If that works, it continues with queryUserShare and returns early,
 * leaving the spinner on. Every other outcome stops the spinner here.
 */
package com.rc.health.home.activity;

import com.rc.health.helper.utils.GsonTools;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.service.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the share-by-id lookup made when only an id was passed. It replaces the activity's share
 * and then loads the share's detail.
 */
class ShareInfoInitialLoadHandler implements ResponseHandler {
    /**
     * The task is held only to reach its activity.
     */
    final ShareInfoInitialLoadTask task;

    ShareInfoInitialLoadHandler(ShareInfoInitialLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        if (statusCode == 200) {
            try {
                // A missing data object throws JSONException and falls through to stopping the
                // spinner. In that case share keeps the null value the task left in it.
                JSONObject data = response.getJSONObject("data");
                task.activity.share = GsonTools.fromJson(data.toString(), ShareListItem.class);
                // A null parse result skips queryUserShare and leaves share null.
                if (task.activity.share != null) {
                    task.activity.queryUserShare();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // No share to show: the spinner the initial load started stops.
        task.activity.swipeRefreshLayout.setRefreshing(false);
    }
}
