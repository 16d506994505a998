package com.rc.health.home.activity;

class ShareCommentActivity$26$1
  implements Runnable
{
  final ShareCommentActivity$26 listener;
  
  ShareCommentActivity$26$1(ShareCommentActivity$26 listener)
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
      this.listener.activity.hideFooterView();
      this.listener.activity.mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
      return;
    }
    this.listener.activity.showEndFooterView();
    this.listener.activity.hideFooterView();
  }
}
