/*
 * Hosts a JavaScript-enabled web page whose start URL arrives in the "url" intent extra, with
 * pull-to-refresh and an offline placeholder. loadWebPage is the single entry for loading: when
 * offline it shows the error layout, and when online it installs the chrome and view clients and
 * loads the start URL. Link taps are first offered to a JavaScriptObject bridge, and after the
 * start page finishes loading the user id is pushed to the page as JSON. Requests that come back
 * from page script, such as going back, closing, feedback, dialing and payment, arrive as LMEvent
 * messages on the EventBus. handleEvent turns these into activity actions and reports payment
 * results back through the bridge. The registration made in onCreate is removed in onDestroy.
 */
package com.rc.health.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rc.health.JavaScriptObject;
import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.auxiliary.Setupthe.SuggestionsandfeedbackActivity;
import com.rc.health.data.DataManager;
import com.rc.health.helper.aliplay.PlayUtils;
import com.rc.health.helper.base.BaseJavaScript;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebViewActivity extends Activity {

    WebView webView;
    /**
     * Declared as the base type, but the payment callbacks cast it to JavaScriptObject, so it must
     * stay that concrete class.
     */
    BaseJavaScript javaScriptObject;
    String url;
    protected FrameLayout emptyLayout;
    protected TextView errorView;
    protected ImageView emptyImage;

    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_shop);
        // Registering here makes handleEvent receive LMEvents, and onDestroy unregisters so a
        // finished activity is no longer called.
        EventBus.getDefault().register(this);
        webView = (WebView) findViewById(R.id.web_shop);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        errorView = (TextView) findViewById(R.id.errorMessage);
        emptyImage = (ImageView) findViewById(R.id.empty_src);
        javaScriptObject = new JavaScriptObject();
        // The start URL is used both for the first load and to recognise the start page in
        // onPageFinished.
        url = getIntent().getStringExtra("url");

        webView.getSettings().setDefaultTextEncodingName("utf-8");// Setting the
        // character
        // encoding
        // Support javaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAppCacheEnabled(false);
        // Support localStorage
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);// The horizontal scroll
        // bar is always hidden
        webView.setVerticalScrollBarEnabled(false);
        // Views are reset before the first load, and the refresh listener is attached afterwards.
        // Later reloads go through the same loadWebPage method.
        hideEmptyView();
        showWebView();
        loadWebPage();
        initSwipeRefresh();
    }

    /**
     * Load the page
     */
    final void loadWebPage() {
        // Offline loads install no clients and load nothing; the user can retry by pulling to
        // refresh or by tapping the error layout.
        if (!NetUtils.isNetworkAvailable(ViewUtil.getContext())) {
            showError(ViewUtil.getString(R.string.no_network));
        } else {
            // Each call replaces both clients with new instances, so calling this method again on
            // refresh or retry does not stack listeners.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // The spinner follows load progress: it is stopped at 100 and started at any
                    // lower value only if it is not already running, which avoids restarting its
                    // animation on every progress step.
                    if (progress == 100) {
                        swipeRefresh.setRefreshing(false);
                    } else if (!swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                    }
                    super.onProgressChanged(view, progress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // link keeps the raw URL for real navigation, while the decoded form goes to
                    // the bridge. For example, "a%20b" reaches handleUrl as "a b". If decoding
                    // throws, the raw value is passed on unchanged.
                    String link = url;
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (Exception e) {
                        // do nothing
                    }
                    if (!javaScriptObject.handleUrl(view, url)) {
                        view.loadUrl(link);
                    }
                    // Always true, so every navigation goes either through the bridge or through
                    // the explicit loadUrl, never through the default handling.
                    return true;//返回true,webviewClient不会直接打开该链接
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only the start page receives the user id, so pages opened later from links
                    // do not trigger this call. When no user is logged in, the page gets
                    // {"userid":""} instead of a missing key.
                    if (WebViewActivity.this.url.equals(url)) {
                        String userid = DataManager.getUserId();
                        Map<String, String> map = new HashMap<String, String>();
                        if (TextUtils.isEmpty(userid)) {
                            map.put("userid", "");
                        } else {
                            map.put("userid", userid);
                        }
                        JSONObject json = new JSONObject(map);
                        javaScriptObject.callJavaScript(webView, "setUserId", json.toString());
                    }
                }
            });
            webView.loadUrl(url);
        }
    }

    private void initSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWebPage();
            }
        });
    }

    @Subscribe
    public void handleEvent(LMEvent event) {
        switch (event.getType()) {
            // back
            case 1000011:
                onBackPressed();
                break;
            // close the current page
            case 1000016:
                finish();
                break;
            // feedback
            case 1000017:
                // Event data is converted with toString, so the sender must supply a non-null
                // value for these cases.
                String num = event.getData().toString();
                Intent intent = new Intent();
                intent.putExtra("orderId", num);
                intent.setClass(this, SuggestionsandfeedbackActivity.class);
                startActivity(intent);
                break;
            // phone call
            case 1000018:
                String phone = event.getData().toString();
                // The DIAL action only opens the dialer with the number filled in; the user still
                // has to start the call.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
                        + phone));
                startActivity(phoneIntent);
                break;
            // Alipay payment
            case 1000019:
                String playInfo = event.getData().toString();
                PlayUtils play = new PlayUtils(this);
                // The text taken runs from six characters after the start of "sign=" to just
                // before the last character, which skips "sign=" plus one more character and drops
                // the final one. For example, sign="AB" yields AB. If "sign=" is absent, indexOf
                // returns -1 and extraction starts at index 5.
                String original = playInfo.substring(playInfo.indexOf("sign=") + 6, playInfo.length()-1);
                String codedString = original;
                try {
                     // If encoding fails, the signature stays as it was and the payment still goes
                     // ahead.
                     codedString = URLEncoder.encode(original, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // replace swaps every occurrence of the extracted signature text, not only the one
                // after "sign=".
                String alipayInfo = playInfo.replace(original, codedString);
                play.pay(alipayInfo);
                play.setOnAlipayListener(new PlayUtils.OnAlipayListener() {
                    /**
                     * 取消支付
                     */
                    @Override
                    public void onPayCancel() {
                        // Each outcome is reported to the page with its own code: 100 for
                        // cancelled, 0 for success, 200 for waiting.
                        super.onPayCancel();
                        ((JavaScriptObject)javaScriptObject).sendCallbackResult(webView, 100, "操作已经取消。");
                    }

                    /**
                     * 支付完毕回调函数
                     */
                    @Override
                    public void onPaySuccess() {
                        super.onPaySuccess();
                        ((JavaScriptObject)javaScriptObject).sendCallbackResult(webView, 0, "交易成功");
                    }

                    /**
                     * 等待支付
                     */
                    @Override
                    public void onPayWaiting() {
                        super.onPayWaiting();
                        ((JavaScriptObject)javaScriptObject).sendCallbackResult(webView, 200, "等待支付");
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history, and the activity closes only when that
        // history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
            webView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // 反注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * 显示内容
     */
    public void showWebView() {
        if (webView.getVisibility() != View.VISIBLE)
            webView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载错误
     *
     * @param errorMessage 错误内容
     */
    public void showError(String errorMessage) {
        // The image is shown on every call, but the message, drawable and tap handler are set only
        // on the first call while the layout is hidden, so repeated calls keep the first message.
        emptyImage.setVisibility(View.VISIBLE);
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
            errorView.setText(errorMessage);
            errorView.setCompoundDrawables(null, null, null, null);
            emptyImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.no_internet));
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping shows the animated image, falling back to the static one on load
                    // error, and starts the spinner. After 1000 ms it hides the layout and
                    // reloads. If the device is still offline, showError fills the layout again
                    // because it is hidden by then.
                    Glide.with(WebViewActivity.this)
                            .load(R.mipmap.no_internet_gift)
                            .error(R.mipmap.no_internet).dontAnimate().into(emptyImage);
                    swipeRefresh.setRefreshing(true);
                    swipeRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // retry loading after a short delay
                            hideEmptyView();
                            loadWebPage();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * 隐藏异常
     */
    public void hideEmptyView() {
        // Hiding the layout here is what lets the next showError call set a new message and tap
        // handler.
        if (emptyLayout.getVisibility() != View.GONE) {
            emptyLayout.setVisibility(View.GONE);
        }

    }
}
