package com.rc.health.home.activity;

import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

class ShareCommentActivity$18
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentActivity$18(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The response is ignored whatever its status.
   */
  public void onResponse(int status, String message, JSONObject response) {}
}
