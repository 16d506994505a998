/*
 * Handles the reply to a follow or unfollow of the share's author from ShareCommentActivity. It
 * reads the author's fan and share counts and builds a Concern from them and the activity's share.
 * For a follow it stores that Concern in the local table. It then flips the follow flag on screen
 * and in preferences, and posts an event for the rest of the app.
 */
package com.rc.health.home.activity;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.bean.Concern;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class ShareCommentUserInfoHandler
  implements ResponseHandler
{
  /**
   * collect holds the reply's "share" count and fans its "fans" count; both are set only in
   * onResponse.
   */
  private String collect;
  private String fans;
  final ShareCommentActivity activity;
  /**
   * State before the click; true means this request removed the follow.
   */
  final boolean isFocus;
  
  ShareCommentUserInfoHandler(ShareCommentActivity activity, boolean isFocus)
  {
    this.activity = activity;
    this.isFocus = isFocus;
  }
  
  /**
   * fans and share are read from "data"; a failed reply or one without them changes nothing. A
   * follow is stored and an unfollow (isFocus true: nothing is stored here) is not; the view and
   * flag change unless addConcern returns -1.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    LogUtils.debug("RedCherry", message);
    Concern concern = new Concern();
    try
    {
      // A null response or a missing "data" object or key returns before the event below, so no
      // listener hears of this reply.
      this.fans = response.getJSONObject("data").getString("fans");
      this.collect = response.getJSONObject("data").getString("share");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    // activity.share must be non-null here, since its author fields fill the Concern.
    concern.setUserid(this.activity.share.userid);
    concern.setUsericon(this.activity.share.usericon);
    concern.setUsername(this.activity.share.username);
    concern.setFans(this.fans);
    concern.setCollect(this.collect);
    concern.setUserlevel(this.activity.share.userlevel);
    // Example: isFocus false and addConcern returns -1, so there is no flag change and no dialog,
    // but the event is still posted. With isFocus true the || short-circuits and addConcern is
    // never called.
    if (this.isFocus || this.activity.concernDao.addConcern(concern) != -1)
    {
      this.activity.setFocus(!this.isFocus);
      SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", !this.isFocus);
      // The message follows the old state: true shows "取消关注", false shows "关注成功".
      if (this.isFocus) {
        DialogManager.showShareDialog(this.activity, "取消关注", R.mipmap.ic_focus_sucess);
      } else {
        DialogManager.showShareDialog(this.activity, "关注成功", R.mipmap.ic_focus_sucess);
      }
    }
    // Event 1000008 is posted after any readable reply, whether or not the concern was stored.
    EventBus.getDefault().post(new LMEvent(1000008, ""));
  }
}
