/*
 * Scroll listener that ShareCommentCommentListHandler attaches after a full first page. When the
 * base listener reports the end of the list, it shows the loading footer and schedules
 * ShareCommentLoadMoreTask.
 */
package com.rc.health.home.activity;

import android.os.Handler;
import android.view.View;

import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;

class ShareCommentLoadMoreListener
  extends EndlessRecyclerOnScrollListener
{
  final ShareCommentActivity activity;
  
  ShareCommentLoadMoreListener(ShareCommentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The next page loads only when some comments already exist, after a 1000 ms delay that shows
   * the loading footer.
   */
  public void onLoadNextPage(View view)
  {
    super.onLoadNextPage(view);
    // With no comments yet, reaching the end does nothing.
    if ((this.activity.shareCommentItems != null) && (this.activity.shareCommentItems.size() > 0))
    {
      this.activity.showLoadFooterView();
      // A new Handler on the scrolling thread runs the task after 1000 ms; the task receives this
      // listener.
      new Handler().postDelayed(new ShareCommentLoadMoreTask(this), 1000L);
    }
  }
}
