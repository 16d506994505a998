/*
 * Dialog dismiss listener that keeps the ShareCommentActivity passed to its constructor in a final
 * field.
 */
package com.rc.health.home.activity;

import android.content.DialogInterface;

/**
 * Dismiss listener created with the activity it belongs to.
 */
class ShareCommentScoreDismissListener
  implements DialogInterface.OnDismissListener
{
  final ShareCommentActivity activity;
  
  ShareCommentScoreDismissListener(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  public void onDismiss(DialogInterface dialogInterface)
  {
    throw new RuntimeException("");
  }
}
