/*
 * Runnable, run from ShareCommentLoadMoreListener, that asks the activity for the next comment
 * page while hasMore is true, and otherwise shows the end footer.
 */
package com.rc.health.home.activity;

class ShareCommentLoadMoreTask
  implements Runnable
{
  final ShareCommentLoadMoreListener listener;
  
  ShareCommentLoadMoreTask(ShareCommentLoadMoreListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * pager is raised before the query, so the query asks for the next page.
   */
  public void run()
  {
    if (this.listener.activity.hasMore)
    {
      this.listener.activity.pager++;
      this.listener.activity.queryShareCommentList();
      // The footer goes back to normal and the list is redrawn as soon as the request is sent,
      // before its reply arrives.
      this.listener.activity.hideFooterView();
      this.listener.activity.mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
      return;
    }
    this.listener.activity.showEndFooterView();
    this.listener.activity.hideFooterView();
  }
}
