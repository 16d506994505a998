/*
 * Applies the result of a follow or unfollow request sent from ShareCommentActivity. The caller
 * passes the state from before the click. On success the handler stores the opposite state under
 * the "isFocus" preference, which ShareCommentFollowListener reads on the next click. It then
 * updates the activity's view and posts an LMEvent to the default EventBus.
 */
package com.rc.health.home.activity;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class ShareCommentFollowHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  /**
   * State before the click; true means this request removed the follow.
   */
  final boolean isFocus;
  
  ShareCommentFollowHandler(ShareCommentActivity activity, boolean isFocus)
  {
    this.activity = activity;
    this.isFocus = isFocus;
  }
  
  /**
   * Non-200 responses are silent; code 1000 flips the stored flag and view, and other codes show a
   * failure dialog.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    try
    {
      if (status == 200)
      {
        if (response.getInt("code") == ErrorCode.SUCCESS)
        {
          // Stored before the view changes. Example: true before the click stores false, so the
          // next click passes false and follows again.
          SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", !this.isFocus);
          this.activity.setFocus(!this.isFocus);
          // The message follows the direction: a state of true before the click means this request
          // removed the follow.
          if (this.isFocus) {
            DialogManager.showShareDialog(this.activity, "取消关注", R.mipmap.ic_focus_sucess);
          } else {
            DialogManager.showShareDialog(this.activity, "关注成功", R.mipmap.ic_focus_sucess);
          }
          // Event 1000000 is posted only after a successful change.
          EventBus.getDefault().post(new LMEvent(1000000, ""));
        }
        else
        {
          // On a non-success code, neither the preference nor the view changes, so the next click
          // repeats the same request.
          DialogManager.showShareDialog(this.activity, "关注失败", R.mipmap.ic_focus_sucess);
        }
      }
    }
    catch (Exception e)
    {
      // A reply without an integer "code" is logged here and shows nothing.
      LogUtils.logException("RedCherry", e);
    }
  }
}
