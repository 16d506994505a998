package com.rc.health.auxiliary.Setupthe;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.rc.health.LMEvent;
import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.data.DataManager;
import com.rc.health.home.fragment.FragmentFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About: version label, rating, the version check against the server and its update dialog, login. */
@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {
    private static final byte[] APK = "PK\u0003\u0004 health 2.0".getBytes();
    private final List<LMEvent> events = new ArrayList<>();
    private ActivityController<AboutusActivity> controller;

    @Subscribe
    public void on(LMEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Fixture.setVersion(1, "1.0", "", null);
    }

    private AboutusActivity open() {
        controller = Robolectric.buildActivity(AboutusActivity.class).setup();
        return controller.get();
    }

    /** Checks the version; answers the update dialog the server's reply opens. */
    private Dialog updateDialog(AboutusActivity about) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.ll_new_version).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int versionMessages() {
        Cursor c = DataManager.getInstance().getDatabaseHelper().getReadableDatabase()
                .rawQuery("select count(*) from message where type = ?", new String[]{"version"});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void versionLabelRatingWithoutAMarketAndFeedback() {
        AboutusActivity about = open();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_Thumb).performClick();
        assertEquals("您的系统中没有安装应用市场", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.ll_feedback).performClick();
        assertEquals(SuggestionsandfeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionUpdateDownloadsTheApkForTheInstaller() throws Exception {
        Fixture.setVersion(2, "2.0", "修复了已知问题", APK);
        FragmentFactory.clealFragment();
        TestSupport.forgetFileProviderRoots();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = updateDialog(open());
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("有新版本:\t\tV\t2.0", ((TextView) dialog.findViewById(R.id.tv_serialnumberversion)).getText().toString());

        dialog.findViewById(R.id.btn_determine).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).getCode() == 1000006);
        File apk = new File(events.get(events.size() - 1).getDataString());
        assertEquals("2.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(0, versionMessages());

        // the main screen hands it to the system installer
        Intent install = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/2.apk"));
        main.pause().stop().destroy();
    }

    @Test
    public void laterKeepsTheUpdateAsAMessage() throws Exception {
        Fixture.setVersion(2, "2.0", "修复了已知问题", APK);
        Dialog dialog = updateDialog(open());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        Cursor c = DataManager.getInstance().getDatabaseHelper().getReadableDatabase()
                .rawQuery("select body, source from message where type = ?", new String[]{"version"});
        assertTrue(c.moveToFirst());
        assertEquals("修复了已知问题", c.getString(0));
        assertEquals("http://api.example:8081/download/health-2.apk", c.getString(1));
        c.close();
    }

    /** Rule: only a server version above the app's own opens the update dialog; the box ignores that version. */
    @Test
    public void onlyANewerVersionIsOfferedAndTheBoxIgnoresIt() throws Exception {
        for (int code : new int[]{0, 1}) {
            Fixture.setVersion(code, "1.0", "", null);
            AboutusActivity about = open();
            Dialog notice = updateDialog(about);
            assertNull(notice.findViewById(R.id.btn_determine));
            TestSupport.advance(1000);
            assertFalse(notice.isShowing());
            controller.pause().stop().destroy();
        }
        assertFalse("the day of the check is kept", DataManager.getInstance().getRunningInfo().getNewVersionDate().isEmpty());

        Fixture.setVersion(2, "2.0", "", APK);
        Dialog dialog = updateDialog(open());
        dialog.findViewById(R.id.cb).performClick();
        assertTrue(DataManager.getInstance().getRunningInfo().isIgnoreVersion(2));
        assertFalse(DataManager.getInstance().getRunningInfo().isIgnoreVersion(1));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, versionMessages());
    }

    @Test
    public void loggedOutRowOpensLogin() {
        AboutusActivity about = open();
        TextView exit = (TextView) about.findViewById(R.id.tv_exit);
        assertEquals("登 录", exit.getText().toString());
        exit.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}
