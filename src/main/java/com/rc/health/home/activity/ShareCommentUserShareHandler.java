/*
 * Handles the reply to ShareCommentActivity's per-user share query. On code 1000 it copies agree
 * and score into the activity and saves the follow and collect flags to preferences. It then tells
 * the activity's handler to load the comment list, which makes it the step between the share query
 * and the comments.
 */
package com.rc.health.home.activity;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

class ShareCommentUserShareHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentUserShareHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Code 1000 stores the follow and collect flags, where any value but "yes" means false, and
   * records agree and score.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    try
    {
      // Any status other than 200 does nothing, so the comment list is never requested.
      if (status == 200)
      {
        if (response.getInt("code") == ErrorCode.SUCCESS)
        {
          // getString throws if any of the four keys is missing; the catch only logs,
          // GETCOMMENTLIS is never sent, and the comments do not load.
          String concern = response.getJSONObject("data").getString("concern");
          String collect = response.getJSONObject("data").getString("collect");
          this.activity.agree = response.getJSONObject("data").getString("agree");
          this.activity.scroe = response.getJSONObject("data").getString("score");
          // The match is exact, so "Yes" or "no" both store false.
          if (concern.equals("yes")) {
            SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", true);
          } else {
            SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", false);
          }
          if (collect.equals("yes")) {
            SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", true);
          } else {
            SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", false);
          }
        }
        // Sent for any code under status 200, so the comment list loads even when the flags were
        // not refreshed.
        this.activity.handler.sendEmptyMessage(ShareCommentActivity.GETCOMMENTLIS);
      }
    }
    catch (Exception e)
    {
      LogUtils.logException("RedCherry", e);
    }
  }
}
