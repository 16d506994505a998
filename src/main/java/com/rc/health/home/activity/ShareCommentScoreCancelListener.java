/*
 * Click listener tied to one Dialog and one ShareCommentActivity. A click only dismisses that
 * dialog, so nothing is sent and the activity's state is unchanged.
 */
package com.rc.health.home.activity;

import android.app.Dialog;
import android.view.View;

class ShareCommentScoreCancelListener
  implements View.OnClickListener
{
  final ShareCommentActivity activity;
  final Dialog dialog;
  
  ShareCommentScoreCancelListener(ShareCommentActivity activity, Dialog dialog)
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
