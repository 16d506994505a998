/*
 * Tests the blacklist screen: paging from the server, the empty overlay, removal by a row's delete
 * button or by ticked rows in edit mode, and recovery when requests fail. users seeds the
 * logged-in user and n others, with a base id of its own per test so data from one test cannot
 * match rows in another; Fixture.black then puts chosen ids on that user's blacklist. open waits
 * out the one-second delay before the first load, polls until items holds the expected rows and
 * then lets the ListView lay them out, so row can read child views. Removal tests check both the
 * server, through Fixture.blacklist, and the rows shown.
 */
package com.rc.health.auxiliary.Setupthe;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rc.health.PointsMessagesData;
import com.rc.health.R;
import com.rc.health.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The blacklist: ten a page from the server, more on load, removal by swipe row or in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class TheblackListActivityTest {
    /**
     * Every test assigns this, directly or through open, because tearDown uses it without a null
     * check.
     */
    private ActivityController<TheblackListActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Only the reset here; each test creates its users and logs in through users.
        TestSupport.reset();
    }

    /** Me (id base) and n users base+1..base+n on the server, logged in as me; each test has its own base. */
    private static String users(int base, int n) throws Exception {
        // The logged-in user comes first, with the base id itself.
        StringBuilder users = new StringBuilder("{'userid':'" + base + "','username':'我'}");
        for (int i = 1; i <= n; i++) {
            users.append(",{'userid':'").append(base + i).append("','username':'用户").append(i)
                    .append("','sex':'").append(i % 2 == 0 ? "female" : "male").append("','integral':'").append(10 * i).append("'}");
        }
        Fixture.users(users.toString());
        TestSupport.logIn("" + base, true);
        return "" + base;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Opens the list and waits for its first page (loaded 1 s after opening). */
    private TheblackListActivity open(int rows) throws Exception {
        controller = Robolectric.buildActivity(TheblackListActivity.class).setup();
        final TheblackListActivity list = controller.get();
        // The first page is requested one second after opening, so the clock must move before
        // waiting.
        TestSupport.advance(1000);
        // items is the activity's row data; polling on its size waits out the asynchronous server
        // answer.
        TestSupport.waitFor(() -> list.items.size() == rows);
        // The extra 100 ms lets the ListView create child views for the loaded rows.
        TestSupport.advance(100);
        return list;
    }

    private static View row(TheblackListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.lv_listview);
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition to find the child view.
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listShowsTenAPageAndTheRestOnLoad() throws Exception {
        String me = users(93200, 12);
        // Twelve users are blacklisted in id order, 93201 added first and 93212 last.
        Fixture.black(me, "93201", "93202", "93203", "93204", "93205", "93206", "93207", "93208", "93209", "93210", "93211", "93212");
        // Only the first page of 10 arrives on opening.
        final TheblackListActivity list = open(10);
        View first = row(list, 0);
        assertEquals("用户12", name(first)); // newest first
        // The label and the points are separated by two tab characters.
        assertEquals("积分\t\t120", ((TextView) first.findViewById(R.id.tv_jifen)).getText().toString());

        // The second page brings the remaining 2 rows for 12 in all; a third load finds nothing,
        // shows the toast and leaves the count at 12.
        list.onLoad();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.items.size() == 12);
        list.onLoad();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.items.size());
    }

    @Test
    public void emptyBlacklistShowsTheEmptyOverlay() throws Exception {
        // No users besides the logged-in one and nothing blacklisted.
        users(93220, 0);
        controller = Robolectric.buildActivity(TheblackListActivity.class).setup();
        final TheblackListActivity list = controller.get();
        TestSupport.advance(1000);
        // With no rows the overlay replaces the pull-to-refresh area and shows the tap-to-refresh
        // message.
        TestSupport.waitFor(() -> list.findViewById(R.id.emptydeault_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.swipe_refresh).getVisibility());
        assertEquals("没有数据哦!点击刷新", ((TextView) list.findViewById(R.id.errorMessage)).getText().toString());
    }

    @Test
    public void swipeRowDeleteRemovesTheUserOnTheServer() throws Exception {
        String me = users(93230, 2);
        Fixture.black(me, "93231", "93232");
        final TheblackListActivity list = open(2);
        // Row 0 is the newest entry, 93232.
        View delete = row(list, 0).findViewById(R.id.tv_item_swipe_delete);
        // Cancelling leaves the server untouched; Fixture.blacklist lists ids newest first, joined
        // by commas.
        TestSupport.tapThroughDialog(list, delete, R.id.btn_2); // 取消
        assertEquals("93232,93231", Fixture.blacklist(me));

        // Confirming deletes on the server, and the wait lasts until the list is down to one row.
        TestSupport.tapThroughDialog(list, delete, R.id.btn_1, () -> list.items.size() == 1); // 确定
        assertEquals("93231", Fixture.blacklist(me));
        TestSupport.advance(100);
        // The remaining row is the older entry, 用户1.
        assertEquals("用户1", name(row(list, 0)));
    }

    @Test
    public void failedRequestsShowTheListAgainAndEndLoading() throws Exception {
        String me = users(93250, 1);
        Fixture.black(me, "93251");
        final TheblackListActivity list = open(1);
        final ListView rows = (ListView) list.findViewById(R.id.lv_listview);
        // Stopping the server makes every request fail; the finally block restores the backend so
        // later tests have a server.
        PointsMessagesData.stopServer();
        try {
            // Setting loading adds a footer to the ListView; the failed load must remove it again.
            list.refreshLayout.setLoading(true);
            assertEquals(1, rows.getFooterViewsCount());
            list.onLoad();
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> rows.getFooterViewsCount() == 0);
            // A failed refresh must still make the ListView visible and keep the row already
            // loaded.
            list.onRefresh();
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> rows.getVisibility() == View.VISIBLE);
            assertEquals(1, list.items.size());
        } finally {
            TestSupport.backend();
        }
    }

    /** Rule: in edit mode only the ticked rows are removed, on the server and in the list. */
    @Test
    public void editModeRemovesOnlyTheTickedRows() throws Exception {
        String me = users(93240, 3);
        Fixture.black(me, "93241", "93242", "93243");
        final TheblackListActivity list = open(3);
        // Tapping the menu enters edit mode and shows the bottom bar with the delete action.
        list.findViewById(R.id.ll_menu).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_bottom).getVisibility());
        // The advance lets the rows redraw with their check boxes.
        TestSupport.advance(100);
        // Rows are newest first, so positions 0 and 2 are 93243 and 93241, and 93242 is left
        // unticked.
        row(list, 0).findViewById(R.id.cb_choose).performClick(); // 用户3
        row(list, 2).findViewById(R.id.cb_choose).performClick(); // 用户1

        TestSupport.tapThroughDialog(list, list.findViewById(R.id.tv_delete), R.id.btn_1, () -> list.items.size() == 1);
        // Only the unticked user stays on the server.
        assertEquals("93242", Fixture.blacklist(me));
        TestSupport.advance(100);
        assertEquals("用户2", name(row(list, 0)));
        // After the deletion edit mode ends: bottom bar and check boxes are hidden and the menu
        // icon returns.
        assertEquals(View.GONE, list.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cb_choose).getVisibility());
        assertTrue(list.findViewById(R.id.iv_menu).getVisibility() == View.VISIBLE);
    }
}
