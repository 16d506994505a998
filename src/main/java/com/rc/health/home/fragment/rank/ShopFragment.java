/*
 * Shows a shop web page in a ProgressWebView inside a pull-to-refresh container, with a no-network
 * layout offered as a retry. The page is loaded lazily: only after initData has run, the fragment
 * is visible, and no load has started yet. A JavaScriptObject bridge handles the page's links and
 * receives the user id. The id is sent when the index page finishes loading and again when an
 * EventBus event with code 1000000 arrives. Links the bridge does not handle open in
 * WebViewActivity.
 */
package com.rc.health.home.fragment.rank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bumptech.glide.Glide;
import com.rc.health.JavaScriptObject;
import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseFragment;
import com.rc.health.helper.base.BaseJavaScript;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.ProgressWebView;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment {
    protected FrameLayout mEmptyLayout;
    protected TextView mErrorMessage;
    protected ImageView mErrorImage;
    protected boolean isPrepared;
    protected boolean mHasLoadedOnce;
    ProgressWebView web_shop;
    SwipeRefreshLayout swipe_container;
    /**
     * This field stays null until loadWeb runs with a network. lazyLoad treats a non-null value as
     * proof that a load has already started.
     */
    BaseJavaScript javaScript;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_web_shop;
    }

    @Override
    protected void initView() {
        // The fragment subscribes here so that onEvent can push the user id. The registration is
        // removed in onDestroy.
        EventBus.getDefault().register(this);
        web_shop=(ProgressWebView)mView.findViewById(R.id.web_shop);
        swipe_container=(SwipeRefreshLayout)mView.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads whatever page the WebView is on now, not the index page.
                web_shop.loadUrl(web_shop.getUrl());
            }
        });
        mEmptyLayout = (FrameLayout) mView.findViewById(R.id.emptydeault_layout);
        mErrorMessage = (TextView) mView.findViewById(R.id.errorMessage);
        mErrorImage = (ImageView) mView.findViewById(R.id.empty_src);
        hideEmptyBackground();
        showWebView();

    }

    @Override
    protected void initData() {
        // Setting isPrepared here lets lazyLoad load only once the views have been found.
        isPrepared=true;
        lazyLoad();
    }

    final void loadWeb() {
        if (!NetUtils.isNetworkAvailable(ViewUtil.getContext())) {
            // When offline, the bridge is never created, so lazyLoad will try again the next time
            // the fragment becomes visible.
            showEmptyNoInterNetBackground(ViewUtil.getString(R.string.no_network));
        } else {
            web_shop.loadUrl("http://shop.example:8081/red-api/product/shop/index.html");
            javaScript=new JavaScriptObject();
            web_shop.getSettings().setDefaultTextEncodingName("utf-8");
            // JavaScript is enabled for the bridge calls and DOM storage is on, while the app
            // cache and database are turned off.
            web_shop.getSettings().setJavaScriptEnabled(true);//设置支持javascript脚本
            web_shop.getSettings().setBuiltInZoomControls(false);
            web_shop.getSettings().setAppCacheEnabled(false);
            web_shop.getSettings().setDomStorageEnabled(true);
            web_shop.getSettings().setDatabaseEnabled(false);
            web_shop.setHorizontalScrollBarEnabled(false);//滚动条水平不显示
            web_shop.setVerticalScrollBarEnabled(false); //垂直不显示
            web_shop.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The refresh spinner tracks page progress: any value below 100 turns it on if
                    // it is off, and 100 turns it off.
                    if (newProgress == 100) {
                        swipe_container.setRefreshing(false);

                    } else {
                        if (!swipe_container.isRefreshing()) {
                            swipe_container.setRefreshing(true);
                        }

                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            web_shop.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The raw link is kept for WebViewActivity, and a decoded copy goes to logging
                    // and the bridge. If decoding fails, url stays undecoded.
                    String link = url;
                    try {
                        url = URLDecoder.decode(url, "UTF-8");
                    } catch (Exception e) {

                    }
                    LogUtils.log("logtag","shouldOverrideUrlLoading url="+url);
                    // Links the bridge handles are consumed. All others open in WebViewActivity
                    // with the raw link. The method returns true either way, so this WebView never
                    // follows a link on its own.
                    if (javaScript.handleUrl(view, url)) {
                        return true;
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", link);
                        startActivity(intent);
                    }
                    return true;
                }

                /**
                 * 网页开始加载调用
                 */
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                /**
                 * 网页加载完毕调用
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only the index page gets the user id, as JSON passed to its setUserId
                    // function. For id 42 the argument is {"userid":"42"}; a null or empty id is
                    // sent as "".
                    if(url.equals("http://shop.example:8081/red-api/product/shop/index.html")){
                        String user_id= DataManager.getUserId();
                        Map map=new HashMap();
                        if(TextUtils.isEmpty(user_id)){
                            map.put("userid","");
                        } else {
                            map.put("userid",user_id);
                        }
                        JSONObject jsonObject=new JSONObject(map);
                        javaScript.callJavaScript(web_shop,"setUserId",jsonObject.toString());
                    }


                }

            });
        }
    }

    @Override
    protected void initEvent() {

    }
    @Subscribe
    public void onEvent(LMEvent event) {
        // For code 1000000 the current id goes to the page's getUserId function. Unlike
        // onPageFinished, the id is not checked for being empty here.
        switch (event.getCode()) {
            case 1000000:
                String user_id= DataManager.getUserId();
                Map map=new HashMap();
                map.put("userid",user_id);
                JSONObject jsonObject=new JSONObject(map);
                javaScript.callJavaScript(web_shop,"getUserId",jsonObject.toString());
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        // This unregister is the partner of the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //如果fragment可见
        if (isVisibleToUser) {
            isVisible=true;
            onVisible();
        } else {
            //fragment不可见
            isVisible=false;
            onInvisible();
        }

    }
    protected boolean isVisible;
    private void onInvisible() {

    }



    private void lazyLoad() {
        // First visible with a network: javaScript is null, isPrepared and isVisible are true, so
        // loadWeb runs and creates the bridge. On every later visible call javaScript is non-null,
        // mHasLoadedOnce becomes true, and the method returns without reloading.
        if(javaScript != null) {
            mHasLoadedOnce = true;
        }
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        loadWeb();
    }

    private void onVisible() {

        lazyLoad();
    }


    public void showWebView() {
        if (web_shop.getVisibility() != View.VISIBLE) {
            web_shop.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示空StatusPage
     */
    public void showEmptyNoInterNetBackground(String errorMsg) {
        // As in the list fragments, the text and tap listener are set only when the layout goes
        // from hidden to shown.
        mErrorImage.setVisibility(View.VISIBLE);
        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(errorMsg);
            mErrorMessage.setCompoundDrawables(null, null, null, null);
            mErrorImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.no_internet));

            mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Glide.with(ShopFragment.this)
                            .load(R.mipmap.no_internet_gift)
                            .error(R.mipmap.no_internet)
                            .dontAnimate()
                            .into(mErrorImage);
                    swipe_container.setRefreshing(true);
                    // After 1000 ms the layout is hidden and loadWeb runs again. If the device is
                    // still offline, loadWeb shows the layout again with a fresh listener.
                    swipe_container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideEmptyBackground();
                            loadWeb();
                        }
                    }, 1000);
                }
            });
        }
    }




    /**
     * 隐藏空StatusPage
     */
    public void hideEmptyBackground() {
        if (mEmptyLayout.getVisibility() != View.GONE) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }
}
