/*
 * Pages the search results: when the endless-scroll base class reports the list end, it shows the
 * activity's loading footer, waits three seconds on a new Handler, then either advances page and
 * queries again or shows the end footer, depending on hasMore.
 */
package com.rc.health.home.activity;

import android.os.Handler;
import android.view.View;

import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;

class LoadMoreListener extends EndlessRecyclerOnScrollListener {
    final SearchResultActivity activity;

    LoadMoreListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadNextPage(View view) {
        super.onLoadNextPage(view);
        // Nothing is loaded while the list is still empty.
        if (activity.shareListItems != null && activity.shareListItems.size() > 0) {
            activity.showLoadFooterView();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.hasMore) {
                        // page is bumped before queryShareList reads it, so after page 1 the
                        // request asks for page 2.
                        activity.page++;
                        activity.queryShareList();
                        activity.hideFooterView();
                        activity.mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
                    } else {
                        activity.showEndFooterView();
                        activity.hideFooterView();

                    }
                }
            }, 3000);
        }
    }
}
