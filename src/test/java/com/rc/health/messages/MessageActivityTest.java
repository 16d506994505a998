/*
 * Tests the messages screen against the backend reached through TestSupport, where a follow
 * produces a "关注了你" message for the followed user. The screen lists messages newest first, keeps
 * them in a local table that PointsMessagesData.storedMessageIds reads, and stores the newest id
 * as msgId in the running info. Later loads then fetch only messages after msgId. open and
 * waitRows advance the clock one second and then poll until the row count and the list or empty
 * view match. Tests also cover deletion through the confirm dialog, leaving before the load, a
 * failed refresh, the helper.Message screen and the download button on a "version" message.
 */
package com.rc.health.messages;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.rc.health.LMEvent;
import com.rc.health.MainHomeData;
import com.rc.health.PointsMessagesData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.auxiliary.Message.MessageActivity;
import com.rc.health.data.DataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The messages screen (the menu's messages row) and the local message table. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private String me;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset backend with a fresh logged-in user and an empty message
        // table, so rows from earlier tests cannot show up.
        TestSupport.reset();
        me = TestSupport.user("收消息的人");
        TestSupport.logIn(me);
        PointsMessagesData.clearStoredMessages();
    }

    /** Opens the screen and waits for its first load (the spinner's 1 s, the table, then the server). */
    private static ActivityController<MessageActivity> open(int rows) throws Exception {
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        // Every caller passes the number of rows it expects, so open returns only once the first
        // load has filled the list.
        waitRows(c, rows);
        return c;
    }

    private static void waitRows(ActivityController<MessageActivity> c, final int rows) throws Exception {
        final ListView list = (ListView) c.get().findViewById(R.id.lv_listview);
        final View empty = c.get().findViewById(R.id.emptydeault_layout);
        // Advancing one second releases the screen's delayed first load; waitFor then polls,
        // because the load completes later.
        TestSupport.advance(1000);
        // With zero rows, the empty layout must be visible; otherwise the list must be.
        TestSupport.waitFor(() -> PointsMessagesData.adapter(list).getCount() == rows
                && (rows == 0 ? empty.getVisibility() == View.VISIBLE : list.getVisibility() == View.VISIBLE));
    }

    /**
     * Reads the content text of every adapter row in adapter order.
     */
    private static List<String> bodies(MessageActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_listview);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < PointsMessagesData.adapter(list).getCount(); i++) {
            l.add(MainHomeData.text(PointsMessagesData.row(list, i), R.id.tv_content1));
        }
        return l;
    }

    private static CheckBox box(MessageActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lv_listview);
        return (CheckBox) PointsMessagesData.row(list, position).findViewById(R.id.cb_choose);
    }

    @Test
    public void messagesShowNewestFirstAndRefreshAddsOnlyNewOnes() throws Exception {
        TestSupport.follow(TestSupport.user("甲"), me);
        TestSupport.follow(TestSupport.user("乙"), me);
        ActivityController<MessageActivity> c = open(2);
        MessageActivity screen = c.get();
        assertEquals(Arrays.asList("乙 关注了你", "甲 关注了你"), bodies(screen));
        List<Integer> ids = PointsMessagesData.messageIds(me, 0);
        // ids are newest first, so ids.get(0) is the newest message, and msgId must equal it after
        // the first load.
        assertEquals((int) ids.get(0), DataManager.getInstance().getRunningInfo().getMsgId());

        TestSupport.follow(TestSupport.user("丙"), me);
        // onRefresh is called directly, as a swipe would call it.
        screen.onRefresh();
        waitRows(c, 3);
        // the new one on top; the stored ones follow by their time (equal times in any order)
        assertEquals("丙 关注了你", bodies(screen).get(0));
        // Comparing as a set covers the rows whose equal times may come in either order.
        assertEquals(new HashSet<>(Arrays.asList("丙 关注了你", "乙 关注了你", "甲 关注了你")), new HashSet<>(bodies(screen)));
    }

    /** The other version (helper.Message), which nothing starts, lists the user's messages when started by intent. */
    @Test
    public void theOtherVersionListsTheMessagesToo() throws Exception {
        TestSupport.follow(TestSupport.user("丁"), me);
        com.rc.health.helper.Message.MessageActivity other =
                Robolectric.buildActivity(com.rc.health.helper.Message.MessageActivity.class).setup().get();
        final ListView list = (ListView) other.findViewById(R.id.lv_listview);
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("丁 关注了你", MainHomeData.text(PointsMessagesData.row(list, 0), R.id.tv_content1));
    }

    @Test
    public void onlyMessagesAfterTheLastStoredIdAreFetched() throws Exception {
        TestSupport.follow(TestSupport.user("旧"), me);
        TestSupport.follow(TestSupport.user("新"), me);
        List<Integer> ids = PointsMessagesData.messageIds(me, 0);
        // msgId is set to the older message's id, so only the newer one is fetched; it becomes the
        // only stored row, and msgId moves up to its id.
        DataManager.getInstance().getRunningInfo().setMsgId(ids.get(1));
        MessageActivity screen = open(1).get();
        assertEquals(Collections.singletonList("新 关注了你"), bodies(screen));
        assertEquals(Collections.singletonList(ids.get(0)), PointsMessagesData.storedMessageIds());
        assertEquals((int) ids.get(0), DataManager.getInstance().getRunningInfo().getMsgId());
    }

    @Test
    public void deleteRemovesOnlyTheSelectedRowsFromTheTable() throws Exception {
        for (String name : new String[]{"一", "二", "三"}) {
            TestSupport.follow(TestSupport.user(name), me);
        }
        List<Integer> ids = PointsMessagesData.messageIds(me, 0); // newest first: 三 二 一
        ActivityController<MessageActivity> c = open(3);
        MessageActivity screen = c.get();
        // The menu row enters edit mode and shows the bottom bar with the select-all box.
        screen.findViewById(R.id.ll_menu).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bottom).getVisibility());
        ((CheckBox) screen.findViewById(R.id.ll_bottom).findViewById(R.id.cb_choose)).setChecked(true); // 全选
        // Select-all ticks all three rows; unticking position 1 (二) leaves 三 and 一 to delete, so
        // ids.get(1) is the id expected to stay.
        box(screen, 1).setChecked(false);

        // 取消 deletes nothing
        TestSupport.tapThroughDialog(screen, screen.findViewById(R.id.tv_delete), R.id.btn_2);
        // All three rows are still stored after the cancel button.
        assertEquals(3, PointsMessagesData.storedMessageIds().size());

        // btn_1 confirms, and the two ticked rows go from the table and the list.
        TestSupport.tapThroughDialog(screen, screen.findViewById(R.id.tv_delete), R.id.btn_1);
        assertEquals(Collections.singletonList(ids.get(1)), PointsMessagesData.storedMessageIds());
        assertEquals(Collections.singletonList("二 关注了你"), bodies(screen));
        // The bottom bar hides, so edit mode has ended.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
        c.pause().stop().destroy();
        // A fresh screen on the same table still shows only 二, so the deleted rows do not come
        // back on a new load.
        assertEquals(Collections.singletonList("二 关注了你"), bodies(open(1).get()));
    }

    /**
     * Both message screen classes implement the same behaviour, so the scenario below runs once
     * for each.
     */
    private static final List<Class<? extends Activity>> BOTH = Arrays.asList(
            MessageActivity.class, com.rc.health.helper.Message.MessageActivity.class);

    /** Both versions: leaving before the reload runs, and a refresh whose request fails, which shows the stored rows. */
    @Test
    public void leavingEarlyOrAFailedRefreshLeavesTheScreenWhole() throws Exception {
        for (Class<? extends Activity> type : BOTH) {
            // Each pass logs in a new recipient with its own follow message, so the second pass
            // does not see the first pass's rows.
            String who = TestSupport.user("收件人"); // the stand-in starts empty again after each stop
            TestSupport.logIn(who);
            TestSupport.follow(TestSupport.user("早走"), who);
            // The activity is destroyed right after setup, and the clock then advances so its
            // delayed load runs after destroy; the pass continues only if nothing throws.
            Robolectric.buildActivity(type).setup().pause().stop().destroy();
            TestSupport.advance(1000);

            // Clearing the table forces the next screen to fetch its one row from the server.
            PointsMessagesData.clearStoredMessages();
            Activity screen = Robolectric.buildActivity(type).setup().get();
            final ListView list = (ListView) screen.findViewById(R.id.lv_listview);
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> PointsMessagesData.adapter(list).getCount() == 1 && list.getVisibility() == View.VISIBLE);
            // With the server stopped, the refresh request fails and the list must still show the
            // one stored row.
            PointsMessagesData.stopServer();
            try {
                ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
                TestSupport.advance(1000);
                TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
                assertEquals(1, PointsMessagesData.adapter(list).getCount());
            } finally {
                // backend() runs in finally, so the next pass and later tests get a running server
                // even when an assertion fails.
                TestSupport.backend();
            }
        }
    }

    /**
     * Collects the data string of every LMEvent with code 1000006; the download test reads that
     * string as a file path. The list is synchronized because waitFor reads it while events
     * arrive.
     */
    public static class Downloads {
        public final List<String> files = Collections.synchronizedList(new ArrayList<String>());

        @Subscribe
        public void on(LMEvent event) {
            if (event.getCode() == 1000006) {
                files.add(event.getDataString());
            }
        }
    }

    @Test
    public void aVersionMessageDownloadsThroughItsButton() throws Exception {
        // The version page's URL is built from the id that share returns.
        String page = "http://api.example:8081/content/" + TestSupport.share(me, "新版本说明") + ".html";
        TestSupport.follow(TestSupport.user("粉丝"), me);
        // A message of type "version" with a page attached is the kind that shows a download
        // button.
        PointsMessagesData.message(me, "发现新版本 2.0", "version", page);
        // Two rows: the follow message and the version message, with the version message newest
        // and so first.
        MessageActivity screen = open(2).get();
        ListView list = (ListView) screen.findViewById(R.id.lv_listview);
        View version = PointsMessagesData.row(list, 0);
        assertEquals("发现新版本 2.0", MainHomeData.text(version, R.id.tv_content1));
        assertEquals(View.VISIBLE, version.findViewById(R.id.tv_download).getVisibility());
        // Ordinary messages keep the download button hidden.
        assertEquals(View.GONE, PointsMessagesData.row(list, 1).findViewById(R.id.tv_download).getVisibility());

        Downloads downloads = new Downloads();
        // Registered only around the click and unregistered in finally, so the subscriber cannot
        // collect events from other tests.
        EventBus.getDefault().register(downloads);
        try {
            version.findViewById(R.id.tv_download).performClick();
            TestSupport.waitFor(() -> !downloads.files.isEmpty());
        } finally {
            EventBus.getDefault().unregister(downloads);
        }
        File apk = new File(downloads.files.get(0));
        assertEquals("10000.apk", apk.getName());
        // A non-zero length shows the file was actually written, not only named.
        assertTrue(apk.length() > 0);
    }
}
