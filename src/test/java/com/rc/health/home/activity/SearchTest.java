/*
 * Exercises SearchActivity and SearchResultActivity under Robolectric: typed, chip, Enter and
 * empty searches, the stored history, hot words, result paging and the offline overlay. Shares are
 * seeded into the backend once through TestSupport.seed, guarded by a static flag, and every test
 * starts logged out. Screens are opened through helpers that keep their controllers, which
 * tearDown then pauses, stops and destroys. The search screen hands off by starting the results
 * screen with the word under "key"; the tests capture that Intent, open it themselves and wait for
 * its first load.
 */
package com.rc.health.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.home.dao.SearchHistoryDao;
import com.rc.health.home.view.XCFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screens, started by intent (nothing in the app starts them), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Static, so the seed below runs once for all tests in the class.
     */
    private static boolean seeded;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (!seeded) {
            // 94301's title holds 山楂糕94 and 94302's holds 养胃粥94, so each of these words finds its
            // own share.
            StringBuilder shares = new StringBuilder("{'shareid':'94301','userid':'94301','sharetitle':'秋日山楂糕94做法'},"
                    + "{'shareid':'94302','userid':'94301','sharetitle':'冬日养胃粥94'}");
            // Twelve 菊花茶94 shares with ids 94310 + i, from 94311 to 94322: a full page of ten plus
            // two more.
            for (int i = 1; i <= 12; i++) {
                shares.append(",{'shareid':'").append(94310 + i).append("','userid':'94301','sharetitle':'菊花茶94-第")
                        .append(i).append("杯'}");
            }
            TestSupport.seed("{'users':[{'userid':'94301','username':'搜索者94'}],'shares':[" + shares + "]}");
            seeded = true;
        }
        // Every test begins with no user logged in.
        TestSupport.logOut();
    }

    @After
    public void tearDown() {
        // Every screen opened by the helpers is paused, stopped and destroyed after the test, in
        // the order it was opened.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private SearchActivity openSearch() throws Exception {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        controllers.add(c);
        return c.get();
    }

    private SearchResultActivity openResults(Intent intent) throws Exception {
        // Opens the Intent that a search screen started, after checking that it targets the
        // results screen.
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        controllers.add(c);
        final SearchResultActivity results = c.get();
        // Waits for the first load to end either way: rows arrived, or the empty overlay is shown.
        TestSupport.waitFor(() -> results.shareListItems.size() > 0 || results.findViewById(R.id.emptydeault_layout).getVisibility() == View.VISIBLE);
        return results;
    }

    private static List<String> ids(List<ShareListItem> items) {
        List<String> ids = new ArrayList<>();
        for (ShareListItem item : items) {
            ids.add(item.shareid);
        }
        return ids;
    }

    /**
     * Finds a chip by exact text, or returns null when none matches.
     */
    private static TextView chip(XCFlowLayout flow, String word) {
        for (int i = 0; i < flow.getChildCount(); i++) {
            TextView chip = (TextView) flow.getChildAt(i);
            if (word.equals(chip.getText().toString())) {
                return chip;
            }
        }
        return null;
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre through the list, so the list's own
     * touch handling decides which row was tapped.
     */
    private static void tap(RecyclerView list, View child) {
        long t = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Gives the view a 480x4000 size so the list lays out rows that tap() can hit and that the
     * scroll listener can act on.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** Enter on the keyboard while the search box has the focus. */
    private static void pressEnter(SearchActivity search) {
        search.etSearch.requestFocus();
        // Robolectric's activity answers getCurrentFocus from its own field
        shadowOf(search).setCurrentFocus(search.etSearch);
        search.etSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String toastText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Messages on these screens are dialogs with a tv_msg text. This reads the latest one, or
        // returns null when no dialog was shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void aTypedWordFindsItsShareAndTheHistoryChipSearchesItAgain() throws Exception {
        SearchActivity search = openSearch();
        search.etSearch.setText("山楂糕94");
        search.btnSearch.performClick();
        // Searching finishes the search screen and starts the results screen with the word under
        // "key".
        assertTrue(search.isFinishing());
        Intent typed = shadowOf(search).getNextStartedActivity();
        assertEquals("山楂糕94", typed.getStringExtra("key"));

        SearchResultActivity results = openResults(typed);
        // The results screen shows the word in its own box.
        assertEquals("山楂糕94", ((TextView) results.findViewById(R.id.et_search)).getText().toString());
        assertEquals(1, results.shareListItems.size());
        assertEquals("94301", results.shareListItems.get(0).shareid);

        // the row opens the share with the item itself
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchList);
        layOut(list);
        // Taps the first row, the single match.
        tap(list, list.getChildAt(0));
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("94301", ((ShareListItem) open.getParcelableExtra("share")).shareid);

        // the history now offers the word; its chip searches again
        SearchActivity again = openSearch();
        // A new search screen lists the word in its history.
        TextView chip = chip(again.flowlayout_history, "山楂糕94");
        assertNotNull(chip);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
        chip.performClick();
        SearchResultActivity second = openResults(shadowOf(again).getNextStartedActivity());
        // The chip's search gives the same shares in the same order.
        assertEquals(ids(results.shareListItems), ids(second.shareListItems));
    }

    @Test
    public void hotWordsComeFromTheServerAndTheirChipsSearch() throws Exception {
        // The word is searched once first; the test then expects it among the hot words the server
        // sends.
        openResults(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "养胃粥94"));

        final SearchActivity search = openSearch();
        // Hot words load asynchronously; their label becomes visible when they arrive, and the
        // divider with it.
        TestSupport.waitFor(() -> search.findViewById(R.id.tv_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_line).getVisibility());
        TextView chip = chip((XCFlowLayout) search.findViewById(R.id.flowlayout), "养胃粥94");
        assertNotNull(chip);
        chip.performClick();
        SearchResultActivity results = openResults(shadowOf(search).getNextStartedActivity());
        assertEquals("94302", results.shareListItems.get(0).shareid);
    }

    @Test
    public void anEmptyWordIsRefusedByTheButtonAndByEnter() throws Exception {
        SearchActivity search = openSearch();
        search.etSearch.setText("x");
        // The clear icon shows while there is text.
        assertEquals(View.VISIBLE, search.iv_clear.getVisibility());
        search.iv_clear.performClick();
        assertEquals("", search.etSearch.getText().toString());
        // Cleared text leaves the search button not clickable and the icon invisible.
        assertFalse(search.btnSearch.isClickable());
        assertEquals(View.INVISIBLE, search.iv_clear.getVisibility());

        // performClick runs the listener even on a view that is not clickable, so the button's own
        // check refuses the empty word. A word of only spaces is refused the same way.
        search.btnSearch.performClick();
        assertEquals("没有输入何任何内容", toastText());
        search.etSearch.setText("   ");
        search.btnSearch.performClick();
        assertEquals("没有输入何任何内容", toastText());

        search.etSearch.setText("");
        pressEnter(search);
        // The Enter path refuses an empty box and shows its own message text, asserted as it
        // stands.
        assertEquals("没有输入任何内容", toastText());
        // No search is started, and the screen stays open.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());
    }

    @Test
    public void historyKeepsEachWordOnceAndShowsTheNewestTen() throws Exception {
        // Eleven different words, each searched from a fresh search screen.
        for (int i = 1; i <= 11; i++) {
            SearchActivity search = openSearch();
            search.etSearch.setText("历史词94-" + i);
            search.btnSearch.performClick();
        }
        // the same word again, by Enter
        SearchActivity repeat = openSearch();
        repeat.etSearch.setText("历史词94-3");
        // The repeated word still starts a search.
        pressEnter(repeat);
        assertEquals("历史词94-3", shadowOf(repeat).getNextStartedActivity().getStringExtra("key"));

        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        // The repeat added no second stored row for the word.
        assertEquals(1, dao.listByword("历史词94-3").size());

        SearchActivity shown = openSearch();
        XCFlowLayout history = shown.flowlayout_history;
        assertEquals(10, history.getChildCount());
        // Newest first, ten shown: i = 0 shows word 11, i = 9 shows word 2, and word 1 is dropped.
        // The repeated word 3 keeps its place at i = 8 rather than moving to the front.
        for (int i = 0; i < 10; i++) {
            assertEquals("历史词94-" + (11 - i), ((TextView) history.getChildAt(i)).getText().toString());
        }

        // Clearing removes every chip and every stored row.
        shown.clear_history.performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(0, dao.listAll().size());
    }

    @Test
    public void resultsComeTenAPageAndEmptyOrOfflineShowTheOverlay() throws Exception {
        final SearchResultActivity results = openResults(
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "菊花茶94"));
        // The first page holds ten of the twelve matches, and hasMore says more exist.
        assertEquals(10, results.shareListItems.size());
        assertTrue(results.hasMore);
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchList);
        layOut(list);
        // The listener is called directly with the idle state on the laid-out list, as when a
        // scroll stops; this loads the second page.
        results.mOnScrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // The clock moves 3000 ms before the wait; the second page adds the remaining two shares.
        TestSupport.advance(3000);
        TestSupport.waitFor(() -> results.shareListItems.size() == 12);
        assertFalse(results.hasMore);
        // page counts the pages loaded: 2 after the second.
        assertEquals(2, results.page);
        List<String> all = ids(results.shareListItems);
        for (int i = 1; i <= 12; i++) {
            assertTrue(all.contains(String.valueOf(94310 + i)));
        }

        SearchResultActivity none = openResults(
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "无此词94"));
        // A word with no match shows the overlay with its no-data message.
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptydeault_layout).getVisibility());
        assertEquals("没有数据", ((TextView) none.findViewById(R.id.errorMessage)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "山楂糕94")).setup();
        controllers.add(c);
        final SearchResultActivity offline = c.get();
        View overlay = offline.findViewById(R.id.emptydeault_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Offline, the overlay shows the no-connection string instead of results.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection),
                ((TextView) offline.findViewById(R.id.errorMessage)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, clicking the overlay retries the search.
        overlay.performClick();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> offline.shareListItems.size() > 0);
        // The overlay hides once the retry brings results.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("94301", offline.shareListItems.get(0).shareid);
    }

    @Test
    public void theBoxTheSearchButtonAndBackLeadToTheSearchScreen() throws Exception {
        SearchResultActivity results = openResults(
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key", "山楂糕94"));
        results.findViewById(R.id.et_search).performClick();
        // Clicking the box reopens the search screen with the current word under "keyWord".
        Intent box = shadowOf(results).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("山楂糕94", box.getStringExtra("keyWord"));
        results.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        // Back also starts the search screen, and it finishes the results screen.
        results.findViewById(R.id.iv_back).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        assertTrue(results.isFinishing());

        SearchActivity search = openSearch();
        // On the search screen, back finishes the screen.
        search.findViewById(R.id.iv_back).performClick();
        assertTrue(search.isFinishing());
    }
}
