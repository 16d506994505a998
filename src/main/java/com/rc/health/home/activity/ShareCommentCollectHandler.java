/*
 * Applies the result of a collect or uncollect request sent from ShareCommentActivity. The caller
 * passes the state from before the click. On success the handler stores the opposite state under
 * the "isCollect" preference, which ShareCommentCollectListener reads on the next click. It then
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

class ShareCommentCollectHandler
  implements ResponseHandler
{
  final ShareCommentActivity activity;
  /**
   * State before the click; true means this request removed the collect.
   */
  final boolean isCollect;
  
  ShareCommentCollectHandler(ShareCommentActivity activity, boolean isCollect)
  {
    this.activity = activity;
    this.isCollect = isCollect;
  }
  
  /**
   * Non-200 responses are silent; code 1000 flips the stored flag and the view, and shows a
   * message matching the direction.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    try
    {
      if (status == 200)
      {
        if (response.getInt("code") == ErrorCode.SUCCESS)
        {
          // Stored before the view changes. Example: false before the click stores true, so the
          // next click passes true and removes the collect.
          SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", !this.isCollect);
          this.activity.setCollect(!this.isCollect);
          // The message follows the direction: a state of true before the click means this request
          // removed the collect.
          if (this.isCollect) {
            DialogManager.showShareDialog(this.activity, "取消收藏", R.mipmap.ic_collect_success);
          } else {
            DialogManager.showShareDialog(this.activity, "收藏成功", R.mipmap.ic_collect_success);
          }
          // Event 1000000 is posted only after a successful change.
          EventBus.getDefault().post(new LMEvent(1000000, ""));
        }
        else
        {
          // On a non-success code, neither the preference nor the view changes, so the next click
          // repeats the same request.
          DialogManager.showShareDialog(this.activity, "操作失败", R.mipmap.ic_collect_success);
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
