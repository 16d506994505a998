package com.rc.health.home.activity;

import android.app.Dialog;
import android.view.View;

class ShareCommentActivity$14
  implements View.OnClickListener
{
  final ShareCommentActivity activity;
  final Dialog dialog;
  
  ShareCommentActivity$14(ShareCommentActivity activity, Dialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }
  
  /**
   * Closes the given dialog without sending any request.
   */
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
