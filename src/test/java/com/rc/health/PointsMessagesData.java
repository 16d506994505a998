/*
 * Reads and writes test data for the points and message screens. It queries the in-process backend
 * through its JSON requests, and reaches into the backend's state by reflection to add back-dated
 * sign-in records. It sends messages through the backend's notify method, and reads or empties the
 * app's local message table. The list helpers unwrap a ListView's footer adapter so that positions
 * match the data rows.
 */
package com.rc.health;

import android.database.Cursor;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.rc.health.data.DataManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Data for the points and messages tests: messages and point records on the backend stand-in, the local
 * message table, and the rows of their lists.
 */
public final class PointsMessagesData {
    private PointsMessagesData() {
    }

    /** The ids of the user's messages on the server after msgid, newest first. */
    public static List<Integer> messageIds(String userid, int after) throws Exception {
        List<Integer> l = new ArrayList<>();
        // Only page 1 of size 100 is read, so at most 100 ids come back.
        for (JsonElement e : TestSupport.call("query_message", "userid", userid, "msgid", after, "page", 1, "size", 100).getAsJsonArray()) {
            l.add(e.getAsJsonObject().get("msgid").getAsInt());
        }
        return l;
    }

    /** The user's point records on the server (first 100), newest first: "remark integral". */
    public static List<String> records(String userid) throws Exception {
        List<String> l = new ArrayList<>();
        for (JsonElement e : TestSupport.call("query_source_list", "userid", userid, "page", 1, "size", 100).getAsJsonArray()) {
            // Each record becomes its remark and integral joined by a space, for example "签到 5"
            // for a sign-in.
            l.add(e.getAsJsonObject().get("remark").getAsString() + " " + e.getAsJsonObject().get("integral").getAsInt());
        }
        return l;
    }

    /**
     * Point records of earlier days (one per day, "签到" 5 each, oldest first), which the stand-in's
     * requests can only make one a day.
     */
    @SuppressWarnings("unchecked")
    public static void pastSignIns(String userid, int days) throws Exception {
        // The records list, the nextRecord counter and the nested Record class are reached by name
        // through reflection. Renaming any of them in the backend breaks this at run time.
        Object backend = TestSupport.backendState();
        Class<?> type = Class.forName("backend.Backend$Record");
        Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Field records = backend.getClass().getDeclaredField("records");
        Field next = backend.getClass().getDeclaredField("nextRecord");
        records.setAccessible(true);
        next.setAccessible(true);
        // Holding the backend's monitor, as its own methods are called under it, keeps the id
        // counter and the list consistent with any requests served meanwhile.
        synchronized (backend) {
            // Counting d down adds the oldest day first: days = 3 gives day numbers 26, 27 and 28
            // in that order. Each record takes a fresh id of nextRecord + 1.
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
        // Goes through invokeBackend, so the call holds the backend's lock like its request
        // handlers do.
        TestSupport.invokeBackend("notify", Integer.parseInt(userid), body, type, source);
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

    /** Stops the backend stand-in, so that requests fail as with no server; TestSupport.backend() starts a new one. */
    public static void stopServer() {
        // backend() first makes sure a server is running and returns it. Removing the system
        // property then makes the next backend() call start a new server instead of keeping the
        // stopped one.
        TestSupport.backend().stop();
        System.getProperties().remove("backend.stand-in");
    }

    /** The list's own adapter (without a loading footer). */
    public static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with a footer wraps its adapter in HeaderViewListAdapter. Unwrapping it keeps
        // positions aligned with the data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row position as the list's adapter draws it. */
    public static View row(ListView list, int position) {
        // Builds a new row view from the adapter with no recycled view. It shows what the adapter
        // would draw at that position, whether or not the row is on screen.
        return adapter(list).getView(position, null, list);
    }
}
