/*
 * Confirm handler for a rating dialog. It reads the RatingBar and sends the score for the
 * activity's share under the current user id. It hands itself to ShareCommentScoreHandler so that
 * the reply can reach the activity, and it closes the dialog at once.
 */
package com.rc.health.home.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;

import com.rc.health.data.DataManager;
import com.rc.health.service.ServiceEngine;

class ShareCommentScoreListener
  implements View.OnClickListener
{
  final ShareCommentActivity activity;
  final RatingBar ratingBar;
  final Dialog dialog;
  
  ShareCommentScoreListener(ShareCommentActivity activity, RatingBar ratingBar, Dialog dialog)
  {
    this.activity = activity;
    this.ratingBar = ratingBar;
    this.dialog = dialog;
  }
  
  public void onClick(View view)
  {
    // The rating is truncated, so 3.5 stars is sent as "3"; the dialog closes without waiting for
    // the reply.
    int rating = (int)this.ratingBar.getRating();
    ServiceEngine.getInstance().getApiShare().doScore(DataManager.getUserId(), this.activity.share.shareid, "" + rating, new ShareCommentScoreHandler(this));
    this.dialog.dismiss();
  }
}
