package com.rc.health.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rc.health.TestSupport;
import com.rc.health.data.DataManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Puts users, follows, shares, comments and collects on the backend stand-in, the way the app's requests would. */
final class Seed {

    private Seed() {
    }

    /** A fresh state for one test: the backend running, and the process-wide holders built anew for this test's application. */
    static void reset() throws Exception {
        TestSupport.backend();
        clearStatic(DataManager.class, "instance");
        clearStatic(com.rc.health.db.AppDataBaseHelper.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signs this device in as the user (what LoginActivity stores on success); "" signs out. */
    static void signIn(String userid) {
        DataManager.getInstance().getAccountInfo().setUserId(userid);
        DataManager.getInstance().getRunningInfo().setLogin(userid.length() > 0);
    }

    static JsonElement call(String method, Object... kv) throws Exception {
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
        c.setRequestProperty("Content-Type", "application/json");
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

    /** A new user with the given name; returns its id. */
    static String user(String name) throws Exception {
        String id = call("do_login", "type", "weixin", "account", UUID.randomUUID().toString())
                .getAsJsonObject().get("userid").getAsString();
        call("update_user_info", "userid", id, "username", name);
        return id;
    }

    static JsonArray ids(String... ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            a.add(Integer.parseInt(id));
        }
        return a;
    }

    static void follow(String who, String whom) throws Exception {
        call("do_concern", "userid", who, "concernids", ids(whom), "operate", "add");
    }

    /** A share with one image; returns its id. */
    static String share(String author, String title) throws Exception {
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("url", "http://api.example:8081/none.jpg");
        images.add(image);
        return call("make_share", "userid", author, "sharetitle", title, "sharesubject", title + "的正文",
                "imageurls", images).getAsJsonObject().get("shareid").getAsString();
    }

    static void comment(String who, String shareid, String body) throws Exception {
        call("make_comment", "userid", who, "shareid", shareid, "commentbody", body);
    }

    static void collect(String who, String shareid) throws Exception {
        call("do_collect", "userid", who, "shareids", ids(shareid), "operate", "add");
    }

    /** The relation of viewer to other, as the server now holds it. */
    static String relation(String viewer, String other) throws Exception {
        return call("query_user_info", "userid", other, "customerid", viewer).getAsJsonObject().get("relation").getAsString();
    }
}
