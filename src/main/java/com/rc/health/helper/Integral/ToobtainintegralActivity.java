/*
 * Shows one web page inside a ProgressWebView, with a back bar and an error line for when no
 * network is available. getLayoutResourceId names the layout, initView looks up the back bar, web
 * view and error text, and initEvent attaches the back handler. initData sets the title and either
 * loads the page or arms the no-network message. initData reads the fields that initView sets, so
 * initView must run before it.
 */
package com.rc.health.helper.Integral;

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

public class ToobtainintegralActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout backButton;

    private ProgressWebView webView;

    /**
     * Shown only when initData finds no network. Tapping it asks whether to open the network
     * settings.
     */
    TextView errorView;

    private Handler handler = new Handler();
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_toobtainintegral;
    }

    @Override
    protected void initView() {
        backButton = (LinearLayout) findViewById(R.id.ll_back);
        webView=(ProgressWebView) findViewById(R.id.wv_Web_page2);
        errorView=(TextView)findViewById(R.id.errorMessage);
    }

    @Override
    protected void initEvent() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Both lookups go through a parent container first, because the ids backtext and text are
        // nested inside ll_back and ll_title.
        ImageView imageView = (ImageView) findViewById(R.id.ll_back).findViewById(R.id.backtext);
        imageView.setImageResource(R.mipmap.ic_back);
        TextView title = (TextView) findViewById(R.id.ll_title).findViewById(R.id.text);
        title.setText(R.string.To_obtain_integral);
        title.setTextColor(getResources().getColor(R.color.color_theme));
        // Network availability is tested once, in initData. When it is false, nothing is loaded
        // into the web view.
        if(NetUtils.isNetworkAvailable(this)){
            webView.loadUrl("http://www.points-site.example:8080/gainintegral.html");
            //覆盖WebView默认通过第三方或系统浏览器打开网页的行为，使网页用WebView打开
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                    view.loadUrl(url);
                    return true;
                }

            });
            // 启用支持javascript
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);          //支持缩放
            settings.setBuiltInZoomControls(true);  //启用内置缩放装置
            settings.setDisplayZoomControls(false); //禁用放大、缩小按钮
            settings.setJavaScriptEnabled(true);//javascript脚本能正常执行
        }
        else{
            // The message is shown through the handler's queue, after initData has returned. The
            // check leaves the view untouched if it is already visible.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(errorView.getVisibility()!=View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText("没有网络,点击这里设置网络");
                    }
                }
            });
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int  result= DialogManager.showTwoButtonDialog(ToobtainintegralActivity.this, "设置网络", "网络不可用!是否跳转到网络设置功能界面", "确定", "取消");
                    // showTwoButtonDialog returns an int that is compared with RESULT_POSITIVE.
                    // Any other result leaves the user on this screen.
                    if (DialogManager.RESULT_POSITIVE == result) {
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

    /**
     * This listener is set only on the back bar, so a click here always finishes the activity.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
