/*
 * Drives SigninActivity under Robolectric and checks what it leaves behind: event codes caught on
 * the default EventBus, the user's points records, dialogs and the activities it starts. Each test
 * resets TestSupport, logs in a fresh user and opens the screen through open. The sign-in answer
 * comes back asynchronously, so open returns only once the expected running total of event codes
 * has arrived. Dialog buttons are then clicked directly, and the intents and toasts they produce
 * are read from Robolectric shadows.
 */
package com.rc.health.points;

import android.app.Dialog;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.rc.health.MainActivity;
import com.rc.health.PointsMessagesData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.auxiliary.Integral.SigninActivity;
import com.rc.health.data.DataManager;
import com.rc.health.service.ServiceEngine;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SigninActivity: the day's sign-in on open, its dialog, and once a day only. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {
    /**
     * Collects the codes of events posted while it is registered; JUnit builds a new instance for
     * each test, so the list starts empty every time.
     */
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives the test instance, so without this the old collector would
        // keep receiving the events of later tests.
        EventBus.getDefault().unregister(events);
    }

    /**
     * The argument is the running total of codes since setUp, not a count for this opening alone:
     * a second open in the same test passes 2.
     */
    private SigninActivity open(final int events) throws Exception {
        SigninActivity screen = Robolectric.buildActivity(SigninActivity.class).setup().get();
        TestSupport.waitFor(() -> this.events.codes.size() >= events);
        return screen;
    }

    @Test
    public void openingSignsInAndTheDialogLeadsToExchangeMainAndSharing() throws Exception {
        String me = TestSupport.user("签到用户");
        TestSupport.logIn(me);
        SigninActivity screen = open(1);
        assertEquals(Collections.singletonList(1000000), events.codes);
        assertEquals(Collections.singletonList("签到 5"), PointsMessagesData.records(me));
        Dialog sign = ShadowDialog.getLatestDialog();
        assertNotNull(sign.findViewById(R.id.iv_sharewihtfriends));

        // getNextStartedActivity takes the intent off the shadow's queue, so the next call sees
        // only what the close button starts.
        sign.findViewById(R.id.iv_commodityexcange).performClick();
        Intent exchange = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), exchange.getComponent().getClassName());
        assertNotNull(exchange.getStringExtra("url"));

        sign.findViewById(R.id.iv_close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sign.isShowing());

        // performClick runs the share listener even though the dialog was dismissed just above;
        // the newest dialog is then the share panel.
        sign.findViewById(R.id.iv_sharewihtfriends).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull(panel.findViewById(R.id.iv_WeiXin));
        panel.findViewById(R.id.iv_WeiXin).performClick();
        // The share finishes later, so the toast is read only once the panel has closed.
        TestSupport.waitFor(() -> !panel.isShowing());
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDayIsSignedOnlyOnce() throws Exception {
        String me = TestSupport.user("一天一次");
        TestSupport.logIn(me);
        open(1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        open(2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Collections.singletonList("签到 5"), PointsMessagesData.records(me));
    }

    @Test
    public void leavingBeforeTheAnswerShowsNoDialog() throws Exception {
        TestSupport.logIn(TestSupport.user("早退"));
        Field client = ServiceEngine.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        CountDownLatch held = new CountDownLatch(1);
        // the app sends one request at a time in tests: the sign-in request waits behind this one
        ((AsyncHttpClient) client.get(ServiceEngine.getInstance())).getThreadPool().submit(() -> {
            // Returning a value makes the lambda a Callable, which may throw the checked
            // InterruptedException from await; the task blocks the pool until the latch is counted
            // down.
            held.await();
            return null;
        });
        SigninActivity screen = Robolectric.buildActivity(SigninActivity.class).setup().get();
        screen.finish();
        // Released only after finish, so the sign-in answer reaches a screen that is already
        // finishing.
        held.countDown();
        // Waiting for the event proves the answer did come back, so the missing dialog is not just
        // a matter of timing.
        TestSupport.waitFor(() -> events.codes.size() >= 1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rightAfterAFirstLoginTheFlagIsClearedWithoutADialog() throws Exception {
        String me = TestSupport.user("新用户");
        TestSupport.logIn(me);
        // Marks the account as just logged in for the first time; the screen clears the mark and
        // skips the dialog but still records the sign-in.
        DataManager.getInstance().getAccountInfo().setLastDate(true);
        open(1);
        assertFalse(DataManager.getInstance().getAccountInfo().getLastDate());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.singletonList("签到 5"), PointsMessagesData.records(me));
    }
}
