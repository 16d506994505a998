/*
 * Fixed-size adapter for the list tests: each row is a TextView 40 px high showing "row " plus its
 * position.
 */
package com.rc.health.home.recyle;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

/** A list adapter for tests: rows "row 0" ... "row n-1", 40 px high. */
class TextRows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int count;

    TextRows(int count) {
        this.count = count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // A fixed 40 px height gives rows definite bounds, so taps aimed at a row's middle land
        // inside it.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText("row " + position);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
