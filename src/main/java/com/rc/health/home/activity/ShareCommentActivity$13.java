package com.rc.health.home.activity;

import android.content.DialogInterface;

/**
 * Dismiss listener created with the activity it belongs to.
 */
class ShareCommentActivity$13
  implements DialogInterface.OnDismissListener
{
  final ShareCommentActivity activity;
  
  ShareCommentActivity$13(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  public void onDismiss(DialogInterface dialogInterface)
  {
    throw new RuntimeException("");
  }
}
