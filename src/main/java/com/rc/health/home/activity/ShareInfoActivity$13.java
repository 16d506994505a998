package com.rc.health.home.activity;

import com.rc.health.home.bean.ShareListItem;
import com.rc.health.service.ServiceEngine;

/**
 * Initial load. share arrives either as a parcelable extra or only as a "shareId" string, and both
 * paths bump the read count once.
 */
class ShareInfoActivity$13 implements Runnable {
    final ShareInfoActivity this$0;

    ShareInfoActivity$13(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.hideEmptyBackground();
        this.this$0.showRecyclerView();
        this.this$0.swipeRefreshLayout.setRefreshing(true);
        this.this$0.share = (ShareListItem) this.this$0.getIntent().getParcelableExtra("share");
        String shareid = this.this$0.getIntent().getStringExtra("shareId");
        // With the full item the author's userid is known. In the id-only branch addReadCount gets
        // an empty userid.
        if (this.this$0.share != null) {
            this.this$0.addReadCount(this.this$0.share.shareid, this.this$0.share.userid);
            this.this$0.queryUserShare();
        } else {
            // only the id was passed: count the read and load the share itself
            this.this$0.addReadCount(shareid, "");
            ServiceEngine.getInstance().getApiShare().queryShareInfo(shareid, new ShareInfoActivity$13$1(this));
        }
    }
}
