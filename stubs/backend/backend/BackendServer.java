package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend (http://api.example:8081, reached through -Djdk.net.hosts.file=stubs/hosts):
 * a small working server on the JDK's HttpServer with its state in memory (Backend.java). It answers
 * every JSON `method` that service/*.java posts to /app-api/rest/... and /red-api/rest/... (dispatch on
 * `method`, whichever of those paths it comes to), stores multipart uploads of
 * /app-api/rest/fileupload/upload_file and serves them back by GET at the URL it returns, serves the APK
 * it was started with and an HTML page per share (contenturl, shareurl).
 * Replies: {"code", "data"} with 1000 on success; failures carry "msg" and the codes of ErrorCode.java:
 * 1001 a rule refuses (repeat agree or score, phone bound to another user), 1002 the acting `userid`
 * names nobody (also the viewer's own id in lists and user info), 1003 a field missing or malformed or an
 * id naming nothing, 1004 unknown method or non-JSON body, 1016 wrong captcha, 9999 server fault.
 * Ids are decimal integers, counts and most values strings, times "yyyy-MM-dd HH:mm:ss".
 *
 * Rules chosen where the app's code leaves a question open:
 * - The request `sign` and `timestamp` are not checked; nothing authenticates a `userid`.
 * - Captchas: get_captcha (11-digit phone) makes a random 4-digit code per phone, answered in
 *   data.captcha; a code is spent when a login or phone change succeeds with it; no expiry.
 * - do_login: type "phone" logs in the user bound to phone `account` when `password` is its captcha
 *   (else 1016); any other type (weixin, qq, weibo...) is taken as sent, found or made by (type, account).
 *   A new user is named "用户<id>", level "person". `lastdate` is the previous login time, "" the first
 *   time. The `userid` sent is ignored. get_user_id finds or makes the user of a device id.
 * - Levels ("person", "lover", "expert") come only from the start file; share lists filter by the
 *   author's level.
 * - make_share publishes at once; sharesubject = the text of its text blocks; images as sent (own
 *   uploads get their stored sizes); recommend "no" unless the start file says "yes". In query_share_list
 *   the recommended shares of the filter all come on page 1, before the page's rows; the viewer's
 *   blacklisted authors are left out; searchkey matches title or text; newest first.
 * - Points: sign 5 (once a day), share published 10, comment 2, agree 1, collect 1, share-out 2 (weixin,
 *   weibo, qq). One point record per user, source and day, adding up ("今日累计"); removing records
 *   leaves the total. add_integral (any of those sources; only "sign" is sent) and do_signin answer
 *   data.integral "200" when points were given by this call (the value the app's sign dialog waits for),
 *   else "0", with data.points and data.total.
 * - Counts: read +1 per add_read_count; agree and score once per user and share (repeat 1001); score =
 *   average, "0.0" without scores; collect = users holding it; add_share_count records every type, and
 *   weixin/weibo/qq count as share-outs of the share and of the user.
 * - Messages go to the user on a new follower, a comment or an agree on their share; with an APK given
 *   at start, a message of type "version" to everyone names its URL. query_message answers ids above
 *   `msgid`, newest first.
 * - Rankings, all time (`week` ignored), ties by id: user boards integral (points, every user), concern
 *   (fans), share (share-outs), write (shares published), exchange (no source: always empty); the count
 *   boards hold users whose count > 0, top 100. Page 1 of a count board starts with {myrank} ("" off the
 *   board) when `userid` is sent; integral page 0 answers the page holding the viewer, led by
 *   {page, myRankId, myListId (row index in that page)}. Share boards collect/agree/read, count > 0, top
 *   100, `value` = the count.
 * - Blacklist: listed, and hides the blocked authors' shares from the blocker's share lists.
 * - query_res_priture_list: images of the shares of `resid` (all shares when empty). Upload part `url`
 *   (the file replaced) is ignored. hot keys: the 10 most searched keys.
 *
 * Start alone: java -cp gson-2.8.5.jar:CLASSES backend.BackendServer [port] [start.json]
 *   [--vercode N] [--version NAME] [--description TEXT] [--apk FILE]     (default port 8081, version 1 "1.0";
 *   the version's url, /download/health-<vercode>.apk, answers 404 unless an APK is given)
 * Start file: {"users": [{"userid", "username", "usericon", "sex", "userlevel", "phone", "integral",
 *   "birthday", "height", "weight", "lastdate", "logins": [{"type", "account"}]}], "shares": [{"shareid", "userid",
 *   "sharetitle", "sharesubject" (text or blocks), "imageurls", "sharetime", "recommend", "read"}]},
 *   shares oldest first. In tests: BackendServer.start(port) / start(port, file) ... stop().
 */
public final class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    final Backend backend;
    /** For tests: the next request of this `method` ("upload_file" for an upload) is answered HTTP 500. */
    public volatile String failNext;

    private BackendServer(int port, String startFile) throws IOException {
        backend = new Backend(port);
        if (startFile != null) {
            String text = new String(Files.readAllBytes(Paths.get(startFile)), UTF_8);
            backend.load(new JsonParser().parse(text).getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on 127.0.0.1:port, empty or from a start file. */
    public static BackendServer start(int port, String startFile) throws IOException {
        BackendServer s = new BackendServer(port, startFile);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = 8081, vercode = 1;
        String file = null, version = "1.0", description = "", apk = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--vercode")) vercode = Integer.parseInt(args[++i]);
            else if (a.equals("--version")) version = args[++i];
            else if (a.equals("--description")) description = args[++i];
            else if (a.equals("--apk")) apk = args[++i];
            else if (a.matches("\\d+")) port = Integer.parseInt(a);
            else file = a;
        }
        BackendServer s = new BackendServer(port, file);
        s.backend.setVersion(vercode, version, description, apk == null ? null : Files.readAllBytes(Paths.get(apk)));
        s.http.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + (file == null ? "" : " from " + file));
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("POST") && path.endsWith("/fileupload/upload_file")) {
                if (!failing(ex, "upload_file")) json(ex, upload(ex));
            } else if (method.equals("POST") && path.matches("/(app|red)-api/rest/.*")) {
                JsonObject q;
                try {
                    q = new JsonParser().parse(new String(read(ex.getRequestBody()), UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    json(ex, Backend.obj("code", Backend.INVALID_REQUEST, "msg", "body is not a JSON object"));
                    return;
                }
                if (!failing(ex, Backend.str(q, "method"))) json(ex, backend.handle(q));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                String html = path.matches("/(content|share)/\\d{1,9}\\.html") ? backend.page(Integer.parseInt(path.replaceAll("\\D", ""))) : null;
                Backend.Stored f = backend.file(path);
                if (html != null) send(ex, 200, "text/html;charset=utf-8", html.getBytes(UTF_8));
                else if (f != null) send(ex, 200, f.type, f.data);
                else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Answers HTTP 500, once the request is read, when failNext names this request. */
    private boolean failing(HttpExchange ex, String name) throws IOException {
        if (!name.equals(failNext)) return false;
        failNext = null;
        read(ex.getRequestBody());
        send(ex, 500, "text/plain", "failing as the test asked".getBytes(UTF_8));
        return true;
    }

    private static void json(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean none = ex.getRequestMethod().equals("HEAD") || body.length == 0;
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) ex.getResponseBody().write(body);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * multipart/form-data: every part with a filename is stored; the items come in part-name order
     * (file, file0, file1 ...), the order the app pairs them with its images. The body is read as
     * ISO-8859-1 so that characters and bytes match one to one.
     */
    private JsonObject upload(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        // An upload without a file (no multipart body, or no file part) stores nothing: 1000, empty data.
        if (!b.find()) return Backend.obj("code", Backend.OK, "data", new JsonArray());
        String body = new String(read(ex.getRequestBody()), ISO_8859_1), delim = "--" + b.group(1);
        final List<String[]> parts = new ArrayList<>();
        for (int at = body.indexOf(delim), next; at >= 0 && !body.startsWith("--", at + delim.length()); at = next) {
            int headEnd = body.indexOf("\r\n\r\n", at);
            next = body.indexOf("\r\n" + delim, at + delim.length());
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(body.substring(at, headEnd).getBytes(ISO_8859_1), UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (file.find()) parts.add(new String[]{name.find() ? name.group(1) : "", file.group(1),
                    type.find() ? type.group(1) : "", body.substring(headEnd + 4, next)});
            next += 2;
        }
        Collections.sort(parts, (x, y) -> Long.compare(partIndex(x[0]), partIndex(y[0])));
        JsonArray items = new JsonArray();
        for (String[] p : parts) items.add(backend.store(p[1], p[2], p[3].getBytes(ISO_8859_1)));
        return Backend.obj("code", Backend.OK, "data", items);
    }

    private static long partIndex(String name) {
        String digits = name.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 9 ? -1 : Long.parseLong(digits);
    }
}
