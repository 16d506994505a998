/*
 * Puts a 3 dp horizontal progress bar across the top of a WebView while a page loads. The
 * constructor installs its own WebChromeClient on the superclass, and that client keeps the bar in
 * step with the load. It then passes progress and title callbacks on to whatever client was last
 * given to setWebChromeClient, which only stores it. Only those two callbacks reach the stored
 * client.
 */
package com.rc.health.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top while a page loads. A WebChromeClient set on
 * it still hears the progress (onProgressChanged) and the page titles (onReceivedTitle).
 */
public class ProgressWebView extends WebView {

    /**
     * Created once in the constructor and kept as a child view of this WebView for its whole life.
     */
    private final ProgressBar mProgressBar;
    private WebChromeClient mWebChromeClient;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style gives a determinate bar, so setProgress with 0 to 100 fills it
        // proportionally.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3 dp to pixels for the current screen: at density 2.0 this gives 6 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        // WebView is an AbsoluteLayout, so these params pin the bar at x 0, y 0, over the page
        // content at full width.
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        // Calls super so the bar's client is installed on the WebView; the override below would
        // only store it as the forwarded client.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Hides the bar once loading reaches 100 and shows it again when a new load
                // reports less.
                mProgressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                if (mWebChromeClient != null) {
                    mWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mWebChromeClient != null) {
                    mWebChromeClient.onReceivedTitle(view, title);
                }
            }
        });
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The internal client stays installed; passing null only stops the forwarding.
        mWebChromeClient = client;
    }
}
