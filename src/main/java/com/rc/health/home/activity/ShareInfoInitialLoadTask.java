/*
 * Runnable that starts the first load of ShareInfoActivity. It shows the list, turns on the
 * spinner and reads the "share" and "shareId" extras. With a full share it goes straight to
 * queryUserShare. With only an id it requests the share and lets ShareInfoInitialLoadHandler
 * continue.
 */
package com.rc.health.home.activity;

import com.rc.health.service.ServiceEngine;

/**
 * Initial load. share arrives either as a parcelable extra or only as a "shareId" string, and both
 * paths bump the read count once.
 */
class ShareInfoInitialLoadTask implements Runnable {
    final ShareInfoActivity activity;

    ShareInfoInitialLoadTask(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideEmptyBackground();
        activity.showRecyclerView();
        activity.swipeRefreshLayout.setRefreshing(true);
        activity.share = activity.getIntent().getParcelableExtra("share");
        // Read even when share is present, but used only in the id-only branch.
        String shareid = activity.getIntent().getStringExtra("shareId");
        // With the full item the author's userid is known. In the id-only branch addReadCount gets
        // an empty userid.
        if (activity.share != null) {
            activity.addReadCount(activity.share.shareid, activity.share.userid);
            activity.queryUserShare();
        } else {
            // only the id was passed: count the read and load the share itself
            activity.addReadCount(shareid, "");
            ServiceEngine.getInstance().getApiShare().queryShareInfo(shareid, new ShareInfoInitialLoadHandler(this));
        }
    }
}
