/*
 * Handles one page of the comment list. It sets the activity's hasMore flag from the page size and
 * attaches the load-more scroll listener after a full first page. Each JSON entry is converted to
 * a ShareCommentItem with Gson and appended to shareCommentItems. Finally it stops the refresh
 * spinner and asks the activity's handler to redraw with message 1100000.
 */
package com.rc.health.home.activity;

import com.rc.health.helper.utils.GsonTools;
import com.rc.health.home.bean.ShareCommentItem;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

class ShareCommentCommentListHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentCommentListHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The results are appended to shareCommentItems, never replacing earlier pages.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    if (status == 200)
    {
      try
      {
        if ((status == 200) && (response.getInt("code") == ErrorCode.SUCCESS))
        {
          JSONArray data = response.getJSONArray("data");
          // a full page of 10 means more comments may follow
          if (data.length() == 10)
          {
            // Example: 10 entries set hasMore true; 7 entries set it false.
            this.activity.hasMore = true;
            if (this.activity.pager == 1) {
              // Attached only on page 1, so later pages do not add the listener again.
              this.activity.recyclerView.addOnScrollListener(this.activity.mOnScrollListener);
            }
          }
          else
          {
            this.activity.hasMore = false;
          }
          int index = 0;
          while (index < data.length())
          {
            // Each entry is turned back into a string and parsed by Gson; an entry that fails to
            // parse throws, and the loop stops while earlier entries stay added.
            ShareCommentItem item = GsonTools.fromJson(data.get(index).toString(), ShareCommentItem.class);
            this.activity.shareCommentItems.add(item);
            index += 1;
          }
        }
      }
      catch (Exception e)
      {
        LogUtils.logException("RedCherry", e);
      }
    }
    // Whatever the status, the spinner stops and the refresh message is sent, even when parsing
    // fails.
    this.activity.swipeRefreshLayout.setRefreshing(false);
    // ShareCommentLoadHandler answers this message by calling refreshUI.
    this.activity.handler.sendEmptyMessage(1100000);
  }
}
