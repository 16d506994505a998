/*
 * Reply handler passed with ShareCommentActivity's share-count requests. It keeps the activity but
 * takes no action, so counting never changes the screen.
 */
package com.rc.health.home.activity;

import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

class ShareCommentShareCountHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentShareCountHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The response is ignored whatever its status.
   */
  public void onResponse(int status, String message, JSONObject response) {}
}
