/*
 * Click listener on the empty-state view that retries loading the share.
 */
package com.rc.health.home.activity;

import android.view.View;

/**
 * Retry from the empty state. It restores the list and spinner at once and reloads the share
 * detail one second later.
 */
class ShareInfoRetryListener implements View.OnClickListener {
    final ShareInfoActivity activity;

    ShareInfoRetryListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideEmptyBackground();
        activity.showRecyclerView();
        activity.swipeRefreshLayout.setRefreshing(true);
        // Posted on swipeRefreshLayout, so the delayed ShareInfoRetryTask runs on the UI thread.
        activity.swipeRefreshLayout.postDelayed(new ShareInfoRetryTask(this), 1000);
    }
}
