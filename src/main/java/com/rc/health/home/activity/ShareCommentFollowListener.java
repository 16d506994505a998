/*
 * Click listener for the follow button; it reads the stored follow state and passes it to
 * ShareCommentActivity.addFocus.
 */
package com.rc.health.home.activity;

import android.view.View;

import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.SharedPreferencesUtil;

class ShareCommentFollowListener
  implements View.OnClickListener
{
  final ShareCommentActivity activity;
  
  ShareCommentFollowListener(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Passes the current follow state from preferences, defaulting to false when unset, so addFocus
   * can toggle it.
   */
  public void onClick(View view)
  {
    // The cast assumes a Boolean is stored under this key; ShareCommentFollowHandler writes one
    // after each successful change.
    boolean isFocus = (Boolean) SharedPreferencesUtil.get(ViewUtil.getContext(), "isFocus", false);
    this.activity.addFocus(isFocus);
  }
}
