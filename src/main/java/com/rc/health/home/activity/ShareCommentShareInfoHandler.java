/*
 * Handles the reply that carries one share's details. It parses "data" into a ShareListItem with
 * GsonTools and stores it as the activity's share. When the share is non-null it then starts the
 * activity's per-user query, chaining share info into queryUserShare.
 */
package com.rc.health.home.activity;

import com.rc.health.helper.utils.GsonTools;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.service.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class ShareCommentShareInfoHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentShareInfoHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Only status 200 parses the share from "data", and queryUserShare runs only when parsing gives
   * a non-null share.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    if (status == 200)
    {
      try
      {
        // A missing "data" object throws a JSONException that is caught below, so share keeps its
        // earlier value and no query follows.
        JSONObject data = response.getJSONObject("data");
        this.activity.share = GsonTools.fromJson(data.toString(), ShareListItem.class);
        if (this.activity.share != null) {
          this.activity.queryUserShare();
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }
}
