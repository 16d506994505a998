/*
 * Handles the server's reply to a score request from ShareCommentScoreListener, reaching the
 * activity through that listener to set its scroe field and redraw tv_grade.
 */
package com.rc.health.home.activity;

import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

class ShareCommentScoreHandler
  implements ResponseHandler
{
  final ShareCommentScoreListener listener;
  
  ShareCommentScoreHandler(ShareCommentScoreListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * Only status 200 with code 1000 marks the share as scored and redraws tv_grade; other outcomes
   * are silent.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    try
    {
      // A null response, or a body without an int "code", throws; the catch below only prints it,
      // and scroe stays as it was.
      if ((status == 200) && (response.getInt("code") == ErrorCode.SUCCESS))
      {
        this.listener.activity.scroe = "yes";
        this.listener.activity.makeScroce(this.listener.activity.tv_grade);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
