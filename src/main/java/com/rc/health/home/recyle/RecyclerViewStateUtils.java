/*
 * Drives the LoadingFooter at the end of a list whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter. The first setFooterViewState creates and attaches the footer
 * on first use; the second only updates a footer that is already attached. Both find the wrapper
 * through getAdapter and do nothing when the list's adapter is of another kind.
 */
package com.rc.health.home.recyle;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Sets the state of the LoadingFooter of a list whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter.
 */
public class RecyclerViewStateUtils {

    /**
     * Shows the footer in the given state, adding it first when the list has none yet, and scrolls
     * to it. A list holding fewer rows than pageSize gets no footer. The error listener is what a
     * tap on the footer calls in the NetWorkError state.
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        // A finishing activity gets no footer, since the footer would be built with it as context.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
        // With pageSize 10, a list of 7 rows is one short page, so no footer is added or changed.
        if (adapter == null || adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadingFooter footer;
        if (adapter.getFooterViewsCount() > 0) {
            // An existing first footer is taken to be a LoadingFooter.
            footer = (LoadingFooter) adapter.getFooterView();
        } else {
            footer = new LoadingFooter(instance);
            adapter.addFooterView(footer);
        }
        footer.setState(state);
        // In every other state, a retry listener set earlier stays in place.
        if (state == LoadingFooter.State.NetWorkError) {
            footer.setOnClickListener(errorListener);
        }
        // The last position is the footer, so this brings the footer into view.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Sets the state of the footer the list already has; a list without one is left as it is.
     */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footer = getFooter(recyclerView);
        if (footer != null) {
            footer.setState(state);
        }
    }

    static LoadingFooter getFooter(RecyclerView recyclerView) {
        HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
        if (adapter != null && adapter.getFooterView() instanceof LoadingFooter) {
            return (LoadingFooter) adapter.getFooterView();
        }
        return null;
    }

    private static HeaderAndFooterRecyclerViewAdapter getAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter
                ? (HeaderAndFooterRecyclerViewAdapter) adapter : null;
    }
}
