package com.rc.health;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rc.health.data.DataManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data for the points and messages tests: users, follows, shares, comments and point records on the
 * backend stand-in (as the app's requests make them), the device's logged-in state, the local message
 * table, and a tap through DialogManager's blocking two-button dialog.
 */
public final class PointsMessagesData {
    private PointsMessagesData() {
    }

    /** The backend running, and the process-wide holders built anew for this test's application. */
    public static void reset() throws Exception {
        TestSupport.backend();
        Field f = DataManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logged in as userid, as LoginActivity stores it ("" logs out). */
    public static void signIn(String userid) {
        DataManager.getInstance().getAccountInfo().setUserId(userid);
        DataManager.getInstance().getAccountInfo().setLastDate(false);
        DataManager.getInstance().getRunningInfo().setLogin(userid.length() > 0);
    }

    /** One JSON request to the stand-in; returns its data, failing on any code but 1000. */
    public static JsonElement call(String method, Object... kv) throws Exception {
        JsonObject q = new JsonObject();
        q.addProperty("method", method);
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                q.add((String) kv[i], (JsonElement) v);
            } else {
                q.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8081/app-api/rest/customer/customer").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(q.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        JsonObject reply = new JsonParser().parse(new String(body.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (reply.get("code").getAsInt() != 1000) {
            throw new AssertionError(method + " refused: " + reply);
        }
        return reply.get("data");
    }

    /** A new user (a first third-party login); returns its id. */
    public static String user(String name) throws Exception {
        String id = call("do_login", "type", "weixin", "account", UUID.randomUUID().toString())
                .getAsJsonObject().get("userid").getAsString();
        call("update_user_info", "userid", id, "username", name);
        return id;
    }

    private static JsonArray ids(String id) {
        JsonArray a = new JsonArray();
        a.add(Integer.parseInt(id));
        return a;
    }

    /** who follows whom: whom gets a message "… 关注了你". */
    public static void follow(String who, String whom) throws Exception {
        call("do_concern", "userid", who, "concernids", ids(whom), "operate", "add");
    }

    public static String share(String author, String title) throws Exception {
        return call("make_share", "userid", author, "sharetitle", title, "sharesubject", title + "的正文",
                "imageurls", new JsonArray()).getAsJsonObject().get("shareid").getAsString();
    }

    public static void comment(String who, String shareid, String body) throws Exception {
        call("make_comment", "userid", who, "shareid", shareid, "commentbody", body);
    }

    /** The ids of the user's messages on the server after msgid, newest first. */
    public static List<Integer> messageIds(String userid, int after) throws Exception {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : call("query_message", "userid", userid, "msgid", after, "page", 1, "size", 100).getAsJsonArray()) {
            l.add(e.getAsJsonObject().get("msgid").getAsInt());
        }
        return l;
    }

    /** The user's point records on the server (first 100), newest first: "remark integral". */
    public static List<String> records(String userid) throws Exception {
        List<String> l = new ArrayList<>();
        for (JsonElement e : call("query_source_list", "userid", userid, "page", 1, "size", 100).getAsJsonArray()) {
            l.add(e.getAsJsonObject().get("remark").getAsString() + " " + e.getAsJsonObject().get("integral").getAsInt());
        }
        return l;
    }

    private static Object backend() throws Exception {
        Field field = BackendServer.class.getDeclaredField("backend");
        field.setAccessible(true);
        return field.get(TestSupport.backend());
    }

    /**
     * Point records of earlier days (one per day, "签到" 5 each, oldest first), which the stand-in's
     * requests can only make one a day.
     */
    @SuppressWarnings("unchecked")
    public static void pastSignIns(String userid, int days) throws Exception {
        Object backend = backend();
        Class<?> type = Class.forName("backend.Backend$Record");
        Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Field records = backend.getClass().getDeclaredField("records");
        Field next = backend.getClass().getDeclaredField("nextRecord");
        records.setAccessible(true);
        next.setAccessible(true);
        synchronized (backend) {
            for (int d = days; d >= 1; d--) {
                Object r = make.newInstance();
                int id = next.getInt(backend) + 1;
                next.setInt(backend, id);
                set(r, "id", id);
                set(r, "user", Integer.parseInt(userid));
                set(r, "integral", 5);
                set(r, "source", "sign");
                set(r, "remark", "签到");
                String day = String.format("2020-01-%02d", 29 - d);
                set(r, "day", day);
                set(r, "time", day + " 08:00:00");
                ((List<Object>) records.get(backend)).add(r);
            }
        }
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** A message of one type to one user, as the stand-in sends its own (a "version" one names the download). */
    public static void message(String userid, String body, String type, String source) throws Exception {
        Object backend = backend();
        Method notify = backend.getClass().getDeclaredMethod("notify", int.class, String.class, String.class, String.class);
        notify.setAccessible(true);
        synchronized (backend) {
            notify.invoke(backend, Integer.parseInt(userid), body, type, source);
        }
    }

    /** The ids in the local message table. */
    public static List<Integer> storedMessageIds() {
        List<Integer> l = new ArrayList<>();
        Cursor c = DataManager.getInstance().getDatabaseHelper().getReadableDatabase()
                .rawQuery("select id from message order by id", null);
        while (c.moveToNext()) {
            l.add(c.getInt(0));
        }
        c.close();
        return l;
    }

    public static void clearStoredMessages() {
        DataManager.getInstance().getDatabaseHelper().getWritableDatabase().delete("message", null, null);
        DataManager.getInstance().getRunningInfo().setMsgId(0);
    }

    /** The list's own adapter (without a loading footer). */
    public static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row position as the list's adapter draws it. */
    public static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /**
     * Taps a view whose click waits in DialogManager's two-button dialog, presses the dialog's button
     * (btn_1 is the first label) and lets the tap's code run to its end.
     * The tap runs on a thread with its own looper, which the dialog's nested loop runs (on the main
     * thread the loop's closing throw would stop Robolectric's main looper). Meanwhile that thread stands
     * in as the window's UI thread, so the code after the dialog may change the screen's views; the main
     * looper is not run until it is done. With until given, the thread's looper keeps running after the
     * tap (replies to requests made by the tap arrive there) until the condition holds.
     */
    public static void tapThroughDialog(Activity activity, final View view, int buttonId, Callable<Boolean> until) throws Exception {
        Object root = activity.getWindow().getDecorView().getParent();
        Field uiThread = root.getClass().getDeclaredField("mThread");
        uiThread.setAccessible(true);
        Object main = uiThread.get(root);
        final Looper[] looper = new Looper[1];
        final boolean keepLooping = until != null;
        Thread tap = new Thread(() -> {
            Looper.prepare();
            looper[0] = Looper.myLooper();
            view.performClick();
            if (keepLooping) {
                Looper.loop();
            }
        });
        uiThread.set(root, tap);
        // the dialog's closing throw must not mark the tap's looper dead: replies still come to it
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        try {
            tap.start();
            long end = System.currentTimeMillis() + 5000;
            while ((ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
                    && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            final View button = ShadowDialog.getLatestDialog().findViewById(buttonId);
            new Handler(looper[0]).post(button::performClick);
            if (keepLooping) {
                end = System.currentTimeMillis() + 10000;
                while (!until.call() && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                looper[0].quitSafely();
            }
            tap.join(5000);
            assertFalse("the tap still waits", tap.isAlive());
        } finally {
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
            uiThread.set(root, main);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
