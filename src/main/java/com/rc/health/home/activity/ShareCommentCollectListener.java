/*
 * Click listener for the collect button; it reads the stored collect state and passes it to
 * ShareCommentActivity.addCollect.
 */
package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.SharedPreferencesUtil;

class ShareCommentCollectListener
  implements View.OnClickListener
{
  final ShareCommentActivity activity;
  
  ShareCommentCollectListener(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Passes the current collect state from preferences, defaulting to false when unset, so
   * addCollect can toggle it.
   */
  public void onClick(View view)
  {
    // The cast assumes a Boolean is stored under this key; ShareCommentCollectHandler writes one
    // after each successful change.
    boolean isCollect = (Boolean) SharedPreferencesUtil.get(ViewUtil.getContext(), "isCollect", false);
    this.activity.addCollect(isCollect);
  }
}
