/*
 * Lets callers add a header without knowing the list's adapter type: it checks at run time whether
 * the RecyclerView's adapter is a HeaderAndFooterRecyclerViewAdapter and hands the view to it, so
 * the adapter must be set before the call.
 */
package com.rc.health.helper.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;

/**
 * 给使用 HeaderAndFooterRecyclerViewAdapter 的列表加表头
 */
public class RecyclerViewUtils {

    /**
     * 列表的 adapter 不是 HeaderAndFooterRecyclerViewAdapter 时不添加；同一个 view 不会重复添加
     */
    public static void addHeaderView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            ((HeaderAndFooterRecyclerViewAdapter) adapter).addHeaderView(view);
        }
    }
}
