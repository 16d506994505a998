package com.rc.health.home.activity;

import android.view.View;

/**
 * Retry from the empty state. It restores the list and spinner at once and reloads the share
 * detail one second later.
 */
class ShareInfoActivity$22 implements View.OnClickListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$22(ShareInfoActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.hideEmptyBackground();
        this.this$0.showRecyclerView();
        this.this$0.swipeRefreshLayout.setRefreshing(true);
        this.this$0.swipeRefreshLayout.postDelayed(new ShareInfoActivity$22$1(this), 1000);
    }
}
