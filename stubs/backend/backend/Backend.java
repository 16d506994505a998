/*
 * Keeps users, shares, comments, point records, messages and uploaded files in memory and answers
 * JSON requests against them. handle() reads the request's "method", call() sends it to one
 * handler, and the result is wrapped as code 1000 with its data (an empty object when a handler
 * returns null); a Fail becomes its own code and message, and any other RuntimeException becomes
 * 9999. Handlers check their arguments through need, num, actor, subject and optional, which throw
 * Fail. Every list reply goes through page(), which clamps the page size to between 1 and 100.
 * award() gathers points into one record per user, source and day. load() fills in users and
 * shares from a start file, setVersion() posts a message with target 0, which queryMessage returns
 * to every caller, and page(int) renders a share as HTML.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * The state of the backend stand-in and the rules of its JSON methods (see BackendServer for the
 * rules chosen where the app's code leaves a question open). One lock guards everything.
 */
final class Backend {
    static final int OK = 1000, FAILURE = 1001, LOGIN_TIMEOUT = 1002, INVALID_PARAMS = 1003,
            INVALID_REQUEST = 1004, CAPTCHA_WRONG = 1016, SYSTEM_ERROR = 9999;

    /** A refused request: its code and message go into the reply. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        int id, integral, shareOuts;
        String name = "", icon = "", sex = "", birthday = "", height = "", weight = "", phone = "",
                level = "person", lastdate = "", signDay = "";
    }

    static final class Img { String url, width, height; }

    static final class Share {
        int id, author, read, agree, comment, collect, shareOuts;
        String title = "", subject = "", time, recommend = "no";
        JsonArray blocks = new JsonArray();
        List<Img> images = new ArrayList<>();
        Map<Integer, Integer> scores = new HashMap<>();
        Map<String, Integer> events = new HashMap<>();
    }

    static final class Comment { int id, share, user; String body, time; }

    static final class Record { int id, user, integral, status = 1; String source, remark, day, time; }

    static final class Message { int id, target; String time, body, type, source; }

    static final class Stored { byte[] data; String type; int width, height; }

    /** Points per source: key, remark shown in the points record, points. */
    private static final String[][] POINTS = {{"sign", "签到", "5"}, {"share", "发表文章", "10"},
            {"comment", "评论", "2"}, {"agree", "点赞", "1"}, {"shareout", "分享", "2"}, {"collect", "收藏", "1"}};
    private static final Set<String> PLATFORMS = new HashSet<>(Arrays.asList("weixin", "weibo", "qq"));

    final String base;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Share> shares = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<String, Stored> files = new HashMap<>();
    private final Map<String, Integer> logins = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<Integer, Set<Integer>> following = new HashMap<>();
    private final Map<Integer, Set<Integer>> fans = new HashMap<>();
    private final Map<Integer, Set<Integer>> collects = new HashMap<>();
    private final Map<Integer, Set<Integer>> blacks = new HashMap<>();
    private final Set<String> agrees = new HashSet<>();
    private final Map<String, Integer> searches = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    int nextUser, nextShare, nextComment, nextRecord, nextMessage, nextFile;
    int vercode = 1;
    String version = "1.0", description = "";

    Backend(int port) {
        base = "http://api.example:" + port;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    String apkUrl() {
        return base + "/download/health-" + vercode + ".apk";
    }

    // --- dispatch

    synchronized JsonObject handle(JsonObject q) {
        try {
            JsonElement data = call(str(q, "method"), q);
            return obj("code", OK, "data", data == null ? new JsonObject() : data);
        } catch (Fail f) {
            return obj("code", f.code, "msg", f.getMessage());
        } catch (RuntimeException e) {
            return obj("code", SYSTEM_ERROR, "msg", e);
        }
    }

    private JsonElement call(String m, JsonObject q) {
        switch (m) {
            case "get_captcha": return getCaptcha(q);
            case "do_login": return doLogin(q);
            case "get_user_id": return getUserId(q);
            case "query_user_info": return queryUserInfo(q);
            case "update_user_info": return updateUserInfo(q);
            case "update_user_phone": return updateUserPhone(q);
            case "add_integral": return sign(actor(q), need(q, "type"));
            case "do_signin": return sign(actor(q), "sign");
            case "query_message": return queryMessage(q);
            case "query_version": return queryVersion(q);
            case "do_feedback": return doFeedback(q);
            case "allsharelist": return queryShares(q, null, null, "", str(q, "title"), "count");
            case "query_share_list": return queryShareList(q);
            case "query_share_info": return shareRow(share(q));
            case "make_share": return makeShare(q);
            case "make_comment": return makeComment(q);
            case "query_share_comment_list": return queryShareComments(q);
            case "query_comment_list": return queryMyComments(q);
            case "do_agree": return doAgree(q);
            case "do_score": return doScore(q);
            case "do_collect": return doCollect(q);
            case "query_collect_list": return queryCollects(q);
            case "add_read_count": return addReadCount(q);
            case "add_share_count": return addShareCount(q);
            case "query_user_share": return queryUserShare(q);
            case "do_concern": return doConcern(q);
            case "query_concern_list": return queryPeople(q, following);
            case "query_fans_list": return queryPeople(q, fans);
            case "do_black": return doBlack(q);
            case "query_black_list": return queryBlackList(q);
            case "query_hot_key": return queryHotKey();
            case "query_res_priture_list": return queryPictures(q);
            case "query_source_list": return querySources(q);
            case "remove_integral_list": return removeRecords(q);
            case "query_user_ranking": return queryUserRanking(q);
            case "query_share_ranking": return queryShareRanking(q);
            default: throw new Fail(INVALID_REQUEST, "unknown method: " + m);
        }
    }

    // --- argument helpers

    /** A JSON object of key, value pairs: Numbers stay numbers, JsonElements stay, the rest become strings. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static String str(JsonObject q, String k) {
        JsonElement e = q.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String need(JsonObject q, String k) {
        String v = str(q, k).trim();
        if (v.isEmpty()) throw new Fail(INVALID_PARAMS, "missing " + k);
        return v;
    }

    static int num(String v, String k) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(INVALID_PARAMS, "bad " + k + ": " + v);
        }
    }

    static int num(JsonObject q, String k, int dflt) {
        String v = str(q, k).trim();
        return v.isEmpty() ? dflt : num(v, k);
    }

    /** The acting user named by userid: a name that is no user ends the session (1002). */
    private User actor(JsonObject q) {
        User u = users.get(num(need(q, "userid"), "userid"));
        if (u == null) throw new Fail(LOGIN_TIMEOUT, "unknown user " + str(q, "userid"));
        return u;
    }

    /** The user whose data is asked for; 1002 when that is the viewer, else 1003. */
    private User subject(JsonObject q) {
        String id = need(q, "userid");
        User u = users.get(num(id, "userid"));
        if (u == null) throw new Fail(id.equals(str(q, "customerid")) ? LOGIN_TIMEOUT : INVALID_PARAMS, "unknown user " + id);
        return u;
    }

    /** An optional user (viewer, logged-out caller): "" or an unknown id is nobody. */
    private User optional(String id) {
        return id.trim().matches("\\d{1,9}") ? users.get(Integer.parseInt(id.trim())) : null;
    }

    private User other(String id) {
        User u = users.get(num(id, "userid"));
        if (u == null) throw new Fail(INVALID_PARAMS, "unknown user " + id);
        return u;
    }

    private Share share(JsonObject q) {
        String id = need(q, "shareid");
        Share s = shares.get(num(id, "shareid"));
        if (s == null) throw new Fail(INVALID_PARAMS, "unknown share " + id);
        return s;
    }

    /** Ids of an array field; each element a number, a numeric string or an object holding objKey. */
    static List<Integer> ids(JsonObject q, String k, String objKey) {
        JsonElement e = q.get(k);
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) throw new Fail(INVALID_PARAMS, "missing " + k);
        List<Integer> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            out.add(num(x.isJsonObject() ? str(x.getAsJsonObject(), objKey) : x.getAsString(), k));
        }
        return out;
    }

    static String operate(JsonObject q) {
        String op = need(q, "operate");
        if (!op.equals("add") && !op.equals("remove")) throw new Fail(INVALID_PARAMS, "bad operate " + op);
        return op;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        size = Math.max(1, Math.min(size, 100));
        int from = (page - 1) * size;
        if (page < 1 || from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private <T> List<T> page(List<T> all, JsonObject q, String sizeKey) {
        return page(all, num(q, "page", 1), num(q, sizeKey, 10));
    }

    static Set<Integer> set(Map<Integer, Set<Integer>> m, int id) {
        Set<Integer> s = m.get(id);
        if (s == null) m.put(id, s = new LinkedHashSet<>());
        return s;
    }

    /** Newest first. */
    static List<Integer> reversed(Set<Integer> s) {
        List<Integer> l = new ArrayList<>(s);
        Collections.reverse(l);
        return l;
    }

    // --- users, captchas, logins

    User newUser(int id) {
        User u = new User();
        u.id = id > 0 ? id : nextUser + 1;
        nextUser = Math.max(nextUser, u.id);
        u.name = "用户" + u.id;
        users.put(u.id, u);
        return u;
    }

    void addLogin(String type, String account, int userid) {
        logins.put(type + "\n" + account, userid);
    }

    private JsonElement getCaptcha(JsonObject q) {
        String phone = need(q, "phone");
        if (!phone.matches("\\d{11}")) throw new Fail(INVALID_PARAMS, "bad phone " + phone);
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(phone, code);
        return obj("phone", phone, "captcha", code);
    }

    private void checkCaptcha(String phone, String code) {
        String sent = captchas.get(phone);
        if (sent == null || !sent.equals(code.trim())) throw new Fail(CAPTCHA_WRONG, "验证码错误");
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private JsonElement doLogin(JsonObject q) {
        String type = need(q, "type"), account = need(q, "account");
        boolean phone = type.equals("phone");
        Integer id = logins.get(type + "\n" + account);
        User u = phone ? byPhone(account) : id == null ? null : users.get(id);
        if (phone) {
            checkCaptcha(account, str(q, "password"));
            captchas.remove(account);
        }
        if (u == null) {
            u = newUser(0);
            if (phone) u.phone = account;
        }
        if (!phone) addLogin(type, account, u.id);
        JsonObject d = obj("userid", "" + u.id, "lastdate", u.lastdate);
        u.lastdate = now();
        return d;
    }

    private JsonElement getUserId(JsonObject q) {
        String device = need(q, "deviceid");
        Integer id = logins.get("device\n" + device);
        if (id == null || !users.containsKey(id)) addLogin("device", device, id = newUser(0).id);
        return obj("userid", "" + id);
    }

    int sharesBy(int userid) {
        int n = 0;
        for (Share s : shares.values()) if (s.author == userid) n++;
        return n;
    }

    /** Viewer -> other: "self", "3" both follow, "2" viewer follows, "1" not. */
    String relation(User viewer, User t) {
        if (viewer == null) return "1";
        if (viewer.id == t.id) return "self";
        if (!set(following, viewer.id).contains(t.id)) return "1";
        return set(following, t.id).contains(viewer.id) ? "3" : "2";
    }

    private JsonObject userRow(User u, User viewer) {
        String rel = relation(viewer, u);
        return obj("userid", "" + u.id, "username", u.name, "usericon", u.icon, "sex", u.sex, "userlevel", u.level,
                "integral", "" + u.integral, "fans", "" + set(fans, u.id).size(), "concern", "" + set(following, u.id).size(),
                "collect", "" + set(collects, u.id).size(), "share", "" + sharesBy(u.id), "publicNum", "" + sharesBy(u.id),
                "relation", rel, "concernStatus", rel.equals("2") || rel.equals("3") ? "yes" : "no");
    }

    private JsonObject userInfo(User u, User viewer) {
        JsonObject d = userRow(u, viewer);
        for (String[] kv : new String[][]{{"height", u.height}, {"weight", u.weight}, {"birthday", u.birthday},
                {"phone", viewer == u ? u.phone : ""}}) d.addProperty(kv[0], kv[1]);
        return d;
    }

    private JsonElement queryUserInfo(JsonObject q) {
        return userInfo(subject(q), optional(str(q, "customerid")));
    }

    /** Sets the profile fields present in o. */
    static User profile(User u, JsonObject o) {
        if (o.has("username")) u.name = str(o, "username");
        if (o.has("usericon")) u.icon = str(o, "usericon");
        if (o.has("sex")) u.sex = str(o, "sex");
        if (o.has("height")) u.height = str(o, "height");
        if (o.has("weight")) u.weight = str(o, "weight");
        if (o.has("birthday")) u.birthday = str(o, "birthday");
        return u;
    }

    private JsonElement updateUserInfo(JsonObject q) {
        User u = profile(actor(q), q);
        return userInfo(u, u);
    }

    private JsonElement updateUserPhone(JsonObject q) {
        User u = actor(q);
        String newPhone = need(q, "newphone");
        if (!newPhone.matches("\\d{11}")) throw new Fail(INVALID_PARAMS, "bad phone " + newPhone);
        if (!u.phone.isEmpty()) {
            if (!u.phone.equals(str(q, "oldphone").trim())) throw new Fail(CAPTCHA_WRONG, "验证码错误");
            checkCaptcha(u.phone, str(q, "captcha1"));
        }
        checkCaptcha(newPhone, str(q, "captcha2"));
        User owner = byPhone(newPhone);
        if (owner != null && owner != u) throw new Fail(FAILURE, "phone already bound");
        captchas.remove(u.phone);
        captchas.remove(newPhone);
        u.phone = newPhone;
        return userInfo(u, u);
    }

    // --- points, messages, version, feedback

    /** Adds points from a source to the user and to today's record of that source. */
    int award(User u, String source) {
        for (String[] p : POINTS) {
            if (!p[0].equals(source)) continue;
            int n = Integer.parseInt(p[2]);
            Record r = null;
            for (Record x : records) if (x.user == u.id && x.source.equals(source) && x.day.equals(today())) r = x;
            if (r == null) {
                r = new Record();
                r.id = ++nextRecord;
                r.user = u.id;
                r.source = source;
                r.remark = p[1];
                r.day = today();
                records.add(r);
            }
            r.integral += n;
            r.time = now();
            u.integral += n;
            return n;
        }
        throw new Fail(INVALID_PARAMS, "bad type " + source);
    }

    private JsonElement sign(User u, String type) {
        int points = 0;
        if (!type.equals("sign") || !u.signDay.equals(today())) {
            points = award(u, type);
            if (type.equals("sign")) u.signDay = today();
        }
        return obj("integral", points > 0 ? "200" : "0", "points", "" + points, "total", "" + u.integral);
    }

    void notify(int target, String body, String type, String source) {
        Message m = new Message();
        m.id = ++nextMessage;
        m.target = target;
        m.time = now();
        m.body = body;
        m.type = type;
        m.source = source;
        messages.add(m);
    }

    private JsonElement queryMessage(JsonObject q) {
        String id = str(q, "userid");
        User u = optional(id);
        if (u == null && !id.trim().isEmpty()) throw new Fail(LOGIN_TIMEOUT, "unknown user " + id);
        int after = num(q, "msgid", 0);
        List<Message> l = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.id > after && (m.target == 0 || (u != null && m.target == u.id))) l.add(m);
        }
        JsonArray a = new JsonArray();
        for (Message m : page(l, q, "size")) {
            a.add(obj("msgid", m.id, "msgtime", m.time, "msgbody", m.body, "msgtype", m.type, "msgsource", m.source));
        }
        return a;
    }

    private JsonElement queryVersion(JsonObject q) {
        if (!need(q, "platform").equals("android")) throw new Fail(INVALID_PARAMS, "unknown platform");
        return obj("vercode", vercode, "version", version, "description", description, "url", apkUrl());
    }

    private JsonElement doFeedback(JsonObject q) {
        String id = str(q, "userid");
        if (!id.trim().isEmpty()) actor(q);
        need(q, "body");
        JsonObject f = q.deepCopy();
        f.remove("sign");
        f.addProperty("feedbackid", feedback.size() + 1);
        f.addProperty("time", now());
        feedback.add(f);
        return obj("feedbackid", "" + feedback.size());
    }

    // --- shares

    JsonArray imageArray(List<Img> images) {
        JsonArray a = new JsonArray();
        for (Img i : images) a.add(obj("url", i.url, "width", i.width, "height", i.height));
        return a;
    }

    /** An image item as sent: an object {url, width?, height?} or a bare url; sizes of own uploads filled in. */
    Img img(JsonElement e) {
        Img i = new Img();
        JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        i.url = e.isJsonObject() ? str(o, "url") : e.getAsString();
        Stored st = i.url.startsWith(base) ? files.get(i.url.substring(base.length())) : null;
        i.width = !str(o, "width").isEmpty() ? str(o, "width") : "" + (st == null ? 0 : st.width);
        i.height = !str(o, "height").isEmpty() ? str(o, "height") : "" + (st == null ? 0 : st.height);
        return i;
    }

    /** The body blocks as sent ([{content}] or [{type, content}]) or a plain string; subject = their text. */
    static void setBody(Share s, JsonElement body) {
        s.blocks = new JsonArray();
        StringBuilder text = new StringBuilder();
        if (body != null && body.isJsonArray()) {
            for (JsonElement b : body.getAsJsonArray()) {
                JsonObject o = b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
                if (!b.isJsonObject()) o.addProperty("content", b.getAsString());
                s.blocks.add(o);
                String type = str(o, "type");
                if (type.isEmpty() || type.equals("text")) text.append(text.length() > 0 ? "\n" : "").append(str(o, "content"));
            }
        } else if (body != null && !body.isJsonNull()) {
            s.blocks.add(obj("content", body.getAsString()));
            text.append(body.getAsString());
        }
        s.subject = text.toString();
    }

    String contentUrl(Share s) {
        return base + "/content/" + s.id + ".html";
    }

    String score(Share s) {
        double sum = 0;
        for (int v : s.scores.values()) sum += v;
        return String.format(Locale.US, "%.1f", s.scores.isEmpty() ? 0 : sum / s.scores.size());
    }

    JsonObject shareRow(Share s) {
        User a = users.get(s.author);
        return obj("shareid", "" + s.id, "sharetitle", s.title, "sharesubject", s.subject, "sharebody", s.subject,
                "sharetime", s.time, "shareurl", base + "/share/" + s.id + ".html", "contenturl", contentUrl(s),
                "recommend", s.recommend, "read", "" + s.read, "agree", "" + s.agree, "comment", "" + s.comment,
                "collect", "" + s.collect, "score", score(s), "userid", "" + s.author, "username", a == null ? "" : a.name,
                "sex", a == null ? "" : a.sex, "usericon", a == null ? "" : a.icon, "userlevel", a == null ? "person" : a.level,
                "imageurls", imageArray(s.images));
    }

    /** Newest first, filtered by author, author level, search key and the viewer's blacklist. */
    private JsonElement queryShares(JsonObject q, User viewer, User author, String level, String key, String sizeKey) {
        key = key.trim().toLowerCase(Locale.ROOT);
        List<Share> picked = new ArrayList<>(), recommended = new ArrayList<>();
        List<Share> all = new ArrayList<>(shares.values());
        Collections.reverse(all);
        for (Share s : all) {
            User a = users.get(s.author);
            if (author != null && s.author != author.id) continue;
            if (!level.isEmpty() && (a == null || !level.equals(a.level))) continue;
            if (!key.isEmpty() && !(s.title + "\n" + s.subject).toLowerCase(Locale.ROOT).contains(key)) continue;
            if (viewer != null && set(blacks, viewer.id).contains(s.author)) continue;
            (sizeKey.equals("size") && s.recommend.equals("yes") ? recommended : picked).add(s);
        }
        JsonArray out = new JsonArray();
        if (num(q, "page", 1) == 1) for (Share s : recommended) out.add(shareRow(s));
        for (Share s : page(picked, q, sizeKey)) out.add(shareRow(s));
        return out;
    }

    private JsonElement queryShareList(JsonObject q) {
        String author = str(q, "userid"), key = str(q, "searchkey").trim();
        if (!key.isEmpty() && num(q, "page", 1) == 1) {
            Integer n = searches.get(key);
            searches.put(key, n == null ? 1 : n + 1);
        }
        return queryShares(q, optional(str(q, "customerid")), author.trim().isEmpty() ? null : other(author),
                str(q, "userlevel").trim(), key, "size");
    }

    private JsonElement makeShare(JsonObject q) {
        User u = actor(q);
        Share s = new Share();
        s.title = str(q, "sharetitle").trim();
        setBody(s, q.get("sharesubject"));
        if (s.title.isEmpty() && s.subject.trim().isEmpty()) throw new Fail(INVALID_PARAMS, "missing sharetitle");
        JsonElement imgs = q.get("imageurls");
        if (imgs != null && imgs.isJsonArray()) for (JsonElement e : imgs.getAsJsonArray()) s.images.add(img(e));
        s.id = ++nextShare;
        s.author = u.id;
        s.time = now();
        shares.put(s.id, s);
        award(u, "share");
        return shareRow(s);
    }

    private JsonObject commentRow(Comment c) {
        User u = users.get(c.user);
        return obj("commentid", "" + c.id, "userid", "" + c.user, "username", u == null ? "" : u.name,
                "usericon", u == null ? "" : u.icon, "userlevel", u == null ? "person" : u.level, "commentbody", c.body,
                "commenttime", c.time, "shareid", "" + c.share);
    }

    private JsonElement makeComment(JsonObject q) {
        User u = actor(q);
        Share s = share(q);
        Comment c = new Comment();
        c.body = need(q, "commentbody");
        c.id = ++nextComment;
        c.share = s.id;
        c.user = u.id;
        c.time = now();
        comments.add(c);
        s.comment++;
        award(u, "comment");
        if (s.author != u.id) notify(s.author, u.name + " 评论了你的分享《" + s.title + "》：" + c.body, "comment", "" + s.id);
        return commentRow(c);
    }

    private JsonElement queryShareComments(JsonObject q) {
        Share s = share(q);
        List<Comment> l = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) if (comments.get(i).share == s.id) l.add(comments.get(i));
        JsonArray a = new JsonArray();
        for (Comment c : page(l, q, "size")) a.add(commentRow(c));
        return a;
    }

    private JsonElement queryMyComments(JsonObject q) {
        User u = actor(q);
        List<Comment> l = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.user == u.id && shares.containsKey(c.share)) l.add(c);
        }
        JsonArray a = new JsonArray();
        for (Comment c : page(l, q, "size")) {
            Share s = shares.get(c.share);
            JsonObject d = commentRow(c);
            d.addProperty("sharetitle", s.title);
            d.addProperty("sharesubject", s.subject);
            d.addProperty("contenturl", contentUrl(s));
            a.add(d);
        }
        return a;
    }

    private JsonElement doAgree(JsonObject q) {
        User u = actor(q);
        Share s = share(q);
        if (!agrees.add(u.id + ":" + s.id)) throw new Fail(FAILURE, "already agreed");
        s.agree++;
        award(u, "agree");
        if (s.author != u.id) notify(s.author, u.name + " 赞了你的分享《" + s.title + "》", "agree", "" + s.id);
        return obj("agree", "" + s.agree);
    }

    private JsonElement doScore(JsonObject q) {
        User u = actor(q);
        Share s = share(q);
        int v = num(need(q, "score"), "score");
        if (v < 0 || v > 5) throw new Fail(INVALID_PARAMS, "bad score " + v);
        if (s.scores.containsKey(u.id)) throw new Fail(FAILURE, "already scored");
        s.scores.put(u.id, v);
        return obj("score", score(s));
    }

    private JsonElement doCollect(JsonObject q) {
        User u = actor(q);
        String op = operate(q);
        List<Integer> ids = ids(q, "shareids", "shareid");
        for (int id : ids) if (!shares.containsKey(id)) throw new Fail(INVALID_PARAMS, "unknown share " + id);
        Set<Integer> mine = set(collects, u.id);
        JsonArray a = new JsonArray();
        for (int id : ids) {
            Share s = shares.get(id);
            if (op.equals("add") && mine.add(id)) {
                s.collect++;
                award(u, "collect");
            } else if (op.equals("remove") && mine.remove(id)) {
                s.collect--;
            }
            a.add(obj("shareid", "" + id, "collect", mine.contains(id) ? "yes" : "no"));
        }
        return a;
    }

    private JsonElement queryCollects(JsonObject q) {
        User u = actor(q);
        List<Share> l = new ArrayList<>();
        for (int id : reversed(set(collects, u.id))) if (shares.containsKey(id)) l.add(shares.get(id));
        JsonArray a = new JsonArray();
        for (Share s : page(l, q, "size")) a.add(shareRow(s));
        return a;
    }

    private JsonElement addReadCount(JsonObject q) {
        Share s = share(q);
        s.read++;
        return obj("read", "" + s.read);
    }

    private JsonElement addShareCount(JsonObject q) {
        Share s = share(q);
        String type = need(q, "type");
        User u = optional(str(q, "userid"));
        Integer n = s.events.get(type);
        s.events.put(type, n == null ? 1 : n + 1);
        if (PLATFORMS.contains(type)) {
            s.shareOuts++;
            if (u != null) {
                u.shareOuts++;
                award(u, "shareout");
            }
        }
        return obj("type", type, "count", "" + s.events.get(type));
    }

    private JsonElement queryUserShare(JsonObject q) {
        Share s = share(q);
        User v = optional(str(q, "userid"));
        User a = users.get(s.author);
        boolean agree = v != null && agrees.contains(v.id + ":" + s.id);
        boolean scored = v != null && s.scores.containsKey(v.id);
        boolean collect = v != null && set(collects, v.id).contains(s.id);
        String rel = a == null ? "1" : relation(v, a);
        String agreed = agree ? "yes" : "no", score = scored ? "yes" : "no", kept = collect ? "yes" : "no",
                concern = rel.equals("2") || rel.equals("3") ? "yes" : "no";
        return obj("agree", agreed, "score", score, "scoring", score, "collect", kept, "favorited", kept,
                "concern", concern, "attention", concern, "relation", rel);
    }

    // --- follows, blacklist

    private JsonElement doConcern(JsonObject q) {
        User u = actor(q);
        String op = operate(q);
        List<Integer> ids = ids(q, "concernids", "userid");
        for (int id : ids) if (id == u.id || !users.containsKey(id)) throw new Fail(INVALID_PARAMS, "bad concern id " + id);
        JsonArray a = new JsonArray();
        for (int id : ids) {
            if (op.equals("add")) {
                set(fans, id).add(u.id);
                if (set(following, u.id).add(id)) notify(id, u.name + " 关注了你", "concern", "" + u.id);
            } else {
                set(following, u.id).remove(id);
                set(fans, id).remove(u.id);
            }
            a.add(obj("userid", "" + id, "relation", relation(u, users.get(id))));
        }
        return a;
    }

    private JsonElement queryPeople(JsonObject q, Map<Integer, Set<Integer>> graph) {
        User u = subject(q);
        User viewer = optional(str(q, "customerid"));
        List<Integer> l = reversed(set(graph, u.id));
        JsonArray a = new JsonArray();
        for (int id : page(l, q, "size")) a.add(userRow(users.get(id), viewer));
        return a;
    }

    private JsonElement doBlack(JsonObject q) {
        User u = actor(q);
        String op = operate(q);
        List<Integer> ids = ids(q, "blackedids", "userid");
        for (int id : ids) if (id == u.id || !users.containsKey(id)) throw new Fail(INVALID_PARAMS, "bad blacked id " + id);
        Set<Integer> mine = set(blacks, u.id);
        for (int id : ids) {
            if (op.equals("add")) mine.add(id);
            else mine.remove(id);
        }
        return obj("count", "" + mine.size());
    }

    private JsonElement queryBlackList(JsonObject q) {
        User u = actor(q);
        JsonArray a = new JsonArray();
        for (int id : page(reversed(set(blacks, u.id)), q, "size")) {
            User b = users.get(id);
            a.add(obj("userid", b.id, "username", b.name, "integral", "" + b.integral, "sex", b.sex, "usericon", b.icon));
        }
        return a;
    }

    // --- hot keys, pictures, point records

    private JsonElement queryHotKey() {
        List<Map.Entry<String, Integer>> l = new ArrayList<>(searches.entrySet());
        Collections.sort(l, (x, y) -> x.getValue().equals(y.getValue()) ? x.getKey().compareTo(y.getKey()) : y.getValue() - x.getValue());
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : page(l, 1, 10)) a.add(new JsonPrimitive(e.getKey()));
        return a;
    }

    private JsonElement queryPictures(JsonObject q) {
        User owner = str(q, "resid").trim().isEmpty() ? null : other(str(q, "resid"));
        List<Img> l = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Share> all = new ArrayList<>(shares.values());
        Collections.reverse(all);
        for (Share s : all) {
            if (owner != null && s.author != owner.id) continue;
            for (Img i : s.images) if (seen.add(i.url)) l.add(i);
        }
        return imageArray(page(l, q, "size"));
    }

    private JsonElement querySources(JsonObject q) {
        User u = actor(q);
        List<Record> l = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) if (records.get(i).user == u.id) l.add(records.get(i));
        JsonArray a = new JsonArray();
        for (Record r : page(l, q, "size")) {
            a.add(obj("integralid", r.id, "source", r.source, "remark", r.remark, "integral", r.integral,
                    "status", r.status, "createTime", r.time));
        }
        return a;
    }

    private JsonElement removeRecords(JsonObject q) {
        User u = actor(q);
        Set<Integer> ids = new HashSet<>(ids(q, "integralids", "integralid"));
        int mine = 0;
        for (Record r : records) if (r.user == u.id && ids.contains(r.id)) mine++;
        if (mine != ids.size()) throw new Fail(INVALID_PARAMS, "unknown integralid");
        for (Iterator<Record> it = records.iterator(); it.hasNext(); ) if (ids.contains(it.next().id)) it.remove();
        return null;
    }

    // --- rankings

    private int userCount(User u, String type) {
        switch (type) {
            case "integral": return u.integral;
            case "concern": return set(fans, u.id).size();
            case "share": return u.shareOuts;
            case "write": return sharesBy(u.id);
            case "exchange": return 0;
            default: throw new Fail(INVALID_PARAMS, "bad type " + type);
        }
    }

    private JsonElement queryUserRanking(JsonObject q) {
        final String type = need(q, "type");
        String viewerId = str(q, "userid").trim();
        User viewer = optional(viewerId);
        final Map<Integer, Integer> count = new HashMap<>();
        List<User> ranked = new ArrayList<>();
        for (User u : users.values()) {
            count.put(u.id, userCount(u, type));
            if (type.equals("integral") || count.get(u.id) > 0) ranked.add(u);
        }
        Collections.sort(ranked, (x, y) -> count.get(x.id).equals(count.get(y.id)) ? x.id - y.id : count.get(y.id) - count.get(x.id));
        if (!type.equals("integral") && ranked.size() > 100) ranked = ranked.subList(0, 100);
        int mine = viewer == null ? -1 : ranked.indexOf(viewer);
        int page = num(q, "page", 1), size = Math.max(1, Math.min(num(q, "size", 10), 100));
        JsonArray a = new JsonArray();
        if (type.equals("integral") && page == 0) {
            page = mine < 0 ? 1 : mine / size + 1;
            if (!viewerId.isEmpty()) {
                a.add(obj("page", "" + page, "myRankId", mine < 0 ? "" : "" + (mine + 1), "myListId", "" + (mine < 0 ? 0 : mine % size)));
            }
        } else if (!type.equals("integral") && page == 1 && !viewerId.isEmpty()) {
            a.add(obj("myrank", mine < 0 ? "" : "" + (mine + 1)));
        }
        int rank = (page - 1) * size;
        for (User u : page(ranked, page, size)) {
            a.add(obj("rank", "" + (++rank), "userid", "" + u.id, "username", u.name, "usericon", u.icon,
                    "count", "" + count.get(u.id), "integral", "" + u.integral, "userlevel", u.level, "sex", u.sex,
                    "relation", relation(viewer, u)));
        }
        return a;
    }

    private static int shareCount(Share s, String type) {
        switch (type) {
            case "collect": return s.collect;
            case "agree": return s.agree;
            case "read": return s.read;
            default: throw new Fail(INVALID_PARAMS, "bad type " + type);
        }
    }

    private JsonElement queryShareRanking(JsonObject q) {
        final String type = need(q, "type");
        List<Share> ranked = new ArrayList<>();
        for (Share s : shares.values()) if (shareCount(s, type) > 0) ranked.add(s);
        Collections.sort(ranked, (x, y) -> shareCount(x, type) == shareCount(y, type) ? x.id - y.id : shareCount(y, type) - shareCount(x, type));
        if (ranked.size() > 100) ranked = ranked.subList(0, 100);
        JsonArray a = new JsonArray();
        for (Share s : page(ranked, q, "size")) {
            JsonObject d = shareRow(s);
            User u = users.get(s.author);
            d.addProperty("value", "" + shareCount(s, type));
            d.addProperty("integral", "" + (u == null ? 0 : u.integral));
            a.add(d);
        }
        return a;
    }

    // --- start file, version, uploads, pages

    /** Users and shares of a start file, under the reply field names (see BackendServer). */
    synchronized void load(JsonObject seed) {
        if (seed.has("users")) for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = profile(newUser(num(o, "userid", 0)), o);
            if (o.has("userlevel")) u.level = str(o, "userlevel");
            u.phone = str(o, "phone");
            u.lastdate = str(o, "lastdate");
            u.integral = num(o, "integral", 0);
            if (o.has("logins")) for (JsonElement l : o.getAsJsonArray("logins")) {
                addLogin(need(l.getAsJsonObject(), "type"), need(l.getAsJsonObject(), "account"), u.id);
            }
        }
        if (seed.has("shares")) for (JsonElement e : seed.getAsJsonArray("shares")) {
            JsonObject o = e.getAsJsonObject();
            Share s = new Share();
            s.id = num(o, "shareid", nextShare + 1);
            nextShare = Math.max(nextShare, s.id);
            s.author = other(need(o, "userid")).id;
            s.title = str(o, "sharetitle");
            setBody(s, o.get("sharesubject"));
            if (o.has("imageurls")) for (JsonElement i : o.getAsJsonArray("imageurls")) s.images.add(img(i));
            s.time = o.has("sharetime") ? str(o, "sharetime") : now();
            if (o.has("recommend")) s.recommend = str(o, "recommend");
            s.read = num(o, "read", 0);
            shares.put(s.id, s);
        }
    }

    /** The version the server offers; with an APK it is served and announced to everyone. */
    synchronized void setVersion(int code, String name, String text, byte[] apk) {
        vercode = code;
        version = name;
        description = text;
        if (apk != null) {
            Stored st = new Stored();
            st.data = apk;
            st.type = "application/vnd.android.package-archive";
            files.put(apkUrl().substring(base.length()), st);
            notify(0, "发现新版本 " + name + (text.isEmpty() ? "" : "：" + text), "version", apkUrl());
        }
    }

    /** Stores an uploaded file and answers its item {url, width, height}. */
    JsonObject store(String filename, String type, byte[] data) {
        Stored st = new Stored();
        st.data = data;
        st.type = type == null || type.isEmpty() ? "application/octet-stream" : type;
        try {
            java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (im != null) {
                st.width = im.getWidth();
                st.height = im.getHeight();
            }
        } catch (java.io.IOException | RuntimeException e) {
            // not an image ImageIO reads: sizes stay 0
        }
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^.a-z0-9]", "");
        String path;
        synchronized (this) {
            path = "/files/" + (++nextFile) + ext;
            files.put(path, st);
        }
        return obj("url", base + path, "width", "" + st.width, "height", "" + st.height);
    }

    synchronized Stored file(String path) {
        return files.get(path);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The share's page (contenturl and shareurl): title, author, time, its blocks, then its images. */
    synchronized String page(int id) {
        Share s = shares.get(id);
        if (s == null) return null;
        User a = users.get(s.author);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(s.title) + "</title></head><body>");
        h.append("<h2>").append(esc(s.title)).append("</h2><p>").append(esc(a == null ? "" : a.name))
                .append(" ").append(esc(s.time)).append("</p>");
        Set<String> shown = new HashSet<>();
        for (JsonElement b : s.blocks) {
            JsonObject o = b.getAsJsonObject();
            String c = str(o, "content");
            if (str(o, "type").equals("img")) {
                shown.add(c);
                h.append("<p><img style=\"max-width:100%\" src=\"").append(esc(c)).append("\"></p>");
            } else {
                h.append("<p>").append(esc(c).replace("\n", "<br>")).append("</p>");
            }
        }
        for (Img i : s.images) {
            if (shown.add(i.url)) h.append("<p><img style=\"max-width:100%\" src=\"").append(esc(i.url)).append("\"></p>");
        }
        return h.append("</body></html>").toString();
    }
}
