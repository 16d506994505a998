/*
 * Shared plumbing for the service classes: postRequest signs a JSON body with a timestamp and a
 * generateSign digest, checks connectivity, posts it with the injected AsyncHttpClient and maps
 * every outcome onto ResponseHandler.onResponse(status, message, data). uploadFile maps callbacks
 * the same way for multipart RequestParams but does no signing and no network check. Subclasses
 * rely on the protected client set by the constructor. Data is non-null only for an HTTP 200 whose
 * body parses as a JSON object, and status 0 marks a failure raised on the device side.
 */
package com.rc.health.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rc.health.RedCherryApplication;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.Md5Utils;
import com.rc.health.lib.utils.NetUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceBase {

    public static final String CONTENT_TYPE_JSON = "text/json";

    /**
     * Shared by subclasses; setClient can swap it, and calls made afterwards use the new client.
     */
    protected AsyncHttpClient client = null;

    public ServiceBase(AsyncHttpClient client) {
        setClient(client);
    }

    public void setClient(AsyncHttpClient client) {
        this.client = client;
    }

    /**
     * Keys are sorted by String.compareTo and their values joined with no separator, leaving out
     * "sign" itself and any JSONArray value. For {method:"do_login", timestamp:"17", userid:"u1"}
     * the string is "do_login17u1", which md5WithSalt then combines with token. A nested
     * JSONObject value is appended through its toString. On any exception the message is printed
     * and the initial empty sign is returned.
     */
    public static String generateSign(JSONObject params, String token) {
        String sign = "";
        try {
            Iterator<?> iterator = params.keys();
            ArrayList<String> keys = new ArrayList<String>();
            while (iterator.hasNext()) {
                keys.add(iterator.next().toString());
            }
            Collections.sort(keys, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            StringBuilder signStr = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                // Skipping "sign" keeps a value already present in params from feeding its own
                // digest.
                if (!"sign".equals(key)) {
                    if (!(params.get(key) instanceof JSONArray)) {
                        signStr.append(params.get(key).toString());
                    }
                }
            }

            //MD5加密
            sign = Md5Utils.md5WithSalt(signStr.toString(), token);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return sign;
    }

    public void uploadFile(String url, RequestParams params, final ResponseHandler handler) throws Exception {
        LogUtils.log("RedCherry", "上传文件");
        Context ctx = ViewUtil.getContext();
        client.post(ctx, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String resp = new String(responseBody, "UTF-8");
                    LogUtils.log("RedCherry", resp);
                    if (handler != null) {
                        if (statusCode == 200) {
                            JSONObject jsondata = new JSONObject(resp);
                            handler.onResponse(statusCode, "OK", jsondata);
                        } else {
                            handler.onResponse(statusCode, resp, null);
                        }
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        handler.onResponse(0, e.getMessage(), null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    String resp = new String(responseBody, "UTF-8");
                    LogUtils.log("RedCherry", resp);
                    if (handler != null) {
                        handler.onResponse(statusCode, resp, null);
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        handler.onResponse(0, e.getMessage(), null);
                    }
                }
            }
        });
    }

    public void postRequest(String url, JSONObject params, final ResponseHandler handler) throws Exception {
        // The timestamp is put first so it is part of the signed string, and sign is put last.
        // Both puts change the caller's params, so sending the same object again re-signs it with
        // a fresh timestamp.
        params.put("timestamp", ""+System.currentTimeMillis());
        params.put("sign", generateSign(params, "222222"));

        StringEntity entity = new StringEntity(
                params.toString(),
                "UTF-8");

        LogUtils.log("RedCherry", "request: " + url);

        Context ctx = ViewUtil.getContext();
        // With no network the dialog is shown, the handler gets status 0 synchronously, and
        // nothing is sent.
        if (!NetUtils.isNetworkAvailable(ViewUtil.getContext())) {
            DialogManager.showTwoButtonDialog(RedCherryApplication.getCurrentActivity(), "没有网络链接", "亲，没有网络链接哦", "取消", "重试");
            if (handler != null) {
                handler.onResponse(0, "没有网络链接", null);
            }
            return;
        }

        client.post(ctx, url, entity, CONTENT_TYPE_JSON, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String resp = new String(responseBody,"UTF-8");
                    LogUtils.log("RedCherry", resp);
                    if(handler != null){
                        // Other 2xx statuses hand back the raw body as the message with null data;
                        // a 200 body that fails to parse as a JSON object reaches the catch and
                        // becomes status 0.
                        if (statusCode == 200) {
                            JSONObject jsondata = new JSONObject(resp);
                            handler.onResponse(statusCode, "OK", jsondata);
                        } else {
                            handler.onResponse(statusCode, resp, null);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException("RedCherry", e);
                    if(handler!=null){
                        handler.onResponse(0,e.getMessage(), null);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // If responseBody is null the String constructor throws, so the catch reports
                    // status 0 with that exception's message instead of the HTTP status.
                    String resp = new String(responseBody,"UTF-8");
                    LogUtils.log("RedCherry", resp);
                    if(handler!=null){
                        handler.onResponse(statusCode, resp, null);
                    }

                } catch (Exception e) {

                    if(handler!=null){
                        handler.onResponse(0,e.getMessage(), null);
                    }

                }
            }
        });
    }
}
