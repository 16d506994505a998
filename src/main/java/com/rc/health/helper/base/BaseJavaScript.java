package com.rc.health.helper.base;

import android.webkit.WebView;

import com.rc.health.JavaScriptObject;
import com.rc.health.lib.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class BaseJavaScript {
    /**
     * 处理网页中的方法
     *
     * @param url
     * @return 是否处理过
     */
    public boolean handleUrl(final WebView webView, String url) {
        boolean handled = true;
        if (url.startsWith("phonegap://")) {
            LogUtils.log("logtag", "JS Call Local: "
                    + url);
            // A call without "#" has no parameters.
            if (url.indexOf("#", "phonegap://".length()) < 0) {
                url += "#";
            }
            // The search starts after the scheme so only the first "#" of the remainder splits
            // name from parameters.
            final int jspos = url.indexOf("#",
                    "phonegap://".length());

            final String methodName = url.substring("phonegap://".length(),
                    jspos);
            final String params = url.substring(jspos
                    + "#".length());
            callNativeMethod(webView, methodName, params);
        } else {
            handled = false;
        }
        return handled;
    }

    public void callNativeMethod(final WebView webView, final String methodName,
                                 final String params) {
        try {
            // invoke(this, ...) needs this object to be a JavaScriptObject; a missing method,
            // wrong receiver or exception from the target is caught below and only logged, and
            // handleUrl still reports the URL as handled.
            final Method JSObjectMethod = JavaScriptObject.class
                    .getMethod(methodName, WebView.class, JSONObject.class);
            // Empty or malformed params, such as "", fail to parse and leave this empty object in
            // place.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(params);
            } catch (final Exception e) {
                // 参数不是合法 JSON 时使用空对象
            }
            JSObjectMethod.invoke(this, webView, jsonObject);
        } catch (final Exception e) {
            LogUtils.logException("logtag", e);
        }
    }

    public void callJavaScript(final WebView webView, final String jsMethod,
                               final String data) {
        final StringBuilder jsUrl = new StringBuilder();
        // Example: jsMethod "onResult" with data "ok" loads "javascript:onResult('ok')"; data is
        // inserted as is between single quotes.
        jsUrl.append("javascript:").append(jsMethod).append("(")
                .append("'").append(data).append("'").append(")");
        LogUtils.log("logtag", jsUrl.toString());
        webView.loadUrl(jsUrl.toString());
    }

    public void callJavaScriptWithArgs(final WebView webView,
                                       final String jsMethod, final List<String> args) {
        final StringBuilder jsUrl = new StringBuilder();
        jsUrl.append("javascript:").append(jsMethod).append("(");
        // Commas go only between items: ["a","b"] yields "f('a','b')", and an empty list yields
        // "f()".
        for (int i = 0; i < args.size(); i++) {
            jsUrl.append("'").append(args.get(i)).append("'");
            if (i < args.size() - 1) {
                jsUrl.append(",");
            }
        }
        jsUrl.append(")");
        LogUtils.log("logtag", jsUrl.toString());
        webView.loadUrl(jsUrl.toString());
    }
}
