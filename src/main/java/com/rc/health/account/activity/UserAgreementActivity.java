/*
 * Shows the user agreement page in a progress web view with a back button, or a tappable "no
 * network" message when the device is offline. The base activity supplies the layout id and calls
 * initView, initEvent and initData. initView must run first, because initData uses the web view,
 * error view and handler that it creates. Connectivity is checked only once, when initData runs,
 * so a connection that returns later is not picked up by this screen.
 */
package com.rc.health.account.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.view.ProgressWebView;
import com.rc.health.lib.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private ProgressWebView webView;
    TextView errorView;
    private Handler handler;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initView() {
        webView = (ProgressWebView) findViewById(R.id.web_user_agreement);
        errorView = (TextView) findViewById(R.id.errorMessage);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        // Created in initView, so it is bound to the main thread's looper; initData later posts UI
        // work to it.
        handler = new Handler();
    }

    @Override
    protected void initEvent() {
        backLayout.setOnClickListener(this);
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

    @Override
    protected void initData() {
        // Decides between the page and the offline message exactly once; nothing re-runs this
        // check after the user changes network settings.
        boolean flag = NetUtils.isNetworkAvailable(this);
        if (flag) {
            webView.loadUrl("http://www.agreement-host.example:8080/useragree.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);          //支持缩放
            webSettings.setBuiltInZoomControls(true); //启用内置缩放装置
            webSettings.setDisplayZoomControls(false);    //禁用放大缩小按钮
            // JavaScript is turned on so that scripts in the agreement page can run.
            webSettings.setJavaScriptEnabled(true);       //让webview支持java脚本
        } else {
           // The message is shown by a posted runnable instead of directly, and the visibility
           // check keeps it from being set a second time when it is already showing.
           handler.post(new Runnable() {
               @Override
               public void run() {
                   if(errorView.getVisibility()!=View.VISIBLE){
                       errorView.setVisibility(View.VISIBLE);
                       errorView.setText("没有网络,点击这里设置网络");
                   }
               }
           });
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned index is compared right away, so this code depends on the
                    // dialog call returning the user's button choice.
                    int index = DialogManager.showTwoButtonDialog(UserAgreementActivity.this, "设置网络",
                            "网络不可用!是否跳转到网络设置功能界面", "确定", "取消");
                    if (index == DialogManager.RESULT_POSITIVE) {
                        // Opens the system wireless settings screen; after the user comes back,
                        // nothing here reloads the page.
                        Intent wifiSettingsIntent = new Intent("android.settings.WIRELESS_SETTINGS");
                        startActivity(wifiSettingsIntent);
                    }
                }
            });
        }

    }

    @Override
    protected void initComplete() {
        
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener, so it is the only id that needs a
        // case.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
