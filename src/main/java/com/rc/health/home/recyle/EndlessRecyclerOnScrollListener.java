/*
 * Scroll listener base class. Subclasses override onLoadNextPage, which is called from
 * onScrollStateChanged.
 */
package com.rc.health.home.recyle;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Calls onLoadNextPage when the list comes to rest with its last row in sight, unless its footer
 * already shows a page loading.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Checked only when scrolling stops, so a fling triggers at most one check at its end. An
        // empty layout never triggers.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null
                || layoutManager.getChildCount() == 0) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // Other layout managers fall back to the adapter position of the last attached child.
            lastVisible = recyclerView.getChildAdapterPosition(
                    layoutManager.getChildAt(layoutManager.getChildCount() - 1));
        }
        // For example, 21 items including a footer give a threshold of 19, and 20 items without a
        // footer give 19 as well.
        LoadingFooter footer = RecyclerViewStateUtils.getFooter(recyclerView);
        // An idle footer has no height and never counts as visible: then the last row is the end.
        if (lastVisible >= layoutManager.getItemCount() - (footer == null ? 1 : 2)
                && (footer == null || footer.getState() != LoadingFooter.State.Loading)) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * The end of the list was reached; the view is the list.
     */
    public void onLoadNextPage(View view) {
    }
}
