/*
 * Built without a Looper argument, so it delivers messages on the thread that created it. Each
 * message carries no data and only calls one method on the activity.
 */
package com.rc.health.home.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that chains the page load: message 10086 loads the comment list, and 1100000 then
 * refreshes the views.
 */
class ShareCommentLoadHandler
  extends Handler
{
  final ShareCommentActivity activity;
  
  ShareCommentLoadHandler(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    // Other message codes are ignored.
    switch (msg.what)
    {
    // user share state loaded: fetch the comment list
    case ShareCommentActivity.GETCOMMENTLIS: 
      this.activity.queryShareCommentList();
      break;
    // comment list loaded: refresh the views
    case 1100000: 
      this.activity.refreshUI();
      break;
    default: 
      break;
    }
  }
}
