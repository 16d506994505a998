/*
 * Drives MainActivity's three share tabs, each a HomeBaseFragment taken from FragmentFactory,
 * against a backend filled on the first setUp with users of levels person, lover and expert and
 * their shares. Each test opens the activity, selects a tab, takes that tab's fragment and waits
 * for its first page. It then checks the list, the banner, paging through the loading footer,
 * refresh, the offline overlay or the daily sign-in dialog. setUp logs out and clears
 * FragmentFactory's cached fragments so each test gets fresh ones, and tearDown takes any open
 * activity through pause, stop and destroy. Sign-in checks read the stored day and the user's
 * points from the server through ServiceEngine.
 */
package com.rc.health.home.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.rc.health.LMEvent;
import com.rc.health.MainActivity;
import com.rc.health.MainHomeData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.data.DataManager;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ServiceEngine;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.rc.health.MainHomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three share tabs of the main screen (HomeBaseFragment and its levels) against the backend
 * stand-in, and the daily sign-in of everyone's tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Static, so the seed is loaded by the first setUp only.
     */
    private static boolean seeded;
    /**
     * The open activity, closed in tearDown when a test leaves it set.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        if (!seeded) {
            // 91021 (person) has a recommended share with an image and a plain one, 91022 (lover)
            // one plain share, and 91023 (expert) one recommended share.
            StringBuilder shares = new StringBuilder(
                    "{'shareid':'91021','userid':'91021','sharetitle':'大众推荐-91','recommend':'yes',"
                            + "'imageurls':[{'url':'http://api.example:8081/files/91021.png','width':'48','height':'48'}]},"
                            + "{'shareid':'91022','userid':'91021','sharetitle':'大众分享-91','sharesubject':'正文-91'},"
                            + "{'shareid':'91023','userid':'91022','sharetitle':'达人分享-91'},"
                            + "{'shareid':'91024','userid':'91023','sharetitle':'专家推荐-91','recommend':'yes'}");
            // Thirteen more expert shares exceed one page of ten, so the expert tab needs a
            // further, short page.
            for (int i = 1; i <= 13; i++) {
                shares.append(",{'shareid':'").append(91030 + i).append("','userid':'91023','sharetitle':'专家分享-91-")
                        .append(i).append("'}");
            }
            // Users 91025 to 91027 have no level; the sign-in tests log in as them.
            TestSupport.seed("{'users':[{'userid':'91021','userlevel':'person','sex':'male'},"
                    + "{'userid':'91022','userlevel':'lover'},{'userid':'91023','userlevel':'expert'},"
                    + "{'userid':'91025'},{'userid':'91026'},{'userid':'91027'}],'shares':[" + shares + "]}");
            seeded = true;
        }
        TestSupport.logOut();
        // Clears the cached fragments so createFragment returns the ones belonging to this test's
        // activity.
        FragmentFactory.clealFragment();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Selects the tab first, then takes its fragment from FragmentFactory, steps a second and
     * waits for the first page.
     */
    private HomeBaseFragment open(int tab) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        final HomeBaseFragment fragment = (HomeBaseFragment) FragmentFactory.createFragment(tab);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> fragment.shareListItems.size() > 0);
        return fragment;
    }

    private static List<String> titles(List<ShareListItem> items) {
        List<String> titles = new ArrayList<>();
        for (ShareListItem item : items) {
            titles.add(item.sharetitle);
        }
        return titles;
    }

    @Test
    public void eachTabListsItsOwnLevelAndRecommendedSharesFeedTheBanner() throws Exception {
        HomeBaseFragment everyone = open(0);
        assertTrue(titles(everyone.shareListItems).contains("大众分享-91"));
        // The recommended person share is kept out of the list and appears in the banner instead.
        assertFalse(titles(everyone.shareListItems).contains("大众推荐-91"));
        List<String> bannerIds = new ArrayList<>();
        for (ShareListItem item : everyone.bannerImages) {
            bannerIds.add(item.shareid);
        }
        assertTrue(bannerIds.contains("91021"));
        // The lover-level share is not on everyone's tab.
        assertFalse(titles(everyone.shareListItems).contains("达人分享-91"));

        ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // Selecting tab 1 brings up the lover fragment, which lists only its own level's shares.
        final HomeBaseFragment tarento = (HomeBaseFragment) FragmentFactory.createFragment(1);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> tarento.shareListItems.size() > 0);
        assertTrue(titles(tarento.shareListItems).contains("达人分享-91"));
        assertFalse(titles(tarento.shareListItems).contains("大众分享-91"));
        assertFalse(titles(tarento.shareListItems).contains("专家分享-91-1"));
    }

    @Test
    public void fullPagesBringMoreAndAShortPageTheEndFooter() throws Exception {
        HomeBaseFragment expert = open(2);
        RecyclerView list = expert.shareRecyclerView;
        // Ten rows make a full first page, so hasMore stays set; the recommended expert share is
        // not among them.
        assertEquals(10, expert.shareListItems.size());
        assertTrue(expert.hasMore);
        assertFalse(titles(expert.shareListItems).contains("专家推荐-91"));

        int pages = 1;
        // Pages until a short page clears hasMore; each round expects the Loading footer right
        // after the scroll, then waits for more rows or the end.
        while (expert.hasMore) {
            final int before = expert.shareListItems.size();
            atTheEnd(list, expert);
            assertEquals(LoadingFooter.State.Loading, footer(list).getState());
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> expert.shareListItems.size() > before || !expert.hasMore);
            pages++;
        }
        // At least two pages, since the thirteen expert shares exceed ten.
        assertTrue(pages >= 2);
        for (int i = 1; i <= 13; i++) {
            assertTrue(titles(expert.shareListItems).contains("专家分享-91-" + i));
        }
        // the last page was short: the end footer shows for a second
        int all = expert.shareListItems.size();
        // One more scroll to the end shows TheEnd after a second and Normal a second later, and
        // loads no rows.
        atTheEnd(list, expert);
        TestSupport.advance(1000);
        assertEquals(LoadingFooter.State.TheEnd, footer(list).getState());
        TestSupport.advance(1000);
        assertEquals(LoadingFooter.State.Normal, footer(list).getState());
        assertEquals(all, expert.shareListItems.size());

        // a second tap on the tab, and the float button, take the list back to the top
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.advance(100);
        ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        TestSupport.advance(100);
        // Reselecting the shown tab scrolled the list back to the first row.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.advance(100);
        // The float button does the same.
        expert.iv_float.performClick();
        TestSupport.advance(100);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /**
     * Scrolls to the last adapter position, lets layout run, then calls the listener with
     * SCROLL_STATE_IDLE by hand; any load it starts is not awaited here.
     */
    private static void atTheEnd(RecyclerView list, HomeBaseFragment fragment) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.advance(100);
        fragment.mOnScrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    private static LoadingFooter footer(RecyclerView list) {
        // The adapter's footer view is the LoadingFooter whose state the paging checks read.
        return (LoadingFooter) ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getFooterView();
    }

    @Test
    public void aRowOrABannerItemOpensItsShare() throws Exception {
        HomeBaseFragment everyone = open(0);
        // Finds the row showing this title; its tag holds its ShareListItem.
        View row = MainHomeData.row(everyone.shareRecyclerView, R.id.weibo_Content, "大众分享-91");
        assertNotNull(row);
        row.performClick();
        // The row starts ShareInfoActivity with the share's id in "shareId".
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("91022", share.getStringExtra("shareId"));
        // the row's item, parcelled as a screen passes it on, keeps its comment count and body
        android.os.Parcel parcel = android.os.Parcel.obtain();
        ((ShareListItem) row.getTag()).writeToParcel(parcel, 0);
        // Rewinds the parcel before reading it back through CREATOR.
        parcel.setDataPosition(0);
        ShareListItem back = ShareListItem.CREATOR.createFromParcel(parcel);
        assertEquals("0", back.comment);
        assertEquals("正文-91", back.sharebody);
        // a recycled row bound to a share without images shows the default picture, not the last one
        RecyclerView.ViewHolder holder = everyone.mAdapter.onCreateViewHolder(everyone.shareRecyclerView, 0);
        android.widget.ImageView picture = (android.widget.ImageView) holder.itemView.findViewById(R.id.iv_recommend);
        picture.setImageResource(R.mipmap.ic_launcher);
        everyone.mAdapter.onBindViewHolder(holder, everyone.shareListItems.indexOf(row.getTag()));
        assertEquals(R.mipmap.message_image_default, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // The banner's first child is its ViewPager; share 91021 is found by its index in
        // bannerImages.
        ViewGroup banner = (ViewGroup) everyone.headView.findViewById(R.id.banner_guide_content);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        int index = -1;
        for (int i = 0; i < everyone.bannerImages.size(); i++) {
            if ("91021".equals(everyone.bannerImages.get(i).shareid)) {
                index = i;
            }
        }
        // Jumps to that index without animation and lays the pager out at 480 by 200, so each page
        // sits at left 480 times its index; at index 2 the shown page starts at 960.
        pages.setCurrentItem(index, false);
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 200);
        View item = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == 480 * index) {
                item = pages.getChildAt(i);
            }
        }
        // If no child sat at that left edge, item stays null and the click throws.
        item.performClick();
        share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("91021", share.getStringExtra("shareId"));
    }

    @Test
    public void pullToRefreshShowsAShareSentMeanwhile() throws Exception {
        final HomeBaseFragment everyone = open(0);
        MainHomeData.Reply sent = new MainHomeData.Reply();
        // Publishes a share as 91021 through ServiceEngine, outside the fragment; done returns
        // after the reply.
        ServiceEngine.getInstance().getApiShare().makeShare("91021", "person", "刚刚发布-91",
                new JSONArray().put(new JSONObject().put("content", "今天走了一万步")), new JSONArray(), sent);
        sent.done();
        // The open list does not pick up the new share by itself.
        assertFalse(titles(everyone.shareListItems).contains("刚刚发布-91"));

        // onRefresh reloads the first page, and the newest share comes first.
        everyone.onRefresh();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> titles(everyone.shareListItems).contains("刚刚发布-91"));
        assertEquals("刚刚发布-91", everyone.shareListItems.get(0).sharetitle);
    }

    /** A tab left and shown again while its first page loads asks twice: each share is listed once. */
    @Test
    public void aTabShownAgainDuringItsFirstLoadListsEachShareOnce() throws Exception {
        for (int tab = 0; tab < 3; tab++) {
            FragmentFactory.clealFragment();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.sliding_tabs);
            tabs.getTabAt(tab).select();
            // (tab + 1) % 3 is the next tab, wrapping from 2 to 0.
            tabs.getTabAt((tab + 1) % 3).select();
            tabs.getTabAt(tab).select();
            final HomeBaseFragment fragment = (HomeBaseFragment) FragmentFactory.createFragment(tab);
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> fragment.shareListItems.size() > 0);
            // Real and looper time give both first-page replies time to land before the ids are
            // compared.
            Thread.sleep(1000);
            TestSupport.advance(1000);
            List<String> ids = new java.util.ArrayList<>();
            for (ShareListItem item : fragment.shareListItems) ids.add(item.shareid);
            // The message names the tab and its ids; the set is smaller than the list when a share
            // was added twice.
            assertEquals(tab + " " + ids, new java.util.HashSet<>(ids).size(), ids.size());
            controller.pause().stop().destroy();
        }
        // Every activity was destroyed in the loop, so tearDown must not destroy one again.
        controller = null;
    }

    @Test
    public void offlineOverlayAndItsRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline before the activity is built, so the first load finds no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final HomeBaseFragment everyone = (HomeBaseFragment) FragmentFactory.createFragment(0);
        TestSupport.advance(1000);
        assertEquals(View.VISIBLE, everyone.mEmptyLayout.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), text(everyone.mEmptyLayout, R.id.errorMessage));
        assertEquals(0, everyone.shareListItems.size());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, a tap on the overlay retries; two one-second steps let the delayed retry
        // and its reply run before polling for rows.
        everyone.mEmptyLayout.performClick();
        TestSupport.advance(1000);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> everyone.shareListItems.size() > 0);
        assertEquals(View.GONE, everyone.mEmptyLayout.getVisibility());
        assertEquals(View.VISIBLE, everyone.swipeRefreshWidget.getVisibility());
    }

    @Test
    public void dailySignInOncePerDayAndNoDialogRightAfterALogin() throws Exception {
        // Logs in 91025 with the second argument false, and the sign-in dialog is then expected on
        // opening.
        TestSupport.logIn("91025", false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The sign-in dialog is recognised by its iv_commodityexcange button.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_commodityexcange) != null);
        Dialog daily = ShadowDialog.getLatestDialog();
        assertTrue(daily.isShowing());
        // The stored "time" preference falls on today, compared as yyyy-MM-dd.
        assertEquals(today(), day((Long) SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "time", 0L)));
        daily.findViewById(R.id.iv_commodityexcange).performClick();
        // The exchange button opens WebViewActivity with a url extra; the share button closes the
        // dialog and opens the share panel.
        Intent shop = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertNotNull(shop.getStringExtra("url"));
        daily.findViewById(R.id.iv_sharewihtfriends).performClick();
        assertFalse(daily.isShowing());
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(R.id.iv_Sina).performClick();
        TestSupport.advance(10);
        assertEquals("新浪微博分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isShowing());

        // same day: another check sends nothing (91026 has not signed, the server would give points)
        DataManager.getInstance().getAccountInfo().setUserId("91026");
        // Event 1000010 reruns the check; real and looper time pass so that a sign-in request, had
        // one been sent, would have been answered.
        EventBus.getDefault().post(new LMEvent(1000010, ""));
        TestSupport.advance(1000);
        Thread.sleep(500);
        TestSupport.advance(1000);
        assertSame(panel, ShadowDialog.getLatestDialog());
        assertEquals("0", integral("91026"));

        // next day, right after a login: points given, the flag cleared, no dialog
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "time", System.currentTimeMillis() - 24L * 3600 * 1000);
        DataManager.getInstance().getAccountInfo().setLastDate(true);
        EventBus.getDefault().post(new LMEvent(1000010, ""));
        // The flag turning false signals the check has run; integral then reads 5 from the server.
        TestSupport.waitFor(() -> !DataManager.getInstance().getAccountInfo().getLastDate());
        assertSame(panel, ShadowDialog.getLatestDialog());
        assertEquals("5", integral("91026"));
    }

    /** The sign-in's reply, held until the screen has closed, is handled to its end: the points event goes out. */
    @Test
    public void aSignInAnsweredAfterTheScreenClosedIsStillCounted() throws Exception {
        TestSupport.logIn("91027", false);
        // Events records the codes of posted events, so the points event can be waited on.
        TestSupport.Events events = new TestSupport.Events();
        EventBus.getDefault().register(events);
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        // Reflection reaches ServiceEngine's private httpClient to occupy its thread pool with a
        // task that waits on the latch.
        java.lang.reflect.Field client = ServiceEngine.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        ((com.loopj.android.http.AsyncHttpClient) client.get(ServiceEngine.getInstance())).getThreadPool()
                .submit(() -> { held.await(); return null; });
        // The activity is opened and destroyed while the blocking task holds a pool thread, and
        // only then is the latch released.
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.pause().stop().destroy();
            controller = null;
            held.countDown();
            // Event 1000000 is the one waited for once the reply is handled.
            TestSupport.waitFor(() -> events.codes.contains(1000000));
        } finally {
            // Counted down again in finally so the pool thread is released even if the wait fails;
            // counting down a latch already at zero does nothing.
            held.countDown();
            EventBus.getDefault().unregister(events);
        }
        assertEquals("5", integral("91027"));
    }

    /**
     * Asks the server for the user's info as that user and returns the integral field of its data
     * object.
     */
    private static String integral(String userId) throws Exception {
        MainHomeData.Reply info = new MainHomeData.Reply();
        ServiceEngine.getInstance().getApiUser().queryUserInfo(userId, userId, info);
        return info.done().getJSONObject("data").getString("integral");
    }

    private static String today() {
        return day(System.currentTimeMillis());
    }

    /**
     * Formats in the default time zone, so both times are compared as local calendar days.
     */
    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
