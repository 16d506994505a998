/*
 * Presents a list as header views, then the rows of a wrapped adapter, then footer views, and maps
 * every position of this adapter to one of those three ranges. Each header and footer gets a view
 * type of its own, counted from one of two fixed bases, so onCreateViewHolder can tell from the
 * type alone which stored view to wrap; every other type goes to the wrapped adapter. An observer
 * registered in the constructor passes on the wrapped adapter's changes, shifted by the current
 * header count. Adding a header or footer refreshes the whole list, since every later position
 * moves.
 */
package com.rc.health.home.recyle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Wraps a list adapter and shows header views before its rows and footer views after them.
 * Positions of the wrapped adapter are shifted by the number of headers; its change
 * notifications are passed on with the same shift.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of headers start here, those of footers at FOOTER_TYPE; the wrapped types pass unchanged. */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    /**
     * The wrapped adapter's item types must stay outside the ranges counted from these bases, or
     * onCreateViewHolder would take such a row for a header or footer.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter mInnerAdapter;
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // The shift uses the header count at the time of the notice: with 2 headers, a
                // change to inner rows 0 to 2 is reported as rows 2 to 4 of this adapter.
                notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full refresh, not as shifted positions.
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    /**
     * Adds a header after the present ones. A view that is already a header is not added again.
     */
    public void addHeaderView(View header) {
        if (header == null || mHeaderViews.contains(header)) {
            return;
        }
        mHeaderViews.add(header);
        // Every inner row and footer moves down by one position, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Adds a footer after the present ones. A view that is already a footer is not added again.
     */
    public void addFooterView(View footer) {
        if (footer == null || mFooterViews.contains(footer)) {
            return;
        }
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    /**
     * The first footer, or null when there is none.
     */
    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + mInnerAdapter.getItemCount() + getFooterViewsCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderViewsCount();
        int inner = mInnerAdapter.getItemCount();
        if (position < headers) {
            // Example with 1 header, 5 inner rows and 2 footers: position 0 is HEADER_TYPE,
            // positions 1 to 5 take the inner types of rows 0 to 4, position 6 is FOOTER_TYPE and
            // position 7 is FOOTER_TYPE + 1.
            return HEADER_TYPE + position;
        }
        if (position < headers + inner) {
            return mInnerAdapter.getItemViewType(position - headers);
        }
        return FOOTER_TYPE + position - headers - inner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The range check uses the current counts, so the type's offset from its base is the index
        // of the stored view to wrap.
        if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + getHeaderViewsCount()) {
            return new ViewHolder(mHeaderViews.get(viewType - HEADER_TYPE));
        }
        if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + getFooterViewsCount()) {
            return new ViewHolder(mFooterViews.get(viewType - FOOTER_TYPE));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = getHeaderViewsCount();
        // Header and footer views arrive already built, so only inner rows are bound, with the
        // header count taken off the position.
        if (position >= headers && position < headers + mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headers);
        }
    }

    /**
     * Holds a header or footer; it spans the list's width.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
            // Params that are already RecyclerView.LayoutParams are left as they are. Any others
            // are replaced by full width, keeping their height, or WRAP_CONTENT when there were
            // none.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (!(lp instanceof RecyclerView.LayoutParams)) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            }
        }
    }
}
