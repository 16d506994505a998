/*
 * Drives the main screen under Robolectric. Before the activity is built and resumed, each test
 * gets the in-process backend, fresh FileProvider roots, a logged-out account and a cleared
 * FragmentFactory. The activity is torn down afterwards. One test checks the five tabs, their
 * pages, and how the sliding menu opens and closes. The other checks that posting an LMEvent with
 * an apk path starts the system installer through a content Uri.
 */
package com.rc.health;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.rc.health.home.fragment.EveryoneShareFragment;
import com.rc.health.home.fragment.FragmentFactory;
import com.rc.health.home.fragment.ProfessorFragment;
import com.rc.health.home.fragment.TarentoShareFragment;
import com.rc.health.home.fragment.rank.IntegralFragment;
import com.rc.health.home.fragment.rank.ShopFragment;
import com.rc.health.lib.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.forgetFileProviderRoots();
        TestSupport.logOut();
        FragmentFactory.clealFragment();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy after each test, mirroring the
        // setup() that created and resumed it.
        controller.pause().stop().destroy();
    }

    @Test
    public void fiveTabsAndTheMenuOpenedByItsControlAndClosedByBack() {
        MainActivity activity = controller.get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        String[] titles = {"大众", "达人", "专家", "商城", "积分榜"};
        Class<?>[] pages = {EveryoneShareFragment.class, TarentoShareFragment.class, ProfessorFragment.class,
                ShopFragment.class, IntegralFragment.class};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Selecting a tab and advancing the looper must move the pager to the same index. The
            // factory's fragment at that index must be the expected page class.
            tabs.getTabAt(i).select();
            TestSupport.advance(100);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], FragmentFactory.createFragment(i).getClass());
        }

        assertFalse(activity.getSlidingMenu().isMenuShowing());
        activity.findViewById(R.id.ll_menu).performClick();
        // The menu slides in with an animation, so a second of frames is drawn before its state is
        // checked.
        MainHomeData.frames(activity, 1000);
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        // With the menu open, back closes the menu instead of finishing the activity.
        activity.onBackPressed();
        MainHomeData.frames(activity, 1000);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertFalse(activity.isFinishing());

        // the menu's own back row closes it too
        activity.getSlidingMenu().toggle();
        MainHomeData.frames(activity, 1000);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.findViewById(R.id.ll_back).performClick();
        MainHomeData.frames(activity, 1000);
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // With the menu closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadedApkGoesToTheSystemInstaller() {
        // The test creates no file at this path; only the Intent built from it is checked.
        String apk = PathUtils.getDownloadDir() + "10002.apk";
        EventBus.getDefault().post(new LMEvent(1000006, apk));

        // Read without running the looper, so the test relies on the subscriber starting the
        // installer during the post itself.
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over as a content Uri of the app's FileProvider authority, with read
        // permission granted, rather than as a file Uri.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.rc.health.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/10002.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
