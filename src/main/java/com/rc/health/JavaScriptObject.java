/*
 * Turns calls from a web page into LMEvents on EventBus, which the screen showing the page
 * handles. Only the payment path returns data to the page. alipay stores the page's callback name
 * and posts the payment string. sendCallbackResult, called with the outcome, sends a code and
 * message back through callJavaScript. Every event leaves through post, which moves it to the main
 * thread when a call arrives on another thread.
 */
package com.rc.health;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rc.health.helper.base.BaseJavaScript;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页与应用的桥。A page calls a method by loading {@code phonegap://<method>#<json>}
 * (BaseJavaScript.handleUrl), or, where it is added as the "RCDirective" interface, through the
 * methods marked {@link JavascriptInterface}. Each method posts the LMEvent that the screen
 * showing the page handles.
 */
public class JavaScriptObject extends BaseJavaScript {

    /**
     * 页面请求支付时给出的回调函数名，支付结果通过它返回页面
     */
    private String payCallback = "";

    /** 返回上一页：1000011 */
    public void goBack(WebView webView, JSONObject params) {
        post(1000011, "");
    }

    /** 看大图：1000014，数据为图片列表、当前序号和回调（ImageInfo 的 JSON） */
    public void showImages(WebView webView, JSONObject params) {
        // The whole params object is forwarded as JSON text, so the receiver parses the image
        // list, index and callback itself.
        post(1000014, params.toString());
    }

    /** 关闭当前页面：1000016 */
    public void closePage(WebView webView, JSONObject params) {
        post(1000016, "");
    }

    /** 意见反馈：1000017，数据为订单号 */
    public void feedback(WebView webView, JSONObject params) {
        post(1000017, params.optString("orderId"));
    }

    /** 拨打电话：1000018，数据为电话号码 */
    public void callPhone(WebView webView, JSONObject params) {
        post(1000018, params.optString("phone"));
    }

    /** 支付宝支付：1000019，数据为支付串；结果由 sendCallbackResult 交给 jscallback */
    public void alipay(WebView webView, JSONObject params) {
        // Each call replaces the stored callback name. A missing jscallback stores an empty name,
        // which later makes sendCallbackResult do nothing.
        payCallback = params.optString("jscallback");
        post(1000019, params.optString("payInfo"));
    }

    /** "RCDirective" 接口中的看大图，json 同 showImages */
    @JavascriptInterface
    public void showImages(String json) {
        post(1000014, json);
    }

    /**
     * 把支付结果 {"code":…,"msg":…} 交给页面请求支付时给出的回调函数；没有给出回调时不调用
     */
    public void sendCallbackResult(WebView webView, int code, String msg) {
        // This check comes first so that a page that gave no callback never gets a script call
        // with an empty function name.
        if (payCallback == null || payCallback.length() == 0) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
        } catch (JSONException e) {
            // keys are fixed strings
        }
        // payCallback is kept after use, so every later result goes to the same function until
        // alipay is called again.
        callJavaScript(webView, payCallback, result.toString());
    }

    /**
     * 事件在主线程发出：JavascriptInterface 的方法在 WebView 的后台线程中被调用
     */
    private void post(final int code, final String data) {
        // On the main thread the event is posted at once; from any other thread it is queued on
        // the main looper. Either way, subscribers using EventBus's default posting mode run on
        // the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(new LMEvent(code, data));
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new LMEvent(code, data));
                }
            });
        }
    }
}
