/*
 * Response handler for one page of the comment list. A successful page sets hasMore from its size,
 * attaches the scroll listener on the first page, and parses each element with GsonTools into
 * shareCommentItems. The spinner stop and the handler message run after both success and failure,
 * so the screen always leaves the loading state.
 */
package com.rc.health.home.activity;

import com.rc.health.helper.utils.GsonTools;
import com.rc.health.home.bean.ShareCommentItem;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Appends one page of comments to shareCommentItems and ends the refresh, also after a failed
 * request. pager is advanced by the caller before each request.
 */
class ShareInfoCommentListHandler implements ResponseHandler {
    final ShareInfoActivity activity;

    ShareInfoCommentListHandler(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int statusCode, String responseString, JSONObject response) {
        if (statusCode == 200) {
            try {
                if (statusCode == 200) {
                    int code = response.getInt("code");
                    if (code == ErrorCode.SUCCESS) {
                        // getJSONArray throws if data is missing. The catch logs it, and the
                        // method still reaches the spinner and the message below.
                        JSONArray array = response.getJSONArray("data");
                        // a full page of 10 means more comments may follow
                        if (array.length() == 10) {
                            activity.hasMore = true;
                            // mOnScrollListener is added to recyclerView only on page 1. If the
                            // first page has fewer than 10 items, it is never handed over.
                            if (activity.pager == 1) {
                                activity.recyclerView.addOnScrollListener(activity.mOnScrollListener);
                            }
                        } else {
                            // For example, a total of 20 comments gives pages of 10, 10 and 0, so
                            // one extra request is made before hasMore turns false.
                            activity.hasMore = false;
                        }
                        // Items are appended in server order, and duplicates across pages are not
                        // filtered.
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is turned back into text with toString and parsed by
                            // GsonTools. If parsing throws, the loop stops and the items already
                            // added are kept.
                            ShareCommentItem shareCommentItem = GsonTools.fromJson(array.get(i).toString(), ShareCommentItem.class);
                            activity.shareCommentItems.add(shareCommentItem);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException("RedCherry", e);
            }
        }
        // Whatever the status, the spinner stops and message 1100000 shows what is loaded.
        activity.swipeRefreshLayout.setRefreshing(false);
        activity.handler.sendEmptyMessage(1100000);
    }
}
