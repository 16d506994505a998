/*
 * Handles the server's reply to a like request sent from ShareCommentActivity. On success it shows
 * a dialog, has the activity redraw tv_like through makeAgree, and records the liked state in the
 * activity's agree field. The handler keeps a reference to the activity until the reply arrives.
 */
package com.rc.health.home.activity;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.json.JSONObject;

class ShareCommentAgreeHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  
  ShareCommentAgreeHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Non-200 responses show nothing.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    // The dialog and state change happen only after the server reports success; a failed like
    // leaves agree unchanged.
    if (status == 200)
    {
      try
      {
        // Only code 1000 counts as success; any other code shows the failure dialog with the same
        // icon.
        if (response.getInt("code") == ErrorCode.SUCCESS)
        {
          DialogManager.showShareDialog(this.activity, "点赞成功", R.mipmap.ic_agree_sucess);
          this.activity.makeAgree(this.activity.tv_like);
          // Marked "yes" after the view is redrawn.
          this.activity.agree = "yes";
        }
        else
        {
          DialogManager.showShareDialog(this.activity, "点赞失败", R.mipmap.ic_agree_sucess);
        }
      }
      catch (Exception e)
      {
        // A reply without an integer "code" throws here, is only printed, and shows no dialog.
        e.printStackTrace();
      }
    }
  }
}
