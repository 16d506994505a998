/*
 * Opens the main screen with tab 3 selected and checks the shop fragment's WebView by reading the
 * URL it last loaded. setUp seeds and logs in user 91051 and calls FragmentFactory.clealFragment
 * before each test; tearDown takes the activity through pause, stop and destroy. The first test
 * fires the page-finished callback by hand, posts an event and feeds links to the WebViewClient.
 * The second test opens the tab with no active network, then restores the network before tapping
 * the overlay.
 */
package com.rc.health.home.fragment.rank;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebViewClient;

import com.rc.health.LMEvent;
import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.home.fragment.FragmentFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab (tab 3): a WebView page; under Robolectric it loads nothing, so its URLs are followed. */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {
    private static final String SHOP = "http://shop.example:8081/red-api/product/shop/index.html";
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The single seeded user id, 91051, is the one the javascript assertions below expect
        // inside the JSON argument.
        TestSupport.seed("{'users':[{'userid':'91051'}]}");
        TestSupport.logIn("91051", true);
        FragmentFactory.clealFragment();
    }

    @After
    public void tearDown() {
        // controller is still null when a test fails before open(), so the guard keeps tearDown
        // from throwing over the real failure.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ShopFragment open() {
        // setup() takes the activity through create, start and resume, so the tab layout exists
        // before a tab is selected.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.sliding_tabs)).getTabAt(3).select();
        // Advancing the clock by 100 ms lets work posted by the tab selection run before the
        // fragment is read.
        TestSupport.advance(100);
        // The factory index matches the selected tab index, so this is the fragment that tab just
        // showed.
        return (ShopFragment) FragmentFactory.createFragment(3);
    }

    @Test
    public void shopPageLoadsWithTheUserAndItsLinksOpenInTheWebScreen() {
        ShopFragment shop = open();
        assertEquals(SHOP, shadowOf(shop.web_shop).getLastLoadedUrl());

        WebViewClient client = shadowOf(shop.web_shop).getWebViewClient();
        // After the page finishes, the fragment loads a javascript: URL that passes the user's
        // JSON to the page.
        client.onPageFinished(shop.web_shop, SHOP);
        assertEquals("javascript:setUserId('{\"userid\":\"91051\"}')", shadowOf(shop.web_shop).getLastLoadedUrl());

        // The assertion comes right after the post, so the getUserId call must already be loaded
        // by the time post returns.
        EventBus.getDefault().post(new LMEvent(1000000, ""));
        assertEquals("javascript:getUserId('{\"userid\":\"91051\"}')", shadowOf(shop.web_shop).getLastLoadedUrl());

        // a page link opens in the web screen as it is (an encoded "&" stays in its value); a bridge call stays in the page
        String link = "http://shop.example:8081/red-api/product/shop/item.html?id=3&back=list.html%3Fkind%3D1%26page%3D2";
        // true means the client takes the link itself rather than letting the WebView navigate.
        assertTrue(client.shouldOverrideUrlLoading(shop.web_shop, link));
        // getNextStartedActivity consumes the recorded intent, so the assertNull below sees only
        // what the bridge URL started.
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));
        // A phonegap: URL is also claimed with true, yet it starts no screen.
        assertTrue(client.shouldOverrideUrlLoading(shop.web_shop, "phonegap://goBack#{}"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void offlineOverlayRetriesTheShopPage() {
        // logged out: a logged-in menu would ask the server, and the service layer's offline dialog blocks
        TestSupport.logOut();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ShopFragment shop = open();
        assertEquals(View.VISIBLE, shop.mEmptyLayout.getVisibility());
        // No URL has been loaded at all while offline; the fragment shows only the empty overlay.
        assertNull(shadowOf(shop.web_shop).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        shop.mEmptyLayout.performClick();
        // One second of clock time lets the retry started by the click run before the overlay and
        // the URL are checked.
        TestSupport.advance(1000);
        assertEquals(View.GONE, shop.mEmptyLayout.getVisibility());
        assertEquals(SHOP, shadowOf(shop.web_shop).getLastLoadedUrl());
    }
}
