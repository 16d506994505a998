/*
 * Static helpers for the settings tests. They set and read server-side data through TestSupport,
 * add and query blacklist entries through the app's own ServiceEngine calls, and write a small
 * JPEG to disk. Helpers that use the service wait on each reply before going on, so their effects
 * are complete when they return.
 */
package com.rc.health.auxiliary.Setupthe;

import com.google.gson.JsonObject;
import com.rc.health.MainHomeData;
import com.rc.health.TestSupport;
import com.rc.health.service.ServiceEngine;

import org.json.JSONArray;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

/** Data of the settings tests: the backend stand-in's version and feedback, users, blacklists, a photo on disk. */
public final class Fixture {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Fixture() {
    }

    /** The version the server offers (as its --vercode/--version/--description/--apk options set it). */
    public static void setVersion(int code, String name, String description, byte[] apk) throws Exception {
        // Forwards by name to the backend; callers pass a null apk when no download is needed.
        TestSupport.invokeBackend("setVersion", code, name, description, apk);
    }

    /** The feedback the server has received, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> feedback() throws Exception {
        Object backend = TestSupport.backendState();
        // The feedback list is a private field of the backend object, so it is read by reflection.
        Field f = backend.getClass().getDeclaredField("feedback");
        f.setAccessible(true);
        // The copy is made while holding the backend object's lock, and the caller gets a snapshot
        // that later feedback does not change.
        synchronized (backend) {
            return new java.util.ArrayList<>((List<JsonObject>) f.get(backend));
        }
    }

    /** A user on the server: "{'userid':'93001','username':'小明','sex':'male','integral':'5'}". */
    public static void users(String... users) throws Exception {
        // For example, two users give {'users':[u1,u2]}; with no arguments the users array is
        // empty.
        TestSupport.seed("{'users':[" + String.join(",", users) + "]}");
    }

    /** me puts the users on its blacklist, one after the other, through the app's own service. */
    public static void black(String me, String... ids) throws Exception {
        for (String id : ids) {
            MainHomeData.Reply reply = new MainHomeData.Reply();
            ServiceEngine.getInstance().getApiShare().doBlack(me, "add", new JSONArray().put(id), reply);
            // Each reply is finished before the next id is sent, so the entries are added in
            // argument order.
            reply.done();
        }
    }

    /** The user ids on me's blacklist, newest first, as the server answers them. */
    public static String blacklist(String me) throws Exception {
        MainHomeData.Reply reply = new MainHomeData.Reply();
        // Asks for page "1" with size "50", so only the first 50 entries are read.
        ServiceEngine.getInstance().getApiShare().queryBlackList(me, "1", "50", reply);
        JSONArray rows = reply.done().getJSONArray("data");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // The ids are joined with commas and no leading separator; an empty blacklist returns
            // "".
            ids.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getString("userid"));
        }
        return ids.toString();
    }

    /** A small JPEG photo in the given directory. */
    public static String photo(File dir, String name) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                // Columns below 20 get one colour value and the rest another, so the image is not
                // a single flat colour.
                image.setRGB(x, y, x < 20 ? 0xE53935 : 0x3949AB);
            }
        }
        // The directory may not exist yet.
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file.getAbsolutePath();
    }
}
