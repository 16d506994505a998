/*
 * Gives Robolectric tests one in-process backend per JVM and ways to fill and inspect it: JSON
 * requests over HTTP to the endpoint the app uses, or reflective calls into its state under its
 * lock. Also rebuilds the app's singleton holders and sign-in state, and funnels the app's HTTP
 * client through one thread. Pumps the main looper while waiting for replies, and runs
 * DialogManager's blocking dialogs on a separate looper thread. backend() comes first, since the
 * state helpers and reset build on it.
 */
package com.rc.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.rc.health.data.AccountInfo;
import com.rc.health.data.DataManager;
import com.rc.health.db.AppDataBaseHelper;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ServiceEngine;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in in-process, its data (made by its own requests over HTTP, or put into its
 * state), the app's process-wide holders and logged-in state, waiting on replies, driving DialogManager's
 * blocking dialogs, saving a screen as PNG.
 */
public final class TestSupport {
    /**
     * The server started by this class loader. It is compared with the system property to tell
     * whether it is still the one running.
     */
    private static BackendServer server;
    /**
     * A single daemon thread, so requests run strictly one after another, and a hung request
     * cannot keep the JVM from exiting.
     */
    private static final ExecutorService ONE_REQUEST_AT_A_TIME = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "app-http");
        thread.setDaemon(true);
        return thread;
    });

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in on 127.0.0.1:8081 (api.example resolves there via stubs/hosts). One runs per JVM:
     * a test class in another Robolectric sandbox (another graphics mode) stops the other sandbox's server first.
     */
    public static synchronized BackendServer backend() {
        // The system property is shared by every Robolectric sandbox in the JVM, while this static
        // field exists once per sandbox class loader. A mismatch means another sandbox's server
        // holds the port.
        Object running = System.getProperties().get("backend.stand-in");
        if (server == null || running != server) {
            try {
                if (running != null) {
                    // Called reflectively, because the other sandbox's BackendServer is a
                    // different class from this one's, so a cast would fail.
                    running.getClass().getMethod("stop").invoke(running);
                }
                server = BackendServer.start(8081);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            System.getProperties().put("backend.stand-in", server);
        }
        // The app's one AsyncHttpClient (async-http 1.4.9) hands all its requests one HttpContext, which holds the
        // connection in use: two requests at once can take each other's released connection ("Connection has been
        // shut down") and a reply is lost. Tests and the start send them one at a time.
        try {
            Field field = ServiceEngine.class.getDeclaredField("httpClient");
            field.setAccessible(true);
            AsyncHttpClient client = (AsyncHttpClient) field.get(ServiceEngine.getInstance());
            // Runs on every call, not only at server start, so the pool is set on whatever client
            // ServiceEngine holds now.
            if (client.getThreadPool() != ONE_REQUEST_AT_A_TIME) {
                client.setThreadPool(ONE_REQUEST_AT_A_TIME);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** The stand-in's state (its backend.Backend), for what its requests cannot make or show. */
    public static Object backendState() throws Exception {
        // Read by reflection from BackendServer's backend field; backend() is called first so the
        // server exists.
        Field field = BackendServer.class.getDeclaredField("backend");
        field.setAccessible(true);
        return field.get(backend());
    }

    /** Calls the stand-in's own method of that name and argument count, holding its lock as its requests do. */
    public static Object invokeBackend(String name, Object... args) throws Exception {
        Object backend = backendState();
        // Matches by name and argument count only, so the first method of that arity wins and
        // argument types are not checked. On a type mismatch, invoke throws
        // IllegalArgumentException.
        for (Method method : backend.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                synchronized (backend) {
                    return method.invoke(backend, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Loads users and shares into the running stand-in, as its start file would (' stands for "). */
    public static void seed(String json) throws Exception {
        // The quote swap lets seed strings skip escaping: {'a':1} becomes {"a":1}. A literal
        // apostrophe inside a value therefore cannot be written.
        invokeBackend("load", new JsonParser().parse(json.replace('\'', '"')).getAsJsonObject());
    }

    /** The backend running, and the process-wide holders (DataManager, AppDataBaseHelper) built anew for this test's application. */
    public static void reset() throws Exception {
        backend();
        Field dataManager = DataManager.class.getDeclaredField("instance");
        dataManager.setAccessible(true);
        // The old DataManager's database helper is closed before the holders are dropped, so the
        // next getInstance starts over for this test's application.
        if (dataManager.get(null) != null) {
            DataManager.getInstance().getDatabaseHelper().close();
        }
        dataManager.set(null, null);
        Field helper = AppDataBaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // Both static instances are cleared, so neither keeps state tied to an earlier test's
        // application.
        helper.set(null, null);
    }

    /** Logged in as userId, as LoginActivity stores it ("" logs out); the day's sign-in already done when signedToday. */
    public static void logIn(String userId, boolean signedToday) {
        AccountInfo account = DataManager.getInstance().getAccountInfo();
        account.setUserId(userId);
        account.setUserName("");
        account.setHeadImageUrl("");
        account.setLastDate(false);
        DataManager.getInstance().getRunningInfo().setLogin(!userId.isEmpty());
        // The sign-in marker is the "time" key: now when the day's sign-in counts as done, 0
        // otherwise. put stores it as a long.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "time", signedToday ? System.currentTimeMillis() : 0L);
    }

    public static void logIn(String userId) {
        logIn(userId, false);
    }

    public static void logOut() {
        logIn("", false);
    }

    /** One JSON request to the stand-in over HTTP, as the app sends them; returns its data, failing on any code but 1000. */
    public static JsonElement call(String method, Object... keysAndValues) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("method", method);
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                request.add((String) keysAndValues[i], (JsonElement) value);
            } else {
                // Values that are not JSON are sent as strings, so "page", 1 sends "page":"1".
                // JsonElements such as id arrays keep their JSON type.
                request.addProperty((String) keysAndValues[i], String.valueOf(value));
            }
        }
        // Uses a plain HttpURLConnection rather than the app's client, so these requests do not
        // queue behind the app's single request thread.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example:8081/app-api/rest/customer/customer").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply;
        // An HTTP error status makes getInputStream throw IOException, which reaches the test
        // unchanged.
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            reply = new JsonParser().parse(in).getAsJsonObject();
        }
        // A reply code other than 1000 fails the test, with the method and the whole reply in the
        // message.
        if (reply.get("code").getAsInt() != 1000) {
            throw new AssertionError(method + " refused: " + reply);
        }
        return reply.get("data");
    }

    /** A new user with the given name (a first third-party login); returns its id. */
    public static String user(String name) throws Exception {
        // A random account string makes each call a first login, so a new user is created every
        // time.
        String id = call("do_login", "type", "weixin", "account", UUID.randomUUID().toString())
                .getAsJsonObject().get("userid").getAsString();
        call("update_user_info", "userid", id, "username", name);
        return id;
    }

    /**
     * Wraps one id as a one-element JSON array of numbers, so "91001" becomes [91001], the form
     * the concern and collect calls send.
     */
    private static JsonArray ids(String id) {
        JsonArray array = new JsonArray();
        array.add(Integer.parseInt(id));
        return array;
    }

    /** who follows whom: whom gets a message "… 关注了你". */
    public static void follow(String who, String whom) throws Exception {
        call("do_concern", "userid", who, "concernids", ids(whom), "operate", "add");
    }

    /** A share with one image; returns its id. */
    public static String share(String author, String title) throws Exception {
        return share(author, title, "http://api.example:8081/none.jpg");
    }

    public static String share(String author, String title, String imageUrl) throws Exception {
        JsonObject image = new JsonObject();
        image.addProperty("url", imageUrl);
        JsonArray images = new JsonArray();
        images.add(image);
        // The body text is the title followed by 的正文, so every share has a non-empty body.
        return call("make_share", "userid", author, "sharetitle", title, "sharesubject", title + "的正文",
                "imageurls", images).getAsJsonObject().get("shareid").getAsString();
    }

    public static void comment(String who, String shareid, String body) throws Exception {
        call("make_comment", "userid", who, "shareid", shareid, "commentbody", body);
    }

    public static void collect(String who, String shareid) throws Exception {
        call("do_collect", "userid", who, "shareids", ids(shareid), "operate", "add");
    }

    /** The relation of viewer to other, as the server now holds it. */
    public static String relation(String viewer, String other) throws Exception {
        return call("query_user_info", "userid", other, "customerid", viewer).getAsJsonObject().get("relation").getAsString();
    }

    /** Keeps the codes of the LMEvents posted while it is registered on EventBus. */
    public static class Events {
        /**
         * A synchronized list, because EventBus by default delivers on whatever thread posts,
         * which need not be the test thread.
         */
        public final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

        @Subscribe
        public void on(LMEvent event) {
            codes.add(event.getCode());
        }
    }

    /** FileProvider caches its roots from the first test's files dir; each test has its own. */
    public static void forgetFileProviderRoots() {
        try {
            // Reflection on the support library's static sCache map. Clearing it makes
            // FileProvider read its roots again from the current test's files dir.
            Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies of the HTTP client arrive on it), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each round idles the main looper so that posted replies run, then sleeps so background
        // threads can post more. The condition is checked before the first idle, so one that
        // already holds returns after a single idle.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void advance(long millis) {
        // Advances the paused main looper's clock and runs every task due by then; a 500 ms
        // delayed post fires on advance(500).
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Drives one of DialogManager's blocking dialogs, which wait in a nested Looper.loop() until their dismiss
     * listener throws. opener (the tap whose code shows the dialog) runs on a stand-in UI thread with its own
     * looper, which that nested loop runs; once the dialog shows, answer acts on it through that looper, and the
     * closing throw ends the loop there (on the main looper Robolectric would take the throw for a crash and park
     * the thread). Robolectric is told not to mark the stand-in's queue dead for that throw, and the activity's
     * window is handed to the stand-in meanwhile, so the code after the dialog may change the screen's views as
     * the UI thread would; the stand-in keeps looping until done holds, so replies to the requests sent after the
     * answer arrive on it. Then the window goes back to the main thread, which runs what was posted to it.
     */
    public static void answerDialog(Activity activity, Runnable opener, Consumer<Dialog> answer, Callable<Boolean> done) throws Exception {
        // One-element arrays let the lambda on the ui thread hand back its looper, any error, and
        // whether opener has returned.
        Looper[] looper = new Looper[1];
        Throwable[] error = new Throwable[1];
        boolean[] returned = new boolean[1];
        // The dialog shown before the tap, so the wait below can tell a new dialog from an old
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        Thread ui = new Thread(() -> {
            Looper.prepare();
            looper[0] = Looper.myLooper();
            try {
                opener.run();
            } catch (Throwable t) {
                error[0] = t;
            }
            // opener returns only after the dialog is dismissed, because its nested loop blocks
            // until then; returned marks that point.
            returned[0] = true;
            // After opener returns, the thread keeps looping, so replies posted to this looper run
            // until quitSafely.
            Looper.loop();
        });
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        Field uiThread = ViewRootImpl.class.getDeclaredField("mThread");
        uiThread.setAccessible(true);
        Object mainThread = uiThread.get(root);
        // ViewRootImpl checks mThread when views change. Pointing it at the ui thread lets code
        // there touch the activity's views without a wrong-thread error.
        uiThread.set(root, ui);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        try {
            ui.start();
            long end = System.currentTimeMillis() + 5000;
            // Waits up to 5 s for a new dialog that is showing, or for opener to fail.
            while ((ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing())
                    && error[0] == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The answer is posted to the ui thread's looper, where the dialog's nested loop runs
            // it. Called from the test thread, it would act outside that loop.
            new Handler(looper[0]).post(() -> answer.accept(dialog));
            end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s for opener to have returned and for done to hold; a timeout falls
            // through to the assertion below.
            while (!(returned[0] && done.call()) && error[0] == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // quitSafely lets messages already due run before the loop ends. The join is bounded,
            // so a stuck thread cannot hang the test.
            looper[0].quitSafely();
            ui.join(5000);
        } finally {
            // Restored in finally, so a failure still gives the main thread its window back and
            // Robolectric its crash detection.
            ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
            uiThread.set(root, mainThread);
        }
        if (error[0] != null) {
            throw new AssertionError("the tap failed", error[0]);
        }
        // done is checked again on the test thread after the ui thread has stopped.
        assertTrue("the dialog still waits or the reply never came", returned[0] && done.call());
        // Runs whatever the ui thread posted to the main looper meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps view, whose click waits in DialogManager's dialog, and presses the dialog's button (btn_1 is the first label). */
    public static void tapThroughDialog(Activity activity, View view, int buttonId, Callable<Boolean> done) throws Exception {
        // The button is looked up in the dialog's own view tree, not in the activity's.
        answerDialog(activity, view::performClick, dialog -> dialog.findViewById(buttonId).performClick(), done);
    }

    public static void tapThroughDialog(Activity activity, View view, int buttonId) throws Exception {
        tapThroughDialog(activity, view, buttonId, () -> true);
    }

    /** The class name of the next screen the activity started (each is taken once); null when none. */
    public static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Each call consumes one recorded start, so consecutive calls walk the starts in order.
        return next == null ? null : next.getComponent().getClassName();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size; 480×800 is used then so there is
        // something to draw.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
