/*
 * Drives WebViewActivity under Robolectric, where the WebView loads nothing, so each test plays
 * the page by calling the WebViewClient and WebChromeClient the activity installed. Results are
 * read back from the URLs the activity loads, including its javascript: replies, and from the
 * activities it starts. setUp resets shared state and logs in user 93301 before every test.
 * tearDown destroys the controller that open() created, so every test must call open() first.
 */
package com.rc.health.account;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.auxiliary.Setupthe.SuggestionsandfeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen: its page, the user id sent to it, and the page bridge's events. Under Robolectric a
 * WebView loads nothing, so the page's part is played by calling the clients the screen gave it with
 * the URLs a page would load; what the screen does is read from the URLs it loads and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Passed as the "url" extra; whenever the last loaded URL equals it again, the activity has
     * loaded its start page.
     */
    private static final String PAGE = "http://shop.example:8081/red-api/product/shop/item.html?id=3";
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity screen;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The userid that the setUserId reply carries comes from this login.
        TestSupport.logIn("93301", true);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void open() {
        // setup() runs create, start and resume, so the first page load has already happened when
        // this returns.
        controller = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", PAGE)).setup();
        screen = controller.get();
        web = (WebView) screen.findViewById(R.id.web_shop);
    }

    /** What the page does to call the app: it loads a phonegap:// URL. */
    private boolean pageCalls(String url) {
        // True means the activity handled the URL itself and the WebView must not load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private String lastUrl() {
        // Records every loadUrl call, including javascript: URLs, so replies sent to the page are
        // visible here too.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void opensItsPageAndTellsItTheUser() throws Exception {
        open();
        assertEquals(PAGE, lastUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, PAGE);
        // After a page finishes loading, the activity pushes the logged-in user as JSON through a
        // javascript: call.
        assertEquals("javascript:setUserId('{\"userid\":\"93301\"}')", lastUrl());

        // links are opened in place as they are: an encoded "&" or "=" stays inside its value
        String link = "http://shop.example:8081/red-api/product/shop/list.html?kind=%E5%A5%B6%E7%B2%89&back=item.html%3Fid%3D3%26from%3Dlist";
        // The client claims an ordinary link and loads it itself, passing the string through
        // without decoding it.
        assertTrue(pageCalls(link));
        assertEquals(link, lastUrl());
        // Finishing the linked page loads nothing further, so the last URL stays the link.
        client.onPageFinished(web, lastUrl());
        assertEquals(link, lastUrl());

        // the progress drives the spinner; pulling reloads the page
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Any progress below 100 shows the refresh spinner; 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertTrue(swipe.isRefreshing());
        chrome.onProgressChanged(web, 100);
        assertFalse(swipe.isRefreshing());
        // The refresh listener has no public getter, so reflection fetches the one the activity
        // registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing reloads the start page, not the link that was opened last.
        assertEquals(PAGE, lastUrl());
    }

    @Test
    public void backGoesThroughTheHistoryFirstThenLeaves() {
        open();
        shadowOf(web).setCanGoBack(true);
        assertTrue(pageCalls("phonegap://goBack#{}"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        // Once there is no history left, the same command finishes the activity.
        shadowOf(web).setCanGoBack(false);
        pageCalls("phonegap://goBack#{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closePageClosesTheScreen() {
        open();
        pageCalls("phonegap://closePage#{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackOpensTheFeedbackFormForTheOrder() {
        open();
        pageCalls("phonegap://feedback#{\"orderId\":\"A1001\"}");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SuggestionsandfeedbackActivity.class.getName(), next.getComponent().getClassName());
        // The orderId from the page's JSON is passed on as an extra of the same name.
        assertEquals("A1001", next.getStringExtra("orderId"));
    }

    @Test
    public void callPhoneOpensTheDialerWithTheNumber() {
        open();
        pageCalls("phonegap://callPhone#{\"phone\":\"4008001234\"}");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());
    }

    /** Payment goes to Alipay (its stand-in answers unpaid): the page's callback hears "cancelled". */
    @Test
    public void payAnswersThePageWithTheCancelledResult() throws Exception {
        open();
        // payInfo is a JSON string with escaped quotes inside; jscallback names the page function
        // that receives the result.
        pageCalls("phonegap://alipay#{\"payInfo\":\"partner=\\\"2088\\\"&out_trade_no=\\\"A1001\\\"&sign=\\\"c2lnbg==\\\"\","
                + "\"jscallback\":\"payResult\"}");
        // The payment result arrives asynchronously, so this polls until the callback URL with
        // code 100 has been loaded.
        TestSupport.waitFor(() -> "javascript:payResult('{\"code\":100,\"msg\":\"操作已经取消。\"}')".equals(lastUrl()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void offlineShowsTheOverlayAndRetryLoadsThePage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        View overlay = screen.findViewById(R.id.emptydeault_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(screen.getString(R.string.no_network), ((TextView) screen.findViewById(R.id.errorMessage)).getText().toString());
        // While offline, no page load is attempted at all.
        assertNull(lastUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        overlay.performClick();
        // The retry after the click is not immediate, so the clock is moved on before the overlay
        // and the load are checked.
        TestSupport.advance(1000);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(PAGE, lastUrl());
    }
}
