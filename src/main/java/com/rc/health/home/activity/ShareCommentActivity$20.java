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
import org.json.JSONException;
import org.json.JSONObject;

class ShareCommentActivity$20
  implements ResponseHandler
{
  private String collect;
  private String fans;
  final ShareCommentActivity activity;
  /**
   * State before the click; true means this request removed the follow.
   */
  final boolean isFocus;
  
  ShareCommentActivity$20(ShareCommentActivity activity, boolean isFocus)
  {
    this.activity = activity;
    this.isFocus = isFocus;
  }
  
  /**
   * Runs whatever the status. fans and share are read from "data", and the view and flag change
   * only when addConcern does not return -1.
   */
  public void onResponse(int status, String message, JSONObject response)
  {
    LogUtils.debug("RedCherry", message);
    Concern concern = new Concern();
    try
    {
      this.fans = response.getJSONObject("data").getString("fans");
      this.collect = response.getJSONObject("data").getString("share");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    concern.setUserid(this.activity.share.userid);
    concern.setUsericon(this.activity.share.usericon);
    concern.setUsername(this.activity.share.username);
    concern.setFans(this.fans);
    concern.setCollect(this.collect);
    concern.setUserlevel(this.activity.share.userlevel);
    if (this.activity.concernDao.addConcern(concern) != -1)
    {
      this.activity.setFocus(!this.isFocus);
      SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", Boolean.valueOf(!this.isFocus));
      if (this.isFocus) {
        DialogManager.showShareDialog(this.activity, "取消关注", R.mipmap.ic_focus_sucess);
      } else {
        DialogManager.showShareDialog(this.activity, "关注成功", R.mipmap.ic_focus_sucess);
      }
    }
    // Event 1000008 is posted whether or not the concern was stored.
    EventBus.getDefault().post(new LMEvent(1000008, ""));
  }
}
