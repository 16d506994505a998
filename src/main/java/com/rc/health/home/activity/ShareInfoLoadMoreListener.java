/*
 * Paging hook for the comment list. When the base scroll listener reports the end, it shows the
 * loading footer and schedules ShareInfoLoadMoreTask one second later.
 */
package com.rc.health.home.activity;

import android.os.Handler;
import android.view.View;

import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;

class ShareInfoLoadMoreListener extends EndlessRecyclerOnScrollListener {
    final ShareInfoActivity activity;

    ShareInfoLoadMoreListener(ShareInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadNextPage(View view) {
        super.onLoadNextPage(view);
        // Does nothing while the comment list is null or empty, so paging starts only after a
        // first page has arrived.
        if (activity.shareCommentItems != null && activity.shareCommentItems.size() > 0) {
            activity.showLoadFooterView();
            // new Handler() binds to the calling thread's looper, here the main thread that
            // delivers scroll events.
            new Handler().postDelayed(new ShareInfoLoadMoreTask(this), 1000);
        }
    }
}
