/*
 * Drives the paging footer through RecyclerViewStateUtils over ten TextRows rows. The
 * five-argument call takes the activity, a page size, a state and an optional click listener, and
 * adds a LoadingFooter only when the list holds at least a page. The two-argument call changes the
 * state of the footer already there. The tests follow one footer through Loading, Normal and
 * TheEnd, check that a short list gets no footer, and check that a NetWorkError footer retries
 * once when tapped.
 */
package com.rc.health.home.recyle;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The paging footer's state as pages load, end and fail, and its retry. */
@RunWith(RobolectricTestRunner.class)
public class LoadingFooterTest {
    /**
     * setUp rebuilds these fields before each test, so every test starts with ten rows and no
     * footer.
     */
    private Activity activity;
    private RecyclerView list;
    private HeaderAndFooterRecyclerViewAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HeaderAndFooterRecyclerViewAdapter(new TextRows(10));
        list.setAdapter(adapter);
    }

    @Test
    public void footerFollowsThePages() {
        // The page size of 10 equals the ten rows, which is enough for a footer to be added.
        RecyclerViewStateUtils.setFooterViewState(activity, list, 10, LoadingFooter.State.Loading, null);
        LoadingFooter footer = (LoadingFooter) adapter.getFooterView();
        assertEquals(LoadingFooter.State.Loading, footer.getState());
        // The count is 10 rows plus 1 footer.
        assertEquals(11, adapter.getItemCount());

        // The two-argument form only changes the state of the existing footer.
        RecyclerViewStateUtils.setFooterViewState(list, LoadingFooter.State.Normal);
        assertEquals(LoadingFooter.State.Normal, footer.getState());

        // The next page reuses the same footer.
        RecyclerViewStateUtils.setFooterViewState(activity, list, 10, LoadingFooter.State.Loading, null);
        // A second call while the footer exists reuses it instead of adding another, so the count
        // stays at 11.
        assertSame(footer, adapter.getFooterView());
        assertEquals(11, adapter.getItemCount());

        RecyclerViewStateUtils.setFooterViewState(list, LoadingFooter.State.TheEnd);
        assertEquals(LoadingFooter.State.TheEnd, footer.getState());
    }

    @Test
    public void listShorterThanAPageGetsNoFooter() {
        // A page size of 20 is more than the 10 rows, so nothing is added and the count stays 10.
        RecyclerViewStateUtils.setFooterViewState(activity, list, 20, LoadingFooter.State.Loading, null);
        assertEquals(0, adapter.getFooterViewsCount());
        assertEquals(10, adapter.getItemCount());
    }

    @Test
    public void failedPageRetriesOnTap() {
        final int[] retries = {0};
        // The listener only matters in the NetWorkError state, where a tap on the footer should
        // run it.
        RecyclerViewStateUtils.setFooterViewState(activity, list, 10, LoadingFooter.State.NetWorkError,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retries[0]++;
                    }
                });
        LoadingFooter footer = (LoadingFooter) adapter.getFooterView();
        assertEquals(LoadingFooter.State.NetWorkError, footer.getState());

        // One tap runs the listener once and moves the footer to Loading.
        footer.performClick();
        assertEquals(1, retries[0]);
        assertEquals(LoadingFooter.State.Loading, footer.getState());

        // While loading, a tap does not retry again.
        footer.performClick();
        assertEquals(1, retries[0]);
    }
}
