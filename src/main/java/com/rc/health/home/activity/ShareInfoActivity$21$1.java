package com.rc.health.home.activity;

/**
 * Runs one second after the load footer appears. If hasMore is set it advances pager and requests
 * the next page; otherwise it shows the end footer.
 */
class ShareInfoActivity$21$1 implements Runnable {
    final ShareInfoActivity$21 this$1;

    ShareInfoActivity$21$1(ShareInfoActivity$21 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        if (this.this$1.this$0.hasMore) {
            this.this$1.this$0.pager = this.this$1.this$0.pager + 1;
            this.this$1.this$0.queryShareCommentList();
            this.this$1.this$0.hideFooterView();
            this.this$1.this$0.mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
            return;
        }
        this.this$1.this$0.showEndFooterView();
        this.this$1.this$0.hideFooterView();
    }
}
