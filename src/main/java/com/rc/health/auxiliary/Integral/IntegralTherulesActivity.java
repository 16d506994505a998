/*
 * Shows the points rules page in an in-app web view, or an error prompt that leads to wireless
 * settings when the network check fails. initView looks up the views and initEvent wires the back
 * row. initData then either loads the page or shows the prompt, and the back row closes the screen
 * through onClick. The network check runs once in initData, so that choice holds for the screen's
 * lifetime.
 */
package com.rc.health.auxiliary.Integral;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.view.ProgressWebView;
import com.rc.health.lib.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

public class IntegralTherulesActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private ProgressWebView webView;
    TextView errorView;//错误提示
    /**
     * Main-thread handler, used only to queue the error-prompt update in the offline branch.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_integraltherules;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        webView = (ProgressWebView) findViewById(R.id.wv_Web_page1);
        errorView = (TextView) findViewById(R.id.errorMessage);

    }


    @Override
    protected void initEvent() {
        // Needs initView to have run first; otherwise backLayout is still null here.
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ImageView imageView = (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        imageView.setImageResource(R.mipmap.ic_back);
        TextView textView = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        textView.setText(R.string.integral_The_rules);
        textView.setTextColor(this.getResources().getColor(R.color.color_carbon_black));
        if (NetUtils.isNetworkAvailable(this)) {
            // The page is requested before the client and settings below are attached.
            webView.loadUrl("http://www.wellness-portal.example:8080/integralruls.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            WebSettings settings = webView.getSettings();
            // 设置可以支持缩放
            settings.setSupportZoom(true);
            // 设置出现缩放工具
            settings.setBuiltInZoomControls(true);
            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            settings.setDisplayZoomControls(false);
            settings.setJavaScriptEnabled(true);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The visibility check stops the text from being set again when the prompt is
                    // already showing.
                    if (errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText("没有网络,点击这里设置网络");
                    }
                }
            });
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wireless settings open only when the dialog returns RESULT_POSITIVE; any
                    // other result leaves the screen unchanged.
                    int result = DialogManager.showTwoButtonDialog(IntegralTherulesActivity.this, "设置网络", "网络不可用!是否跳转到网络设置功能界面", "确定", "取消");
                    if (result == DialogManager.RESULT_POSITIVE) {
                        //如果选择的是确定按钮！设置网络
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                }
            });
        }

    }

    @Override
    protected void initComplete() {

    }

    @Override
    public void onClick(View view) {
        // Only the back row is registered with this listener, so any click that reaches here
        // closes the screen; the error prompt has its own listener.
        finish();
    }


}
