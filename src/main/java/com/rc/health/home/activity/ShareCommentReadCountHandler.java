/*
 * Handles the reply to ShareCommentActivity's read-count request. Status 200 writes one log line
 * under "RedCherry"; the message and the body are never read.
 */
package com.rc.health.home.activity;

import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

class ShareCommentReadCountHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentReadCountHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Adding the read count has no effect on the UI; only success is logged.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    if (status == 200) {
      LogUtils.log("RedCherry", "添加阅读成功");
    }
  }
}
