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
class ShareInfoActivity$13$1 implements ResponseHandler {
    final ShareInfoActivity$13 this$1;

    ShareInfoActivity$13$1(ShareInfoActivity$13 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        if (statusCode == 200) {
            try {
                JSONObject data = response.getJSONObject("data");
                this.this$1.this$0.share = GsonTools.fromJson(data.toString(), ShareListItem.class);
                // A null parse result skips queryUserShare and leaves share null.
                if (this.this$1.this$0.share != null) {
                    this.this$1.this$0.queryUserShare();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // No share to show: the spinner the initial load started stops.
        this.this$1.this$0.swipeRefreshLayout.setRefreshing(false);
    }
}
