/*
 * Covers the points screens. The main menu opens IntegralActivity, whose rows start the rules,
 * earning and record screens. The rules and earning screens load fixed pages into WebViews, or
 * show an error text with a settings dialog when offline. The earning rows in the auxiliary
 * package start screens that depend on login. IntegralRecordActivity lists point records from the
 * server ten per page, with load-more, refresh, a back-to-top button and deletion in edit mode.
 * The helpers advance the clock and poll, and started(...) is compared with the class name a click
 * should start.
 */
package com.rc.health.points;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rc.health.MainActivity;
import com.rc.health.MainHomeData;
import com.rc.health.PointsMessagesData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.account.activity.PersonalDataActivity;
import com.rc.health.data.DataManager;
import com.rc.health.helper.Integral.IntegralActivity;
import com.rc.health.helper.Integral.IntegralRecordActivity;
import com.rc.health.helper.Integral.IntegralTherulesActivity;
import com.rc.health.helper.Integral.ToobtainintegralActivity;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.home.activity.ReleaseShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.rc.health.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points screens: the hub, rules, how to earn, and the records with paging and deletion. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset backend and login state.
        TestSupport.reset();
    }

    @Test
    public void menuOpensPointsWhoseRowsOpenRulesEarningAndRecords() throws Exception {
        String me = TestSupport.user("积分用户");
        TestSupport.logIn(me, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The points count row on the main menu opens the points hub.
        main.findViewById(R.id.tv_integral).performClick();
        assertEquals(IntegralActivity.class.getName(), started(main));

        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        assertEquals("积分", MainHomeData.text(points, R.id.text));
        points.findViewById(R.id.ll_integral_The_rules).performClick();
        assertEquals(IntegralTherulesActivity.class.getName(), started(points));
        points.findViewById(R.id.ll_To_obtain_integral).performClick();
        assertEquals(ToobtainintegralActivity.class.getName(), started(points));
        points.findViewById(R.id.ll_use_integral).performClick();
        assertEquals(IntegralRecordActivity.class.getName(), started(points));
        points.findViewById(R.id.ll_back).performClick();
        // The back row finishes the hub instead of starting anything.
        assertTrue(points.isFinishing());
    }

    @Test
    public void rulesAndEarningPagesLoadOnline() {
        IntegralTherulesActivity rules = Robolectric.buildActivity(IntegralTherulesActivity.class).setup().get();
        // Only the URL the WebView was asked to load is checked.
        assertEquals("http://www.points-site.example:8080/integralruls.html",
                shadowOf((android.webkit.WebView) rules.findViewById(R.id.wv_Web_page1)).getLastLoadedUrl());
        // While online, the error text stays hidden.
        assertEquals(View.GONE, rules.findViewById(R.id.errorMessage).getVisibility());

        ToobtainintegralActivity earn = Robolectric.buildActivity(ToobtainintegralActivity.class).setup().get();
        assertEquals("http://www.points-site.example:8080/gainintegral.html",
                shadowOf((android.webkit.WebView) earn.findViewById(R.id.wv_Web_page2)).getLastLoadedUrl());

        // the other version of the rules page, started by intent
        com.rc.health.auxiliary.Integral.IntegralTherulesActivity other =
                Robolectric.buildActivity(com.rc.health.auxiliary.Integral.IntegralTherulesActivity.class).setup().get();
        // The rules screen in the auxiliary package loads the same page name from a different
        // host.
        assertEquals("http://www.wellness-portal.example:8080/integralruls.html",
                shadowOf((android.webkit.WebView) other.findViewById(R.id.wv_Web_page1)).getLastLoadedUrl());
    }

    @Test
    public void rulesOfflineOfferTheNetworkSettingsOnConfirmOnly() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the rules screen show its offline text instead of loading
        // the page.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntegralTherulesActivity rules = Robolectric.buildActivity(IntegralTherulesActivity.class).setup().get();
        TextView error = (TextView) rules.findViewById(R.id.errorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("没有网络,点击这里设置网络", error.getText().toString());

        TestSupport.tapThroughDialog(rules, error, R.id.btn_2); // 取消
        // Cancelling the dialog starts no activity.
        assertEquals(null, shadowOf(rules).getNextStartedActivity());
        TestSupport.tapThroughDialog(rules, error, R.id.btn_1); // 确定
        // Confirming starts the wireless settings action.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(rules).getNextStartedActivity().getAction());
    }

    @Test
    public void earningRowsLeadWhereTheySay() throws Exception {
        // Logged out, the VIP row leads to the login screen.
        TestSupport.logOut();
        // rows and expected are paired by index: VIP goes to login, sign-in to main, data to
        // personal data, article to release share, and the remaining four to main.
        int[] rows = {R.id.ll_vip_layout, R.id.ll_signin, R.id.ll_data, R.id.ll_thearticle, R.id.ll_comments,
                R.id.ll_thumbup, R.id.ll_share, R.id.ll_collection};
        String main = MainActivity.class.getName();
        List<String> expected = Arrays.asList(LoginActivity.class.getName(), main, PersonalDataActivity.class.getName(),
                ReleaseShareActivity.class.getName(), main, main, main, main);
        List<String> seen = new ArrayList<>();
        for (int row : rows) {
            // Each click finishes its screen, so every row gets a fresh activity.
            com.rc.health.auxiliary.Integral.ToobtainintegralActivity earn =
                    Robolectric.buildActivity(com.rc.health.auxiliary.Integral.ToobtainintegralActivity.class).setup().get();
            earn.findViewById(row).performClick();
            seen.add(started(earn));
            assertTrue(earn.isFinishing());
        }
        assertEquals(expected, seen);

        // Once a user is logged in, the VIP row goes to main instead of login.
        TestSupport.logIn(TestSupport.user("会员"));
        com.rc.health.auxiliary.Integral.ToobtainintegralActivity earn =
                Robolectric.buildActivity(com.rc.health.auxiliary.Integral.ToobtainintegralActivity.class).setup().get();
        earn.findViewById(R.id.ll_vip_layout).performClick();
        assertEquals(main, started(earn));
    }

    /**
     * Waiting for either the list or the empty layout lets open return for zero records as well.
     */
    private static ListView open(ActivityController<IntegralRecordActivity> c) throws Exception {
        final ListView list = (ListView) c.get().findViewById(R.id.lv_listview);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE
                || c.get().findViewById(R.id.emptydeault_layout).getVisibility() == View.VISIBLE);
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < PointsMessagesData.adapter(list).getCount(); i++) {
            // Row text comes from tv_content, which holds the day's total for one kind of points.
            l.add(MainHomeData.text(PointsMessagesData.row(list, i), R.id.tv_content));
        }
        return l;
    }

    @Test
    public void recordsListTheDaysPointsAndTheMenuCountMatches() throws Exception {
        String me = TestSupport.user("记录用户");
        String other = TestSupport.user("作者");
        TestSupport.logIn(me);
        // Signing in gives 5 points and commenting on another user's share gives 2, which is where
        // 5 + 2 = 7 on the menu comes from.
        TestSupport.call("add_integral", "userid", me, "type", "sign");
        TestSupport.comment(me, TestSupport.share(other, "早睡早起"), "说得好");

        ListView list = open(Robolectric.buildActivity(IntegralRecordActivity.class).setup());
        // The comment record is first because it is newer than the sign-in.
        assertEquals(Arrays.asList("今日累计获得评论2积分", "今日累计获得签到5积分"), rows(list));
        assertFalse(MainHomeData.text(PointsMessagesData.row(list, 0), R.id.tv_time).isEmpty());

        TestSupport.logIn(me, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu's points count has to reach 7, the sum of the two records.
        TestSupport.waitFor(() -> "7".equals(MainHomeData.text(main, R.id.tv_number_integral)));
    }

    @Test
    public void recordsComeTenAPageTheTopButtonAndRefreshStartsAgain() throws Exception {
        String me = TestSupport.user("老用户");
        TestSupport.logIn(me);
        // 12 past sign-ins fill one page of 10 and leave 2 for the next page.
        PointsMessagesData.pastSignIns(me, 12);
        ActivityController<IntegralRecordActivity> c = Robolectric.buildActivity(IntegralRecordActivity.class).setup();
        ListView list = open(c);
        assertEquals(10, PointsMessagesData.adapter(list).getCount());

        // onLoad fetches the second page: 10 + 2 = 12 rows.
        c.get().onLoad();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> PointsMessagesData.adapter(list).getCount() == 12);
        // the top button brings the list back to its first row
        list.setSelection(11);
        TestSupport.advance(100);
        assertTrue(list.getFirstVisiblePosition() > 0);
        c.get().findViewById(R.id.iv_return).performClick();
        // 1100 ms gives the return to the top time to finish.
        TestSupport.advance(1100);
        assertEquals(0, list.getFirstVisiblePosition());
        // A refresh starts over at the first page, so the list drops back to 10.
        c.get().onRefresh();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> PointsMessagesData.adapter(list).getCount() == 10 && list.getVisibility() == View.VISIBLE);
    }

    /** Loads more the way a pull past the last row does, and waits for the loading row to go. */
    private static void loadMore(ActivityController<IntegralRecordActivity> c, ListView list) throws Exception {
        ((RefreshLayout) c.get().findViewById(R.id.swipe_refresh)).setLoading(true);
        // setLoading(true) first puts the layout in the state a pull sets; the footer count
        // reaching 0 shows the loading row is gone.
        c.get().onLoad();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.getFooterViewsCount() == 0);
    }

    @Test
    public void failedRequestsShowTheRecordsAgainAndEndLoading() throws Exception {
        TestSupport.logIn(TestSupport.user("断网用户"));
        // DataManager.getUserId is the id logIn set, so the sign-in record belongs to the
        // logged-in user.
        TestSupport.call("add_integral", "userid", DataManager.getUserId(), "type", "sign");
        ActivityController<IntegralRecordActivity> c = Robolectric.buildActivity(IntegralRecordActivity.class).setup();
        ListView list = open(c);
        // With the server stopped, both the refresh and the load-more fail; the one loaded row
        // must stay, and the loading row must still go away.
        PointsMessagesData.stopServer();
        try {
            c.get().onRefresh();
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
            loadMore(c, list);
            assertEquals(1, PointsMessagesData.adapter(list).getCount());
        } finally {
            TestSupport.backend();
        }
    }

    @Test
    public void loadingMoreAfterADeletionSkipsNoRecord() throws Exception {
        String me = TestSupport.user("翻页用户");
        TestSupport.logIn(me);
        // 22 records: the first page shows 10, and loadMore brings the list to 20.
        PointsMessagesData.pastSignIns(me, 22);
        ActivityController<IntegralRecordActivity> c = Robolectric.buildActivity(IntegralRecordActivity.class).setup();
        IntegralRecordActivity screen = c.get();
        ListView list = open(c);
        loadMore(c, list);
        final ListAdapter adapter = PointsMessagesData.adapter(list);
        screen.findViewById(R.id.ll_menu).performClick();
        for (int i = 0; i < 3; i++) {
            ((CheckBox) PointsMessagesData.row(list, i).findViewById(R.id.cb_choose)).setChecked(true);
        }
        // Deleting three of the 20 shown rows leaves 17; tapThroughDialog waits for that count
        // before returning.
        TestSupport.tapThroughDialog(screen, screen.findViewById(R.id.tv_delete), R.id.btn_1, () -> adapter.getCount() == 17);

        // The server now holds 22 - 3 = 19 records and the list shows 17, so loading more must add
        // exactly the last 2: starting after the 17 shown rows, not at 20.
        loadMore(c, list);
        Set<String> days = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            days.add(MainHomeData.text(PointsMessagesData.row(list, i), R.id.tv_time));
        }
        assertEquals(19, days.size()); // the 19 left on the server, none twice
        assertEquals(19, adapter.getCount());
    }

    @Test
    public void deleteRemovesOnlyTheSelectedRecordsAndCancelOnlyLeavesEditing() throws Exception {
        String me = TestSupport.user("删除用户");
        TestSupport.logIn(me);
        PointsMessagesData.pastSignIns(me, 3);
        ActivityController<IntegralRecordActivity> c = Robolectric.buildActivity(IntegralRecordActivity.class).setup();
        IntegralRecordActivity screen = c.get();
        ListView list = open(c);
        // The cast exposes isEditMode, which shows whether the screen has left editing.
        final IntegralRecordActivity.IntegralRecordAdapter adapter = (IntegralRecordActivity.IntegralRecordAdapter) PointsMessagesData.adapter(list);
        View menu = screen.findViewById(R.id.ll_menu);
        View bottom = screen.findViewById(R.id.ll_bottom);

        // 取消 leaves edit mode and deletes nothing
        menu.performClick();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Edit mode shows a checkbox on each row.
        assertEquals(View.VISIBLE, PointsMessagesData.row(list, 0).findViewById(R.id.cb_choose).getVisibility());
        ((CheckBox) bottom.findViewById(R.id.cb_choose)).setChecked(true);
        // Cancel ends edit mode even after select-all, and nothing is deleted.
        TestSupport.tapThroughDialog(screen, screen.findViewById(R.id.tv_delete), R.id.btn_2);
        assertFalse(adapter.isEditMode());
        assertEquals(View.GONE, bottom.getVisibility());
        // The server still holds all three records.
        assertEquals(3, PointsMessagesData.records(me).size());

        // select all, then untick the middle row: 确定 removes the other two, here and on the server
        menu.performClick();
        ((CheckBox) bottom.findViewById(R.id.cb_choose)).setChecked(true);
        ((CheckBox) PointsMessagesData.row(list, 1).findViewById(R.id.cb_choose)).setChecked(false);
        // The middle row's time is remembered so the test can check that this row is the one left
        // after the delete.
        String kept = MainHomeData.text(PointsMessagesData.row(list, 1), R.id.tv_time);
        // Edit mode ending is the signal that the delete has finished.
        TestSupport.tapThroughDialog(screen, screen.findViewById(R.id.tv_delete), R.id.btn_1, () -> !adapter.isEditMode());
        assertEquals(1, adapter.getCount());
        assertEquals(kept, MainHomeData.text(PointsMessagesData.row(list, 0), R.id.tv_time));
        // The two ticked records are gone from the server too, not only from the list.
        assertEquals(1, PointsMessagesData.records(me).size());

        // A refresh reloads from the server, and the same single record comes back.
        screen.onRefresh();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, adapter.getCount());
        assertEquals(kept, MainHomeData.text(PointsMessagesData.row(list, 0), R.id.tv_time));
    }
}
