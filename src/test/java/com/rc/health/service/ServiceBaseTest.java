/*
 * Tests ServiceBase.postRequest in two ways. The first uses an AsyncHttpClient whose post is
 * overridden to capture the request body without sending it, so the sign field can be checked. The
 * second has no active network, where a notice dialog must be answered before the callback runs.
 */
package com.rc.health.service;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.rc.health.R;
import com.rc.health.TestSupport;
import com.rc.health.lib.utils.Md5Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceBaseTest {

    @Test
    public void requestCarriesSignOfSortedValuesAndToken() throws Exception {
        // A one-element array, because the anonymous client may only capture effectively final
        // locals but still has to hand back the body.
        final String[] sent = new String[1];
        AsyncHttpClient client = new AsyncHttpClient() {
            @Override
            public RequestHandle post(Context context, String url, HttpEntity entity, String contentType,
                                      ResponseHandlerInterface responseHandler) {
                try {
                    sent[0] = EntityUtils.toString(entity, "UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // No request goes out, and the test never uses the handle, so null is enough here.
                return null;
            }
        };
        JSONObject params = new JSONObject();
        params.put("method", "do_collect");
        params.put("userid", "7");
        params.put("shareids", new JSONArray().put("3"));
        params.put("operate", "add");

        new ServiceBase(client).postRequest("http://api.example:8081/app-api/rest/share/share", params, null);

        JSONObject body = new JSONObject(sent[0]);
        // keys in order: method, operate, shareids (an array: left out), sign (left out), timestamp, userid
        String values = "do_collect" + "add" + body.getString("timestamp") + "7";
        // The timestamp is read back from the body because postRequest adds it; the sign must be
        // md5WithSalt of the joined values under salt "222222".
        assertEquals(Md5Utils.md5WithSalt(values, "222222"), body.getString("sign"));
    }

    @Test
    public void withoutNetworkTheCallerHearsOfItAfterTheNotice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no active network info, the device looks offline to the request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int[] status = {-1};
        // answerDialog runs the request, clicks btn_1 on the notice it shows, then waits until the
        // callback replaces the -1 sentinel.
        TestSupport.answerDialog(activity, () -> {
            try {
                new ServiceBase(new AsyncHttpClient()).postRequest("http://api.example:8081/app-api/rest/share/share",
                        new JSONObject().put("method", "query_share"), (code, msg, data) -> status[0] = code);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, dialog -> dialog.findViewById(R.id.btn_1).performClick(), () -> status[0] != -1);
        assertEquals(0, status[0]);
    }
}
