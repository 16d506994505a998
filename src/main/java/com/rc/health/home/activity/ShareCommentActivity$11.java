package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.SharedPreferencesUtil;

class ShareCommentActivity$11
  implements View.OnClickListener
{
  final ShareCommentActivity activity;
  
  ShareCommentActivity$11(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Passes the current follow state from preferences, defaulting to false when unset, so addFocus
   * can toggle it.
   */
  public void onClick(View view)
  {
    Object stored = SharedPreferencesUtil.get(ViewUtil.getContext(), "isFocus", Boolean.valueOf(false));
    boolean isFocus = false;
    if (((Boolean)stored).booleanValue()) {
      isFocus = true;
    }
    this.activity.addFocus(isFocus);
  }
}
