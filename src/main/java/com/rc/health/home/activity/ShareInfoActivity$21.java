package com.rc.health.home.activity;

import android.os.Handler;
import android.view.View;

import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;

class ShareInfoActivity$21 extends EndlessRecyclerOnScrollListener {
    final ShareInfoActivity this$0;

    ShareInfoActivity$21(ShareInfoActivity this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onLoadNextPage(View view) {
        super.onLoadNextPage(view);
        // Does nothing while the comment list is null or empty, so paging starts only after a
        // first page has arrived.
        if (this.this$0.shareCommentItems != null && this.this$0.shareCommentItems.size() > 0) {
            this.this$0.showLoadFooterView();
            new Handler().postDelayed(new ShareInfoActivity$21$1(this), 1000);
        }
    }
}
