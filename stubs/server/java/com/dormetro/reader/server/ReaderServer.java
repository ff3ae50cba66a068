/*
 * Replacement of the app's API server (Url.HOSTNAME), for tests only: JDK HttpServer + gson, state in memory per user.
 * Start from a test: ReaderServer server = ReaderServer.startProxy(); ... server.stop();
 * Start alone: java -cp <test classpath>:stubs/server/resources com.dormetro.reader.server.ReaderServer [port]
 */
package com.dormetro.reader.server;

import com.dormetro.reader.network.Url;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ReaderServer implements HttpHandler {

    /** JSON keys of the app's beans that are not plain "r". */
    static final String SUB_TAGS = "subTags", AUTHOR_LIST = "authorList", LASTID = "lastid";
    private static final String HOST = Url.HOSTNAME;
    private static final List<String> PUBLIC = Arrays.asList("market", "nt", "deviceid", "mac", "output", "appname",
            "ver", "os", "device", "client");

    static class UTag {
        int tagid, push = 1, offline = 1;
        String name, type;
        final LinkedHashMap<Integer, Long> authors = new LinkedHashMap<Integer, Long>(); // aid -> subscribe time
        final LinkedHashMap<String, Long> favs = new LinkedHashMap<String, Long>(); // fid -> favourite time
    }

    static class User {
        String uid, nickname, header, description = "", token, timezone;
        int gender, age, modify, shares;
        final List<String> sns = new ArrayList<String>();
        final List<UTag> tags = new ArrayList<UTag>();
        final Map<String, String> setting = new LinkedHashMap<String, String>();
        final Map<String, long[]> reads = new LinkedHashMap<String, long[]>(); // fid -> {tagid, time}
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final byte[] png;
    private final Map<Integer, JsonObject> cats = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, Set<Integer>> authorCats = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, JsonObject> authors = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, JsonObject> feeds = new LinkedHashMap<String, JsonObject>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, User> accounts = new HashMap<String, User>();
    private final Map<String, String> passwords = new HashMap<String, String>(); // account name -> password
    private final List<User> users = new ArrayList<User>();
    private final Map<String, Integer> shareCounts = new HashMap<String, Integer>();
    private int nextId = 1000;
    private long lastTime;
    private HttpServer server;
    /** For tests: requests to this path fail with HTTP 404, as when the server is unreachable. */
    public volatile String failing;

    public ReaderServer() {
        try {
            seed = gson.fromJson(new InputStreamReader(res("/seed.json"), "UTF-8"), JsonObject.class);
            png = readAll(res("/placeholder.png"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int[] index = {0};
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            addCategory(c.getAsJsonObject(), 0, index);
        }
        List<JsonObject> list = sorted(seed.getAsJsonArray("authors"), "ctime");
        for (JsonObject a : list) {
            int aid = a.get("aid").getAsInt();
            Set<Integer> in = new HashSet<Integer>();
            JsonArray cate = new JsonArray();
            for (JsonElement t : a.remove("tags").getAsJsonArray()) {
                in.add(t.getAsInt());
                cate.add(cats.get(t.getAsInt()).get("name"));
            }
            authorCats.put(aid, in);
            a.add("cate", cate);
            a.addProperty("logo", HOST + "static/logo/" + aid + ".png");
            a.addProperty("bg_pic", HOST + "static/bg/" + aid + ".png");
            a.addProperty("tag_pic", HOST + "static/tag/a" + aid + ".png");
            a.addProperty("share_url", HOST + "share/author/" + aid);
            authors.put(aid, a);
        }
        for (JsonObject c : cats.values()) {
            List<String> names = new ArrayList<String>();
            for (int aid : authorsIn(c.get("tagid").getAsInt())) {
                names.add(authors.get(aid).get("name").getAsString());
            }
            c.addProperty("authors", join(names));
        }
        for (JsonObject f : sorted(seed.getAsJsonArray("articles"), "ptime")) {
            String fid = f.get("fid").getAsString();
            JsonObject a = authors.get(f.remove("aid").getAsInt());
            f.addProperty("fid", fid);
            f.addProperty("uid", a.get("aid").getAsString());
            f.add("an", a.get("name"));
            f.add("icon", a.get("logo"));
            f.addProperty("link", HOST + "article/" + fid);
            f.addProperty("share_url", HOST + "share/feed/" + fid);
            f.addProperty("word_count", f.get("body").getAsString().replaceAll("<[^>]*>", "").length());
            JsonArray img = new JsonArray();
            for (JsonElement i : f.getAsJsonArray("img")) {
                img.add(HOST + i.getAsString());
            }
            f.add("img", img);
            if (f.has("video")) {
                for (JsonElement v : f.getAsJsonArray("video")) {
                    JsonObject o = v.getAsJsonObject();
                    o.addProperty("video", HOST + o.get("video").getAsString());
                    o.addProperty("thumbnail", HOST + o.get("thumbnail").getAsString());
                }
            }
            feeds.put(fid, f);
        }
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it, as the app's requests expect. */
    public static ReaderServer startProxy() throws IOException {
        ReaderServer s = new ReaderServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 lets the system pick a free port. The proxy settings apply to the whole JVM, and
        // stop() leaves them in place, so later plain-HTTP requests from the JVM still go to this
        // address.
        System.setProperty("http.proxyPort", String.valueOf(s.start(0)));
        return s;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For tests: the time zone the user's session last reported (user/timezone), null when none. */
    public synchronized String timezoneOf(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u.timezone;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the port is 0, so a free port is taken and printed.
        int port = new ReaderServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ReaderServer on 127.0.0.1:" + port + " (use it as the HTTP proxy for " + HOST + ")");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("^v\\d+(\\.\\d+)*/", "");
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        // Every png, jpg or gif under static/ gets the same bundled placeholder bytes, sent as
        // image/png whatever the extension. These are answered before routing, so the failing
        // switch never touches them.
        if (path.startsWith("static/") && path.matches(".*\\.(png|jpg|gif)")) {
            out = png;
            type = "image/png";
        } else {
            Map<String, String> p = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
            }
            p.keySet().removeAll(PUBLIC);
            JsonObject reply;
            synchronized (this) {
                String sid = cookie(ex);
                User u = sessions.get(sid);
                try {
                    reply = route(path, ex.getRequestMethod(), p, u, sid);
                } catch (RuntimeException e) {
                    reply = reply(2, "参数错误: " + e, null);
                }
            }
            if (reply.has("_sid")) {
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + reply.remove("_sid").getAsString() + "; Path=/");
            }
            // Only code 404, from the test switch or an unknown path, becomes an HTTP 404; every
            // other error goes out as HTTP 200 with a non-zero c.
            status = reply.get("c").getAsInt() == 404 ? 404 : 200;
            out = gson.toJson(reply).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject route(String path, String method, Map<String, String> p, User u, String sid) {
        // failing is compared with the path after its leading slashes and any version prefix such
        // as v2/ or v1.3/ are cut, so it is set without them. It is checked before every other
        // route, so it also blocks user/init and user/signin.
        if (path.equals(failing)) {
            return reply(404, "test switch: " + path, null);
        } else if (path.equals("setting")) {
            return reply(0, "ok", seed.get("setting"));
        } else if (path.equals("taglist")) {
            return reply(0, "ok", seed.get("categories"));
        } else if (path.equals("user/init")) {
            if (u == null && sid != null && !"1".equals(p.get("renew"))) {
                return reply(1, "登录已过期，请重新登录", null);
            }
            if (u == null || "1".equals(p.get("renew"))) {
                return login(newUser(), reply(0, "ok", null));
            }
            return reply(0, "ok", userJson(u));
        } else if (path.equals("user/signin")) {
            String key = p.get("platform") + ":" + p.get("openid");
            if (empty(p.get("platform")) || empty(p.get("openid"))) {
                return reply(2, "缺少平台账号", null);
            }
            User s = accounts.get(key);
            if ("username".equals(p.get("platform"))
                    && (s == null || !String.valueOf(p.get("token")).equals(passwords.get(p.get("openid"))))) {
                return reply(1, "用户名或密码错误", null); // an account name signs in with its password, as token
            }
            if (s == null) {
                s = newUser();
                profile(s, p);
                s.sns.add(p.get("platform"));
                accounts.put(key, s);
            }
            return login(s, reply(0, "ok", null));
        } else if (path.equals("author/detail")) {
            return authors.containsKey(aid(p)) ? reply(0, "ok", author(aid(p), null)) : reply(1, "作者不存在", null);
        } else if (path.equals("author/json")) {
            return page(feedsOf(Collections.singleton(aid(p)), null, u), "fid", p, 20);
        } else if (path.equals("search")) {
            String q = p.get("q") == null ? "" : p.get("q").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject a : authors.values()) {
                String text = (a.get("name").getAsString() + " " + a.get("description").getAsString()).toLowerCase();
                if (q.length() > 0 && text.contains(q)) {
                    found.add(author(a.get("aid").getAsInt(), null));
                }
            }
            return page(found, "aid", p, 20);
        } else if (path.equals("feed")) {
            JsonObject f = feeds.get(p.get("fid"));
            return f == null ? reply(1, "文章不存在", null) : reply(0, "ok", list(feed(f, u)));
        } else if (path.equals("tag/author_list")) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (int aid : authorsIn(num(p.get("tagid")))) {
                list.add(author(aid, authors.get(aid).get("ctime").getAsLong()));
            }
            return page(list, "aid", p, 20);
        } else if (path.equals("stats")) {
            String fid = p.get("fid") == null ? "" : p.get("fid");
            if ("share".equals(p.get("type"))) {
                shareCounts.put(fid, count(fid) + 1);
                if (u != null) {
                    u.shares++;
                }
            } else if ("read".equals(p.get("type")) && u != null && feeds.containsKey(fid)) {
                u.reads.put(fid, new long[] {empty(p.get("tagid")) ? 0 : num(p.get("tagid")), now()});
            }
            return reply(0, "ok", null);
        } else if (u == null && path.equals("user/binding") && "username".equals(p.get("platform"))
                && !empty(p.get("username")) && !empty(p.get("password")) && !accounts.containsKey("username:" + p.get("username"))) {
            // Sign-up from the sign-in screen, which has dropped its session: the name makes a new account.
            User s = newUser();
            return login(s, routeUser(path, method, p, s));
        } else if (u == null) {
            return path.matches("user.*|recommend/subscribe|tag/json|offline") ? reply(1, "请先登录", null)
                    : reply(404, "no such api: " + path, null);
        }
        return routeUser(path, method, p, u);
    }

    /** The endpoints that act on the session's user. */
    private JsonObject routeUser(String path, String method, Map<String, String> p, User u) {
        if (path.equals("user/binding")) {
            boolean byName = "username".equals(p.get("platform"));
            String id = byName ? p.get("username") : p.get("openid");
            if (empty(p.get("platform")) || empty(id) || byName && empty(p.get("password"))) {
                return reply(2, "缺少账号", null);
            }
            User owner = accounts.get(p.get("platform") + ":" + id);
            if (owner != null && owner != u) {
                return reply(1, "已经绑定过别的账号", null);
            }
            accounts.put(p.get("platform") + ":" + id, u);
            if (byName) {
                passwords.put(id, p.get("password"));
            }
            if (!u.sns.contains(p.get("platform"))) {
                u.sns.add(p.get("platform"));
            }
            if (!byName && u.modify == 0) {
                profile(u, p);
                u.modify = 1;
            }
            return reply(0, "ok", userJson(u));
        } else if (path.equals("user/modify")) {
            if (p.containsKey("name")) {
                u.nickname = p.get("name");
            }
            if (p.containsKey("description")) {
                u.description = p.get("description");
            }
            u.modify = 1;
            return reply(0, "ok", userJson(u));
        } else if (path.equals("user/setting")) {
            if ("POST".equals(method)) {
                u.setting.putAll(p);
            }
            return reply(0, "ok", gson.toJsonTree(u.setting));
        } else if (path.equals("user/token")) {
            u.token = p.get("token");
            return reply(0, "ok", null);
        } else if (path.equals("user/timezone")) {
            u.timezone = p.get("ts");
            return reply(0, "ok", null);
        } else if (path.equals("user/outcome")) {
            return reply(0, "ok", list(outcome(u)));
        } else if (path.equals("user/tags")) {
            return reply(0, "ok", tagsJson(u, null));
        } else if (path.equals("user/createtag")) {
            String type = "fav".equals(p.get("type")) ? "fav" : "tag";
            JsonArray made = new JsonArray();
            for (String name : split(p.get("name"))) {
                UTag t = tagNamed(u, name, type);
                made.add(tagJson(u, t));
            }
            return made.size() == 0 ? reply(2, "标签名不能为空", null) : reply(0, "ok", made);
        } else if (path.equals("user/deletetag")) {
            return u.tags.remove(tag(u, p.get("tagid"), null)) ? reply(0, "ok", null) : reply(1, "标签不存在", null);
        } else if (path.equals("user/tag/update")) {
            UTag t = tag(u, p.get("tagid"), null);
            if (t == null) {
                return reply(1, "标签不存在", null);
            }
            t.name = empty(p.get("name")) ? t.name : p.get("name");
            t.offline = empty(p.get("offline")) ? t.offline : num(p.get("offline"));
            t.push = empty(p.get("push")) ? t.push : num(p.get("push"));
            return reply(0, "ok", tagJson(u, t));
        } else if (path.equals("user/tag/savesort")) {
            List<UTag> order = new ArrayList<UTag>();
            for (String id : split(p.get("tagid"))) {
                UTag t = tag(u, id, null);
                if (t != null && !order.contains(t)) {
                    order.add(t);
                }
            }
            u.tags.removeAll(order);
            u.tags.addAll(0, order);
            return reply(0, "ok", null);
        } else if (path.equals("recommend/subscribe")) {
            boolean any = false;
            for (String id : split(p.get("tagid"))) {
                JsonObject c = cats.get(num(id));
                if (c != null) {
                    any = true;
                    UTag t = tagNamed(u, c.get("name").getAsString(), "tag");
                    for (int aid : authorsIn(num(id))) {
                        if (!t.authors.containsKey(aid)) {
                            t.authors.put(aid, now());
                        }
                    }
                }
            }
            return any ? reply(0, "ok", tagsJson(u, "tag")) : reply(1, "请至少选一个分类", null);
        } else if (path.equals("user/subscribe/update")) {
            int aid = num(p.get("aid"));
            List<UTag> chosen = tags(u, p.get("tagid"), "tag");
            if (!authors.containsKey(aid) || chosen == null) {
                return reply(1, "作者或标签不存在", null);
            }
            for (UTag t : u.tags) {
                if (!chosen.contains(t)) {
                    t.authors.remove(aid);
                } else if (!t.authors.containsKey(aid)) {
                    t.authors.put(aid, now());
                }
            }
            return reply(0, "ok", null);
        } else if (path.equals("user/favorite/update")) {
            String fid = p.get("fid");
            List<UTag> chosen = tags(u, p.get("tagid"), "fav");
            if (!feeds.containsKey(fid) || chosen == null) {
                return reply(1, "文章或标签不存在", null);
            }
            for (UTag t : u.tags) {
                if (!chosen.contains(t)) {
                    t.favs.remove(fid);
                } else if (!t.favs.containsKey(fid)) {
                    t.favs.put(fid, now());
                }
            }
            return reply(0, "ok", null);
        } else if (path.equals("user/all_subscribe")) {
            JsonArray r = new JsonArray();
            for (UTag t : u.tags) {
                if (!t.authors.isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("tagid", t.tagid);
                    o.add(AUTHOR_LIST, gson.toJsonTree(subscribed(t)));
                    r.add(o);
                }
            }
            return reply(0, "ok", r);
        } else if (path.equals("user/tag/author_list")) {
            UTag t = tag(u, p.get("tagid"), "tag");
            return t == null ? reply(1, "标签不存在", null) : page(subscribed(t), "aid", p, 20);
        } else if (path.equals("user/all_favorite")) {
            JsonArray r = new JsonArray();
            for (UTag t : u.tags) {
                if (!t.favs.isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("tagid", String.valueOf(t.tagid));
                    o.add("fid", gson.toJsonTree(t.favs.keySet()));
                    r.add(o);
                }
            }
            return reply(0, "ok", r);
        } else if (path.equals("user/favorite/list")) {
            UTag t = tag(u, p.get("tagid"), "fav");
            if (t == null) {
                return reply(1, "标签不存在", null);
            }
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (String fid : t.favs.keySet()) {
                list.add(0, feed(feeds.get(fid), u));
            }
            return page(list, "fid", p, 20);
        } else if (path.equals("user_favorite/json")) {
            Set<String> fav = new HashSet<String>();
            for (UTag t : u.tags) {
                fav.addAll(t.favs.keySet());
            }
            return page(feedsOf(Collections.singleton(aid(p)), fav, u), "fid", p, 20);
        } else if (path.equals("tag/json") || path.equals("offline")) {
            UTag t = tag(u, p.get("tagid"), null);
            Set<Integer> in = t != null ? t.authors.keySet() : authorsIn(num(p.get("tagid")));
            return page(feedsOf(in, null, u), "fid", p, path.equals("offline") ? 100 : 20);
        }
        return reply(404, "no such api: " + path, null);
    }

    // ---- users, tags and their JSON

    private User newUser() {
        User u = new User();
        u.uid = String.valueOf(nextId++);
        String[] defaults = {"offlineautoswitch", "0", "dayandnight", "0", "offlinewifiswitch", "1", "fontsize", "1",
                "push_switch", "1", "offlinetime", "[]"};
        for (int i = 0; i < defaults.length; i += 2) {
            u.setting.put(defaults[i], defaults[i + 1]);
        }
        users.add(u);
        return u;
    }

    private JsonObject login(User u, JsonObject reply) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, u);
        reply.add("r", userJson(u));
        reply.addProperty("_sid", sid);
        return reply;
    }

    private void profile(User u, Map<String, String> p) {
        u.nickname = p.get("name");
        u.header = p.get("header");
        u.gender = empty(p.get("gender")) ? 0 : num(p.get("gender"));
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("header", u.header);
        o.addProperty("gender", u.gender);
        o.addProperty("description", u.description);
        o.addProperty("age", u.age);
        o.addProperty("modify", u.modify);
        o.addProperty("share_url", HOST + "share/user/" + u.uid);
        o.add("sns", gson.toJsonTree(u.sns));
        return o;
    }

    /** The user's tag of that name and type, made when missing. */
    private UTag tagNamed(User u, String name, String type) {
        for (UTag t : u.tags) {
            if (t.name.equals(name) && t.type.equals(type)) {
                return t;
            }
        }
        UTag t = new UTag();
        t.tagid = nextId++;
        t.name = name;
        t.type = type;
        u.tags.add(t);
        return t;
    }

    private UTag tag(User u, String id, String type) {
        for (UTag t : u.tags) {
            if (String.valueOf(t.tagid).equals(id) && (type == null || type.equals(t.type))) {
                return t;
            }
        }
        return null;
    }

    /** The user's tags of the type named in a comma list, or null when one is not the user's. */
    private List<UTag> tags(User u, String ids, String type) {
        List<UTag> list = new ArrayList<UTag>();
        for (String id : split(ids)) {
            UTag t = tag(u, id, type);
            if (t == null) {
                return null;
            }
            list.add(t);
        }
        return list;
    }

    private JsonArray tagsJson(User u, String type) {
        JsonArray r = new JsonArray();
        for (String ty : type == null ? new String[] {"tag", "fav"} : new String[] {type}) {
            for (UTag t : u.tags) {
                if (t.type.equals(ty)) {
                    r.add(tagJson(u, t));
                }
            }
        }
        return r;
    }

    private JsonObject tagJson(User u, UTag t) {
        int index = 0;
        for (UTag o : u.tags.subList(0, u.tags.indexOf(t))) {
            index += o.type.equals(t.type) ? 1 : 0;
        }
        List<String> names = new ArrayList<String>();
        for (int aid : t.authors.keySet()) {
            names.add(authors.get(aid).get("name").getAsString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("tagid", t.tagid);
        o.addProperty("name", t.name);
        o.addProperty("ptagid", 0);
        o.addProperty("type", t.type);
        o.addProperty("icon", "");
        o.addProperty("authors", join(names));
        o.addProperty("push", t.push);
        o.addProperty("offline", t.offline);
        o.addProperty("sorted_index", index);
        return o;
    }

    private JsonObject outcome(User u) {
        int subs = 0, today = 0, beaten = 0;
        for (int aid : authors.keySet()) {
            subs += subscribers(aid).contains(u) ? 1 : 0;
        }
        Set<String> fav = new HashSet<String>();
        for (UTag t : u.tags) {
            fav.addAll(t.favs.keySet());
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        Map<Long, Integer> perTag = new LinkedHashMap<Long, Integer>();
        for (long[] r : u.reads.values()) {
            today += r[1] >= day.getTimeInMillis() ? 1 : 0;
            perTag.put(r[0], perTag.containsKey(r[0]) ? perTag.get(r[0]) + 1 : 1);
        }
        for (User o : users) {
            beaten += o.reads.size() < u.reads.size() ? 1 : 0;
        }
        JsonArray ratio = new JsonArray();
        List<Map.Entry<Long, Integer>> largestFirst = new ArrayList<Map.Entry<Long, Integer>>(perTag.entrySet());
        Collections.sort(largestFirst, new Comparator<Map.Entry<Long, Integer>>() {
            public int compare(Map.Entry<Long, Integer> a, Map.Entry<Long, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        for (Map.Entry<Long, Integer> e : largestFirst) {
            UTag t = tag(u, String.valueOf(e.getKey()), null);
            JsonObject c = cats.get(e.getKey().intValue());
            JsonObject o = new JsonObject();
            o.addProperty("tagid", e.getKey());
            o.addProperty("tagname", t != null ? t.name : c != null ? c.get("name").getAsString() : "其他");
            o.addProperty("tagvalue", Math.round(1000.0 * e.getValue() / u.reads.size()) / 1000.0);
            ratio.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("read", u.reads.size());
        o.addProperty("fav", fav.size());
        o.addProperty("share", u.shares);
        o.addProperty("subs", subs);
        o.addProperty("todayread", today);
        o.addProperty("ranked", (users.size() > 1 ? beaten * 100 / (users.size() - 1) : 100) + "%");
        o.add("ratio", ratio);
        return o;
    }

    // ---- authors and articles

    private void addCategory(JsonObject c, int parent, int[] index) {
        c.addProperty("ptagid", parent);
        c.addProperty("type", "sys");
        c.addProperty("icon", HOST + "static/tag/" + c.get("tagid").getAsInt() + ".png");
        c.addProperty("push", 0);
        c.addProperty("offline", 0);
        c.addProperty("sorted_index", index[0]++);
        cats.put(c.get("tagid").getAsInt(), c);
        JsonArray sub = c.has("sub") ? c.remove("sub").getAsJsonArray() : new JsonArray();
        for (JsonElement s : sub) {
            addCategory(s.getAsJsonObject(), c.get("tagid").getAsInt(), index);
        }
        c.add(SUB_TAGS, sub);
    }

    /** Authors in a category or its sub-categories, newest first. */
    private Set<Integer> authorsIn(int tagid) {
        Set<Integer> ids = new HashSet<Integer>();
        ids.add(tagid);
        for (JsonObject c : cats.values()) {
            if (c.get("ptagid").getAsInt() == tagid) {
                ids.add(c.get("tagid").getAsInt());
            }
        }
        Set<Integer> in = new LinkedHashSet<Integer>();
        for (int aid : authors.keySet()) {
            if (!Collections.disjoint(authorCats.get(aid), ids)) {
                in.add(aid);
            }
        }
        return in;
    }

    private Set<User> subscribers(int aid) {
        Set<User> s = new HashSet<User>();
        for (User u : users) {
            for (UTag t : u.tags) {
                if (t.authors.containsKey(aid)) {
                    s.add(u);
                }
            }
        }
        return s;
    }

    private JsonObject author(int aid, Long ctime) {
        JsonObject a = authors.get(aid).deepCopy();
        a.addProperty("subscribe_count", subscribers(aid).size());
        a.remove("ctime");
        if (ctime != null) {
            a.addProperty("ctime", ctime);
        }
        return a;
    }

    /** A tag's authors, the latest subscribed first, with their subscribe time. */
    private List<JsonObject> subscribed(UTag t) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map.Entry<Integer, Long> e : t.authors.entrySet()) {
            list.add(0, author(e.getKey(), e.getValue()));
        }
        return list;
    }

    /** Articles of the given authors (and among the given fids when not null), newest first. */
    private List<JsonObject> feedsOf(Set<Integer> aids, Set<String> fids, User u) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject f : feeds.values()) {
            if (aids.contains(f.get("uid").getAsInt()) && (fids == null || fids.contains(f.get("fid").getAsString()))) {
                list.add(feed(f, u));
            }
        }
        return list;
    }

    private JsonObject feed(JsonObject f, User u) {
        String fid = f.get("fid").getAsString();
        int favs = 0;
        for (User o : users) {
            for (UTag t : o.tags) {
                if (t.favs.containsKey(fid)) {
                    favs++;
                    break;
                }
            }
        }
        JsonObject o = f.deepCopy();
        o.addProperty("readed", u != null && u.reads.containsKey(fid) ? 1 : 0);
        o.addProperty("share_count", count(fid));
        o.addProperty("favorite_count", favs);
        return o;
    }

    // ---- generic helpers

    /** The page of count items after the one whose id is lastid, with the new lastid beside "r". */
    private JsonObject page(List<JsonObject> all, String idKey, Map<String, String> p, int count) {
        String last = p.get("lastid");
        int from = 0;
        if (!empty(last)) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).get(idKey).getAsString().equals(last)) {
                    from = i + 1;
                    break;
                }
            }
        }
        int n = empty(p.get("count")) ? count : num(p.get("count"));
        List<JsonObject> sub = all.subList(from, Math.min(from + n, all.size()));
        JsonObject r = reply(0, "ok", gson.toJsonTree(sub));
        r.addProperty(LASTID, sub.isEmpty() ? (empty(last) ? "" : last) : sub.get(sub.size() - 1).get(idKey).getAsString());
        return r;
    }

    private JsonObject reply(int c, String m, JsonElement r) {
        JsonObject o = new JsonObject();
        o.addProperty("c", c);
        o.addProperty("m", m);
        if (r != null) {
            o.add("r", r);
        }
        return o;
    }

    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private int count(String fid) {
        return shareCounts.containsKey(fid) ? shareCounts.get(fid) : 0;
    }

    private static JsonArray list(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static List<JsonObject> sorted(JsonArray array, final String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get(key).getAsString().compareTo(a.get(key).getAsString());
            }
        });
        return list;
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<String>();
        for (String s : (csv == null ? "" : csv).split(",")) {
            if (s.trim().length() > 0) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            sb.append(sb.length() > 0 ? "," : "").append(s);
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0 || s.equals("null");
    }

    /** The author id, sent as aid and as uid. */
    private static int aid(Map<String, String> p) {
        return num(p.containsKey("aid") ? p.get("aid") : p.get("uid"));
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                try {
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (String h : headers == null ? Collections.<String>emptyList() : headers) {
            for (String c : h.split(";")) {
                if (c.trim().startsWith("sid=")) {
                    return c.trim().substring(4);
                }
            }
        }
        return null;
    }

    private static InputStream res(String name) {
        return ReaderServer.class.getResourceAsStream(name);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
