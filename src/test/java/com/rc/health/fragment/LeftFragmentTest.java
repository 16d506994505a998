/*
 * Tests the sliding-menu fragment that MainActivity hosts in menu_frame: the counts and profile a
 * logged-in user sees, the screen each row opens, and a dialog the menu shows when an LMEvent is
 * posted. setUp restores the test backend and calls FragmentFactory.clealFragment before each
 * test. openMenu builds MainActivity, opens the sliding menu and advances frames so the fragment
 * can load, then returns its view. Server data is set up through ServiceEngine calls before logIn,
 * so the menu's first load reads it.
 */
package com.rc.health.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.rc.health.LMEvent;
import com.rc.health.MainActivity;
import com.rc.health.MainHomeData;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.CollectionActivity;
import com.rc.health.account.activity.FansActivity;
import com.rc.health.account.activity.FocusActivity;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.account.activity.MyCommentsActivity;
import com.rc.health.account.activity.MyShareActivity;
import com.rc.health.account.activity.PersonalDataActivity;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.auxiliary.Message.MessageActivity;
import com.rc.health.auxiliary.Setupthe.SetuptheActivity;
import com.rc.health.helper.Integral.IntegralActivity;
import com.rc.health.home.fragment.FragmentFactory;
import com.rc.health.service.ServiceEngine;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.rc.health.MainHomeData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {
    /**
     * Stays null if a test fails before openMenu runs, which is why tearDown checks it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.backend();
        FragmentFactory.clealFragment();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private View openMenu() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Toggling opens the menu; the frames then let posted work and the asynchronous count
        // requests run.
        controller.get().getSlidingMenu().toggle();
        MainHomeData.frames(controller.get(), 1000);
        // The menu's views are found through the fragment in menu_frame, not through the
        // activity's own layout.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
    }

    @Test
    public void loggedInMenuShowsTheCountsTheServerHolds() throws Exception {
        // Three users and one share are seeded; the share's id is the one collected below.
        TestSupport.seed("{'users':[{'userid':'91011','username':'林小满','sex':'female','userlevel':'lover','integral':'120'},"
                + "{'userid':'91012','username':'91012'},{'userid':'91013','username':'91013'}],"
                + "'shares':[{'shareid':'91011','userid':'91012','sharetitle':'早睡早起'}]}");
        // 91012 and 91013 follow the user, who follows 91012 and collects one share
        MainHomeData.Reply r0 = new MainHomeData.Reply();
        // Each Reply's done() waits for its request to finish, so all relations exist on the
        // server before the user logs in.
        ServiceEngine.getInstance().getApiShare().doConcern("91012", new JSONArray().put(91011), "add", r0);
        r0.done();
        MainHomeData.Reply r1 = new MainHomeData.Reply();
        ServiceEngine.getInstance().getApiShare().doConcern("91013", new JSONArray().put(91011), "add", r1);
        r1.done();
        MainHomeData.Reply r2 = new MainHomeData.Reply();
        ServiceEngine.getInstance().getApiShare().doConcern("91011", new JSONArray().put(91012), "add", r2);
        r2.done();
        MainHomeData.Reply r3 = new MainHomeData.Reply();
        ServiceEngine.getInstance().getApiShare().doCollect("91011", new JSONArray().put(91011), "add", r3);
        r3.done();
        // Logging in after seeding means the menu's first load already sees the follows and the
        // collect.
        TestSupport.logIn("91011", true);

        final View menu = openMenu();
        // The counts arrive asynchronously, so the test waits for the fans count of 2 before
        // reading the others.
        TestSupport.waitFor(() -> "2".equals(text(menu, R.id.tv_number_fans)));
        assertEquals("1", text(menu, R.id.tv_number_focus));
        assertEquals("1", text(menu, R.id.tv_number_collection));
        // 120 seeded, +1 for the collect
        assertEquals("121", text(menu, R.id.tv_number_integral));
        assertEquals("林小满", text(menu, R.id.tv_linmao));
        // Logged in, the login button is hidden and the arrow, level and sex icons are shown.
        assertEquals(View.GONE, menu.findViewById(R.id.bt_login).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.right_arrow).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_level).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_sex).getVisibility());
    }

    @Test
    public void loggedOutMenuOffersLoginAndEachRowOpensItsScreen() {
        TestSupport.logOut();
        View menu = openMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_login).getVisibility());
        // Logged out, the fans count reads 0.
        assertEquals("0", text(menu, R.id.tv_number_fans));

        // rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index, so both must change together.
        int[] rows = {R.id.rl_head_click, R.id.rl_fans, R.id.rl_focus, R.id.tv_integral, R.id.bt_login,
                R.id.rl_collection, R.id.rl_Modify, R.id.rl_direct_messages, R.id.rl_comments, R.id.rl_set_up_the};
        Class<?>[] screens = {PersonalDataActivity.class, FansActivity.class, FocusActivity.class, IntegralActivity.class,
                LoginActivity.class, CollectionActivity.class, MessageActivity.class, MyShareActivity.class,
                MyCommentsActivity.class, SetuptheActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each click is checked
            // against the intent its own tap started.
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void firstLoginDialogLeadsToTheShopAndTheSharePanel() {
        TestSupport.logOut();
        openMenu();
        // Posting the event with this code makes the menu show a dialog even when logged out.
        EventBus.getDefault().post(new LMEvent(1000013, ""));
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign.isShowing());
        assertTrue(sign.findViewById(R.id.iv_commodityexcange) != null);

        // The shop image starts WebViewActivity with the shop page's address in the url extra.
        sign.findViewById(R.id.iv_commodityexcange).performClick();
        Intent shop = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://shop.example:8081/red-api/product/shop/index.html", shop.getStringExtra("url"));

        // The share button closes this dialog and opens the share panel.
        sign.findViewById(R.id.iv_sharewihtfriends).performClick();
        assertFalse(sign.isShowing());
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(R.id.iv_WeiXin).performClick();
        // The 10 ms advance lets the posted share result show its toast; the panel is then closed.
        TestSupport.advance(10);
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isShowing());
    }
}
