/*
 * Builds user-account requests (device-based user ID, login, profile query and update, phone
 * change) as JSON bodies whose "method" field picks the server operation, and sends them all to
 * one endpoint through the inherited postRequest, which adds the timestamp and signature. Each
 * request method catches anything thrown while building or sending and reports it through the same
 * handler with status 0 and the exception message, so callers see a single callback path. The two
 * download methods use a different path: they fetch with the shared client and announce the saved
 * file's path on the EventBus instead of calling a handler.
 */
package com.rc.health.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.rc.health.LMEvent;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.PathUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ServiceAPIUSer extends ServiceBase{

    public ServiceAPIUSer(AsyncHttpClient client) {
        super(client);
    }

    /**
    * 根据设备编号，生成用户ID
    */
    public void requestUserIdByDevice(String uuid, ResponseHandler handler){
        // A JSON put or the synchronous part of postRequest can throw here; the catch below turns
        // that into onResponse(0, message, null).
        try {
            JSONObject params = new JSONObject();
            params.put("method", "get_user_id");
            params.put("deviceid", uuid);

            postRequest("http://api.example:8081/red-api/rest/customer/customer", params, handler);
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
            // Status 0 marks a failure on the device side, matching how postRequest reports a
            // missing network or an unreadable response; with no handler the error is only logged.
            if (handler!=null) {
                handler.onResponse(0,e.getMessage(), null);
            }
        }
    }

    public void doLogin(String uuid, String type, String account, String password, String ua, String channel, String vcode, ResponseHandler handler){
        try {
            JSONObject params = new JSONObject();
            params.put("method", "do_login");
            params.put("userid", uuid);
            params.put("type", type);
            params.put("account" , account);
            params.put("password", password);
            params.put("ua" , ua);
            params.put("channel", channel);
            // The verification code travels under the key "vercode", not under the parameter's own
            // name.
            params.put("vercode", vcode);

            postRequest("http://api.example:8081/red-api/rest/customer/customer", params, handler);
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
            if (handler!=null) {
                handler.onResponse(0,e.getMessage(), null);
            }
        }
    }


    public void queryUserInfo(String uuid, String customerId, ResponseHandler handler){
        try {
            JSONObject params = new JSONObject();
            params.put("method", "query_user_info");
            params.put("userid", uuid);
            params.put("customerid", customerId);

            postRequest("http://api.example:8081/red-api/rest/customer/customer", params, handler);
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
            if (handler!=null) {
                handler.onResponse(0,e.getMessage(), null);
            }
        }
    }

    public void updateUserInfo(String uuid, Map<String, String> map, ResponseHandler handler){
        try {
            JSONObject params = new JSONObject();
            params.put("method", "update_user_info");
            params.put("userid", uuid);

            // Entries are copied after method and userid, so a map key equal to either replaces
            // that field, since JSONObject.put overwrites; a null map sends only those two fields.
            if(map != null){
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            postRequest("http://api.example:8081/red-api/rest/customer/customer", params, handler);
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
            if (handler!=null) {
                handler.onResponse(0,e.getMessage(), null);
            }
        }
    }


    public void updateUserPhone(String uuid, String oldPhone, String oldCaptcha, String newPhone, String newCaptcha, ResponseHandler handler){
        try {
            JSONObject params = new JSONObject();
            params.put("method", "update_user_phone");
            params.put("userid", uuid);
            params.put("oldphone", oldPhone);
            params.put("captcha1", oldCaptcha);
            params.put("newphone", newPhone);
            params.put("captcha2", newCaptcha);
            postRequest("http://api.example:8081/red-api/rest/customer/customer", params, handler);
        } catch (Exception e) {
            LogUtils.logException("RedCherry", e);
            if (handler!=null) {
                handler.onResponse(0,e.getMessage(), null);
            }
        }
    }


    public void downloadFile(String url){
        // FileAsyncHttpResponseHandler writes the body to a temporary file, and the file is left
        // where the handler put it; only its absolute path goes into the event.
        client.get(url, new FileAsyncHttpResponseHandler(ViewUtil.getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                EventBus.getDefault().post(new LMEvent(1000005, response.getAbsolutePath()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File errorResponse) {
            }
        });
    }


    public void downloadApk(final String filename, String url){
        client.get(url, new FileAsyncHttpResponseHandler(ViewUtil.getContext()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // For filename "app" the target is getDownloadDir() + "app.apk"; no separator is
                // added here, so any separator must come from the directory string.
                String filePath = PathUtils.getDownloadDir() + filename + ".apk";
                // The event is posted only after the move, so listeners receive the final path
                // rather than the temporary one.
                PathUtils.moveFile(response.getAbsolutePath(), filePath);
                //APK 下载通知
                EventBus.getDefault().post(new LMEvent(1000006, filePath));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File errorResponse) {
            }
        });
    }
}
