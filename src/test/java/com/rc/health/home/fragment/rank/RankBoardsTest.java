/*
 * Covers RankMainActivity and its eight boards, which are RankBaseFragment subclasses handed out
 * by RankFragmentFactory. setUp seeds users, follows, collects and likes once for the class, so
 * the counts fall from 12 down to 1, and logs out before every test. Tests open the activity and
 * pick a tab with board(), which waits until the board has an adapter or shows its empty overlay.
 * They then check order, paging through the page field, refresh, row taps into
 * UserInformationActivity or ShareCommentActivity, and the empty and offline overlay. The last two
 * tests reach fields and the private showRankList of each board class by reflection.
 */
package com.rc.health.home.fragment.rank;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rc.health.MainHomeData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.home.activity.RankMainActivity;
import com.rc.health.home.activity.ShareCommentActivity;
import com.rc.health.home.bean.RankShareItem;
import com.rc.health.home.bean.RankUser;
import com.rc.health.service.ServiceEngine;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.rc.health.MainHomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ranking screen, started by intent (nothing in the app starts it), and its boards against the
 * backend stand-in. Users 94401..94412 have 12..1 fans; shares 94401..94412 are collected, and liked, 12..1 times.
 */
@RunWith(RobolectricTestRunner.class)
public class RankBoardsTest {
    /**
     * Static, so the seeding in setUp runs only once per class load rather than before each test;
     * later tests rely on the counts it leaves.
     */
    private static boolean seeded;
    private ActivityController<RankMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        if (!seeded) {
            StringBuilder users = new StringBuilder();
            StringBuilder shares = new StringBuilder();
            // Each i adds a named user 944(00+i) and a nameless user 944(20+i), who acts as a
            // follower.
            for (int i = 1; i <= 12; i++) {
                users.append(i == 1 ? "" : ",").append("{'userid':'").append(94400 + i).append("','username':'榜上94-")
                        .append(i).append("'},{'userid':'").append(94420 + i).append("'}");
                // All twelve shares are written by 94401, so every share row's author is that
                // user.
                shares.append(i == 1 ? "" : ",").append("{'shareid':'").append(94400 + i)
                        .append("','userid':'94401','sharetitle':'收藏榜94-").append(i).append("'}");
            }
            TestSupport.seed("{'users':[" + users + "],'shares':[" + shares + "]}");
            // follower 944(20+j) follows users 94401..944(13-j) and collects shares 94401..944(13-j)
            for (int j = 1; j <= 12; j++) {
                JSONArray people = new JSONArray();
                JSONArray collected = new JSONArray();
                // Follower j handles ids 1..13-j. For j = 1 that is all twelve, and for j = 12
                // only 94401, so user and share 94401 reach 12 and 94412 reaches 1.
                for (int i = 1; i <= 13 - j; i++) {
                    people.put(94400 + i);
                    collected.put(new org.json.JSONObject().put("shareid", String.valueOf(94400 + i)));
                }
                MainHomeData.Reply follow = new MainHomeData.Reply();
                ServiceEngine.getInstance().getApiShare().doConcern(String.valueOf(94420 + j), people, "add", follow);
                follow.done();
                MainHomeData.Reply collect = new MainHomeData.Reply();
                ServiceEngine.getInstance().getApiShare().doCollect(String.valueOf(94420 + j), collected, "add", collect);
                collect.done();
                for (int i = 1; i <= 13 - j; i++) { // user 944(00+j) likes the same shares
                    TestSupport.call("do_agree", "userid", 94400 + j, "shareid", 94400 + i);
                }
            }
            seeded = true;
        }
        // Every test starts logged out; a test that needs a user logs in itself before opening the
        // screen.
        TestSupport.logOut();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the controller is kept so
     * tearDown can destroy it.
     */
    private RankMainActivity open() {
        controller = Robolectric.buildActivity(RankMainActivity.class).setup();
        return controller.get();
    }

    /** Shows the board at this tab and waits for its first page. */
    private <T extends RankBaseFragment> T board(int tab) throws Exception {
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(tab);
        @SuppressWarnings("unchecked")
        final T board = (T) RankFragmentFactory.createFragment(tab);
        TestSupport.advance(1000);
        // Either an adapter or a visible empty overlay ends the wait, so the helper serves boards
        // that have rows and boards that have none. The unchecked cast means the caller's type
        // must match the tab.
        TestSupport.waitFor(() -> board.rankRecyclerView.getAdapter() != null
                || board.mEmptyLayout.getVisibility() == View.VISIBLE);
        return board;
    }

    /**
     * Measures and lays the list out 20000 pixels tall so every loaded row is laid out and the
     * last one counts as visible. The IDLE state then lets the listener ask for the next page, and
     * the advance lets that request run.
     */
    private static void scrollToEnd(RankBaseFragment board, RecyclerView.OnScrollListener listener) {
        RecyclerView list = board.rankRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.advance(1000);
    }

    /** The board's rule: counts never rise down the list, and nobody is listed twice. */
    private static void assertOrderedByCount(List<String> ids, List<Integer> counts) {
        // A HashSet smaller than the list means some id appears twice.
        assertEquals(ids.size(), new HashSet<>(ids).size());
        for (int i = 1; i < counts.size(); i++) {
            // The failure message carries both lists so the offending pair can be seen.
            assertTrue(ids + " " + counts, counts.get(i) <= counts.get(i - 1));
        }
    }

    @Test
    public void eightTabsTheTitleFollowsThePageAndTheMoreGridJumps() throws Exception {
        RankMainActivity rank = open();
        String[] names = rank.getResources().getStringArray(R.array.rank);
        TabLayout tabs = (TabLayout) rank.findViewById(R.id.sliding_tabs);
        assertEquals(8, tabs.getTabCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        // Before any page change the title shows the first board's fixed text and the menu shows
        // its fixed label.
        assertEquals("积分榜", text(rank, R.id.text));
        assertEquals("更多", text(rank, R.id.menutext));
        ViewPager pager = (ViewPager) rank.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        assertEquals(names[3], text(rank, R.id.text));

        // The menu opens a dialog whose grid lists all eight boards. Tapping item 4 moves the
        // pager to page 4, updates the title and dismisses the dialog.
        rank.findViewById(R.id.ll_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.gv_item);
        assertEquals(8, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(4, null, grid);
        assertEquals(names[4], ((TextView) item.findViewById(R.id.rank_name)).getText().toString());
        grid.performItemClick(item, 4, 4);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(names[4], text(rank, R.id.text));
        assertFalse(dialog.isShowing());

        // The back control finishes the activity.
        rank.findViewById(R.id.ll_back).performClick();
        assertTrue(rank.isFinishing());
    }

    @Test
    public void aShareBoardListsSharesByCountPagesAndRowsOpenTheShare() throws Exception {
        open();
        final CollectFragment board = board(1);
        // The first page holds 10 rows, and share 94401 leads it with its 12 collects.
        assertEquals(10, board.rankShares.size());
        assertEquals("94401", board.rankShares.get(0).shareid);
        assertEquals("12", board.rankShares.get(0).value);

        // Row titles carry a fixed prefix before the share title, and the action text carries a
        // fixed prefix before the count.
        View first = MainHomeData.row(board.rankRecyclerView, R.id.tv_title, "话题:收藏榜94-1");
        assertNotNull(first);
        assertEquals("收藏数:12", text(first, R.id.tv_action));
        assertEquals("榜上94-1", text(first, R.id.tv_name));
        // Tapping the row opens ShareCommentActivity with shareId. Tapping cv_con inside it opens
        // the author's profile, which is 94401 for every share.
        first.performClick();
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareCommentActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("94401", share.getStringExtra("shareId"));
        first.findViewById(R.id.cv_con).performClick();
        Intent author = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UserInformationActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("94401", author.getStringExtra("userid"));

        // the next page is added below, then a refresh starts again from page 1
        scrollToEnd(board, board.mOnScrollListener);
        TestSupport.waitFor(() -> board.rankShares.size() > 10);
        // Reaching the end loads page 2 and appends its rows.
        assertEquals(2, board.page);
        List<String> ids = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (RankShareItem item : board.rankShares) {
            ids.add(item.shareid);
            counts.add(Integer.parseInt(item.value));
        }
        assertOrderedByCount(ids, counts);
        // Counts fall by one from 94401 to 94412, so each share must come before the next-numbered
        // one across both pages.
        for (int i = 1; i < 12; i++) {
            assertTrue(ids.indexOf(String.valueOf(94400 + i)) < ids.indexOf(String.valueOf(94401 + i)));
        }

        // A refresh goes back to page 1 and replaces the list with its 10 rows.
        board.onRefresh();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> board.rankShares.size() == 10);
        assertEquals(1, board.page);
        assertEquals("94401", board.rankShares.get(0).shareid);

        // the likes board too
        final AgreeFragment agree = board(6);
        scrollToEnd(agree, agree.mOnScrollListener);
        TestSupport.waitFor(() -> agree.rankShares.size() > 10);
        agree.onRefresh();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> agree.rankShares.size() == 10);
        assertEquals("94401", agree.rankShares.get(0).shareid);
    }

    /** The pager drops a far board's page and makes it again: the board shows its rows again. */
    @Test
    public void aBoardLeftAndShownAgainHasItsRows() throws Exception {
        open();
        final CollectFragment board = board(1);
        assertEquals(10, board.rankShares.size());
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(7, false); // its page is dropped
        TestSupport.advance(1000);
        board(1);
        // The check reads the view through the first board reference, so the board shown again
        // must be that same instance with its view rebuilt.
        RecyclerView shown = (RecyclerView) board.getView().findViewById(R.id.rankRecyclerView);
        assertNotNull(MainHomeData.row(shown, R.id.tv_title, "话题:收藏榜94-1"));
    }

    @Test
    public void aUserBoardShowsTheTopUserInTheHeaderThenTheRestByCount() throws Exception {
        // User 94405 has 8 followers, the fifth highest count, so the board reports myrank "5".
        TestSupport.logIn("94405", true);
        open();
        final ConcernFragment board = board(5);
        // The top user is held apart in fristRankUser and shown in the header, so the list itself
        // starts with 94402.
        assertEquals("94401", board.fristRankUser.userid);
        assertEquals("5", board.myrank);
        View head = board.rankHeadView;
        assertEquals("榜上94-1", text(head, R.id.tv_name));
        assertEquals("关注数:12", text(head, R.id.tv_getTop));
        assertEquals("我的排名：5", text(head, R.id.tv_myrank));
        head.findViewById(R.id.topPanel).performClick();
        Intent top = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UserInformationActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("94401", top.getStringExtra("userid"));

        assertEquals("94402", board.rankUsers.get(0).userid);
        View second = MainHomeData.row(board.rankRecyclerView, R.id.tv_title, "榜上94-2");
        // 94402 has 11 followers, and its row shows the rank image.
        assertEquals("粉丝数:11", text(second, R.id.tv_info));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_rank).getVisibility());
        second.performClick();
        Intent row = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UserInformationActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("94402", row.getStringExtra("userid"));

        scrollToEnd(board, board.mOnScrollListener);
        // The header user is put first in ids, so order and uniqueness are checked across the
        // header and both pages together.
        TestSupport.waitFor(() -> board.page == 2 && board.rankUsers.size() > 9);
        List<String> ids = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        ids.add(board.fristRankUser.userid);
        counts.add(Integer.parseInt(board.fristRankUser.count));
        for (RankUser user : board.rankUsers) {
            ids.add(user.userid);
            counts.add(Integer.parseInt(user.count));
        }
        assertOrderedByCount(ids, counts);
        for (int i = 1; i < 12; i++) {
            assertTrue(ids.indexOf(String.valueOf(94400 + i)) < ids.indexOf(String.valueOf(94401 + i)));
        }
    }

    @Test
    public void anEmptyBoardAndAnOfflineBoardShowTheOverlayWhoseTapReloads() throws Exception {
        open();
        // the server keeps no exchange counts, so nobody is on that board
        ExchangeFragment exchange = board(2);
        assertEquals(View.VISIBLE, exchange.mEmptyLayout.getVisibility());
        assertEquals("没有数据!点击刷新页面", text(exchange.mEmptyLayout, R.id.errorMessage));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the collect board shows the no-connection text and loads no
        // rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        final CollectFragment collect = board(1);
        assertEquals(View.VISIBLE, collect.mEmptyLayout.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection),
                text(collect.mEmptyLayout, R.id.errorMessage));
        assertEquals(0, collect.rankShares.size());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, a tap on the overlay reloads page 1 and hides the overlay.
        collect.mEmptyLayout.performClick();
        TestSupport.advance(1000);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> collect.rankShares.size() == 10);
        assertEquals(View.GONE, collect.mEmptyLayout.getVisibility());
        assertEquals("94401", collect.rankShares.get(0).shareid);
    }

    /** The other four boards (share-outs, reads, agrees, shares written) list by their own counts too. */
    @Test
    @SuppressWarnings("unchecked")
    public void theOtherBoardsListByTheirCountsToo() throws Exception {
        // Adds a share written by 94402. Share 94401 gets two share-outs, two reads and two more
        // likes, and 94402 gets one of each, so every board below has at least two entries.
        TestSupport.share("94402", "写榜94");
        for (int n = 0; n < 2; n++) {
            TestSupport.call("add_share_count", "userid", "94402", "shareid", "94401", "type", "weixin");
            TestSupport.call("add_read_count", "shareid", "94401");
            TestSupport.call("do_agree", "userid", String.valueOf(94421 + n), "shareid", "94401");
        }
        TestSupport.call("add_share_count", "userid", "94403", "shareid", "94402", "type", "qq");
        TestSupport.call("add_read_count", "shareid", "94402");
        TestSupport.call("do_agree", "userid", "94421", "shareid", "94402");
        open();
        // Tabs 3 and 7 list users, and tabs 4 and 6 list shares. The lists are read by reflection
        // because board() is typed here as the base class.
        for (int tab : new int[]{3, 4, 6, 7}) {
            RankBaseFragment board = board(tab);
            Class<?> type = board.getClass();
            List<String> ids = new ArrayList<>();
            List<Integer> counts = new ArrayList<>();
            if (board instanceof ReadFragment || board instanceof AgreeFragment) {
                for (RankShareItem item : (List<RankShareItem>) field(type, "rankShares").get(board)) {
                    ids.add(item.shareid);
                    counts.add(Integer.parseInt(item.value));
                }
            } else {
                List<RankUser> users = new ArrayList<>((List<RankUser>) field(type, "rankUsers").get(board));
                // User boards keep the top user outside rankUsers, so it is put back at the front
                // before the order check.
                users.add(0, (RankUser) field(type, "fristRankUser").get(board));
                for (RankUser user : users) {
                    ids.add(user.userid);
                    counts.add(Integer.parseInt(user.count));
                }
            }
            // At least two entries are required so that the order check compares something.
            assertTrue(type.getSimpleName() + " " + ids, ids.size() >= 2);
            assertOrderedByCount(ids, counts);
        }
    }

    /**
     * When several users share rank 1 the four user boards put the top user back at the head of the
     * list under the short header: once, however many pages follow, and the rows open their user.
     */
    @Test
    public void severalAtRankOneListTheTopUserOnceAndRowsOpenTheirUser() throws Exception {
        // The four user boards are each hosted in a bare FragmentActivity and added with
        // commitNow, so the board's views exist before its fields are set.
        Class<?>[] boards = {ShareFragment.class, ExchangeFragment.class, WriteFragment.class, ConcernFragment.class};
        for (Class<?> type : boards) {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            RankBaseFragment board = (RankBaseFragment) type.newInstance();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();

            @SuppressWarnings("unchecked")
            List<RankUser> rows = (List<RankUser>) field(type, "rankUsers").get(board);
            // The top user and the first row both have rank 1; showRankList runs twice, the second
            // time after one more row is added.
            field(type, "fristRankUser").set(board, user("94451", "1"));
            rows.add(user("94452", "1"));
            rows.add(user("94453", "2"));
            render(type, board);
            rows.add(user("94454", "3"));
            render(type, board);

            List<String> ids = new ArrayList<>();
            for (RankUser u : rows) {
                ids.add(u.userid);
            }
            // The top user appears exactly once at the head of the list, even though the list was
            // rendered twice.
            assertEquals(type.getSimpleName(), "[94451, 94452, 94453, 94454]", ids.toString());
            View row = MainHomeData.row(board.rankRecyclerView, R.id.tv_title, "并列94452");
            assertNotNull(row);
            row.performClick();
            Intent open = shadowOf(host.get()).getNextStartedActivity();
            assertNotNull(type.getSimpleName(), open);
            assertEquals(UserInformationActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("94452", open.getStringExtra("userid"));
            host.pause().stop().destroy();
        }
    }

    /**
     * Builds a row where only the id and rank vary; the username gets a fixed prefix before the id
     * so the row can be found by its title.
     */
    private static RankUser user(String id, String rank) {
        RankUser user = new RankUser();
        user.userid = id;
        user.username = "并列" + id;
        user.rank = rank;
        user.count = "5";
        user.integral = "0";
        return user;
    }

    /**
     * getDeclaredField looks only at the given class, not its superclasses, so each board class
     * must declare these fields itself; setAccessible allows reading non-public ones.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Calls each board's own showRankList by reflection; like getDeclaredField, getDeclaredMethod
     * finds it only when the class itself declares it.
     */
    private static void render(Class<?> type, Fragment board) throws Exception {
        Method show = type.getDeclaredMethod("showRankList");
        show.setAccessible(true);
        show.invoke(board);
    }
}
