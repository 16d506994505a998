/*
 * Opens each helper/Setupthe screen directly and checks it against the test backend: logout from
 * settings, the version dialog in About, feedback with one gallery photo, blacklist deletion and
 * failure handling, and the introduction pages. setUp empties the backend before each test;
 * tearDown writes the version record back so a newer version set by one test does not reach the
 * next. The blacklist tests build their data through blacklist, which creates the users, logs in,
 * blacklists them all and waits for the first load.
 */
package com.rc.health.helper.Setupthe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rc.health.PointsMessagesData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.auxiliary.Setupthe.Fixture;
import com.rc.health.data.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The second settings set (helper/Setupthe), which nothing starts: started by an intent, each screen
 * works on the shared layouts and through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperSettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Restores the default version record that aboutOffersTheNewerVersion replaces.
        Fixture.setVersion(1, "1.0", "", null);
    }

    @Test
    public void settingsLogoutAsksFirst() throws Exception {
        Fixture.users("{'userid':'93401','username':'小周'}");
        TestSupport.logIn("93401", true);
        // A logged-in user sees the exit row with the logout label.
        SetuptheActivity settings = Robolectric.buildActivity(SetuptheActivity.class).setup().get();
        TextView exit = (TextView) settings.findViewById(R.id.tv_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals("退出登录", exit.getText().toString());

        // The second button keeps the user logged in.
        TestSupport.tapThroughDialog(settings, exit, R.id.btn_2); // 再看看
        assertTrue(DataManager.getInstance().getRunningInfo().isLogin());
        // The first button logs out, shows a toast, starts LoginActivity and finishes the settings
        // screen.
        TestSupport.tapThroughDialog(settings, exit, R.id.btn_1); // 狠心退出
        assertFalse(DataManager.getInstance().getRunningInfo().isLogin());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutOffersTheNewerVersion() throws Exception {
        // The server now offers version 2, "2.0", with a message.
        Fixture.setVersion(2, "2.0", "新功能", null);
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        // The previous latest dialog is kept so the wait below can notice a new one; the version
        // check answers asynchronously.
        final Dialog before = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.ll_new_version).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the server's message, and the cancel button closes it.
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackSendsItsPhotoAndText() throws Exception {
        Fixture.users("{'userid':'93411','username':'小吴'}");
        TestSupport.logIn("93411", true);
        String photo = Fixture.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics"), "bug.jpg");
        SuggestionsandfeedbackActivity screen = Robolectric.buildActivity(SuggestionsandfeedbackActivity.class).setup().get();
        // This screen has a single photo slot, visible before any photo is chosen.
        View add = screen.findViewById(R.id.iv_photo_default);
        assertEquals(View.VISIBLE, add.getVisibility());

        // add → 从相册中选择 → the gallery answers with the photo
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery choice starts the system content picker, and the result hands back the file
        // as a Uri in the data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        // The advance lets the chosen photo appear in iv_photo_show.
        TestSupport.advance(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_photo_show).getVisibility());

        ((EditText) screen.findViewById(R.id.et_Input_box)).setText("闪退");
        // Its issue label is sent with a trailing comma, as in the other feedback screen.
        screen.findViewById(R.id.cb_checkbox).performClick(); // 自动退出
        // Counting before the tap lets the wait find exactly the record this submit stored.
        final int before = Fixture.feedback().size();
        screen.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> Fixture.feedback().size() > before);
        List<JsonObject> all = Fixture.feedback();
        JsonObject sent = all.get(all.size() - 1);
        assertEquals("自动退出,", sent.get("type").getAsString());
        assertEquals("闪退", sent.get("body").getAsString());
        JsonObject image = sent.getAsJsonArray("imageurls").get(0).getAsJsonObject();
        assertTrue(image.get("url").getAsString().startsWith("http://api.example:8081/"));
        // The image record carries a width, 40 here, beside the uploaded URL.
        assertEquals(40, image.get("width").getAsInt());
        // After sending, the input box is emptied and the photo slot is hidden again.
        TestSupport.waitFor(() -> "".equals(((EditText) screen.findViewById(R.id.et_Input_box)).getText().toString()));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_photo_show).getVisibility());
    }

    @Test
    public void blacklistRowIsRemovedAtOnce() throws Exception {
        Fixture.users("{'userid':'93420','username':'我'}", "{'userid':'93421','username':'用户1'}",
                "{'userid':'93422','username':'用户2'}");
        TestSupport.logIn("93420", true);
        // 93422 is blacklisted after 93421, so it is the first row.
        Fixture.black("93420", "93421", "93422");
        final TheblackListActivity list = Robolectric.buildActivity(TheblackListActivity.class).setup().get();
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.items.size() == 2);
        TestSupport.advance(100);
        ListView rows = (ListView) list.findViewById(R.id.lv_listview);
        assertEquals("用户2", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Here no confirmation dialog appears: the tap deletes on the server at once and the list
        // shrinks to one row.
        rows.getChildAt(0).findViewById(R.id.tv_item_swipe_delete).performClick();
        TestSupport.waitFor(() -> list.items.size() == 1);
        assertEquals("93421", Fixture.blacklist("93420"));
    }

    /** Two rows deleted one after the other, before the first answer: each removes its own user. */
    @Test
    public void blacklistRowsDeletedQuicklyRemoveTheirOwnUsers() throws Exception {
        // Rows are newest first: 用户3, 用户2, 用户1.
        TheblackListActivity list = blacklist("93430", 3);
        ListView rows = (ListView) list.findViewById(R.id.lv_listview);
        rows.getChildAt(0).findViewById(R.id.tv_item_swipe_delete).performClick(); // 用户3
        // The second tap comes before the first request is answered; the test passes only if each
        // request removes its own row's user.
        rows.getChildAt(1).findViewById(R.id.tv_item_swipe_delete).performClick(); // 用户2
        // The wait is on the server; the advance then lets the list catch up before its items are
        // read.
        TestSupport.waitFor(() -> "93431".equals(Fixture.blacklist("93430")));
        TestSupport.advance(100);
        assertEquals(1, list.items.size());
        assertEquals("93431", list.items.get(0).getString("userid"));
    }

    @Test
    public void blacklistFailedRequestsShowTheListAgainAndEndLoading() throws Exception {
        TheblackListActivity list = blacklist("93440", 1);
        ListView rows = (ListView) list.findViewById(R.id.lv_listview);
        // Every request now fails; the finally block restores the backend.
        PointsMessagesData.stopServer();
        try {
            // Setting loading adds a footer, which the failed load must remove; the failed refresh
            // must then show the ListView again with its one row.
            list.refreshLayout.setLoading(true);
            assertEquals(1, rows.getFooterViewsCount());
            list.onLoad();
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> rows.getFooterViewsCount() == 0);
            list.onRefresh();
            TestSupport.advance(1000);
            TestSupport.waitFor(() -> rows.getVisibility() == View.VISIBLE);
            assertEquals(1, list.items.size());
        } finally {
            TestSupport.backend();
        }
    }

    /** Me and n users me+1..me+n, all on my blacklist; the list opened with them loaded. */
    private static TheblackListActivity blacklist(String me, int n) throws Exception {
        // Ids are derived numerically: with me 93430 and n 3 the users are 93431, 93432 and 93433.
        int id = Integer.parseInt(me);
        Fixture.users("{'userid':'" + me + "','username':'我'}");
        String[] ids = new String[n];
        for (int i = 1; i <= n; i++) {
            // Each user gets its own Fixture.users call, after the logged-in user.
            Fixture.users("{'userid':'" + (id + i) + "','username':'用户" + i + "'}");
            ids[i - 1] = "" + (id + i);
        }
        TestSupport.logIn(me, true);
        Fixture.black(me, ids);
        final TheblackListActivity list = Robolectric.buildActivity(TheblackListActivity.class).setup().get();
        // The first load is posted one second after opening; then the test waits for n rows and
        // lets them lay out.
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.items.size() == n);
        TestSupport.advance(100);
        return list;
    }

    @Test
    public void introductionPagesOpenAndGoBack() {
        // Two activities share this simple name, one from each settings package; both must show
        // the same title and finish when back is tapped.
        for (Class<? extends Activity> page : new Class[]{FunctionisintroducedActivity.class,
                com.rc.health.auxiliary.Setupthe.FunctionisintroducedActivity.class}) {
            Activity screen = Robolectric.buildActivity(page).setup().get();
            assertEquals("功能介绍", ((TextView) screen.findViewById(R.id.text)).getText().toString());
            screen.findViewById(R.id.ll_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
