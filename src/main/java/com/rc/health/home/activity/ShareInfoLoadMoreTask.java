/*
 * Runnable that performs the delayed step of comment paging for the activity reached through its
 * listener.
 */
package com.rc.health.home.activity;

/**
 * Runs one second after the load footer appears. If hasMore is set it advances pager and requests
 * the next page; otherwise it shows the end footer.
 */
class ShareInfoLoadMoreTask implements Runnable {
    final ShareInfoLoadMoreListener listener;

    ShareInfoLoadMoreTask(ShareInfoLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.hasMore) {
            // pager is advanced before queryShareCommentList so the request asks for the following
            // page. For example, page 1 becomes 2.
            listener.activity.pager = listener.activity.pager + 1;
            listener.activity.queryShareCommentList();
            listener.activity.hideFooterView();
            listener.activity.mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            return;
        }
        listener.activity.showEndFooterView();
        listener.activity.hideFooterView();
    }
}
