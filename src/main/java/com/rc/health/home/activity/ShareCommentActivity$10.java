package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.SharedPreferencesUtil;

class ShareCommentActivity$10
  implements View.OnClickListener
{
  final ShareCommentActivity activity;
  
  ShareCommentActivity$10(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Passes the current collect state from preferences, defaulting to false when unset, so
   * addCollect can toggle it.
   */
  public void onClick(View view)
  {
    Object stored = SharedPreferencesUtil.get(ViewUtil.getContext(), "isCollect", Boolean.valueOf(false));
    boolean isCollect = false;
    if (((Boolean)stored).booleanValue()) {
      isCollect = true;
    }
    this.activity.addCollect(isCollect);
  }
}
