/*
 * Stand-in for the feed provider's HTTP back end that the app reaches at https://*.feedhost.example
 * (the host code routes those hosts here): global settings, client list, secure-feed login, user
 * update/delete, content sync, image upload, banner list, banner images, the banner impression and
 * click log, and the logo/feed/gallery images. Every answer is computed from the data file
 * stubs/host/standin/feedserver.json (apps by app_id, feeds with their items and serials, banners)
 * and the request; what clients post is recorded for tests to read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class FeedServer {

    /** The shipped data file, relative to the project dir (the working directory under Maven). */
    public static final Path DATA = Paths.get("stubs", "host", "standin", "feedserver.json");

    public record Upload(long feedId, long userId, String uuid, String title, String ext, byte[] data) {
    }

    private record Reply(int status, String type, byte[] body, String location) {
    }

    private static final Pattern LOGO = Pattern.compile("/img/logo/(\\d+)/300x300\\.png");
    private static final Pattern FEED_IMAGE = Pattern.compile("/img/feed/(\\d+)\\.png");
    private static final Pattern GALLERY_IMAGE = Pattern.compile("/img/gallery/(\\d+)/(\\d+)x(\\d+)\\.png");

    private final JsonObject apps;
    private final JsonObject feeds;
    private final JsonObject banners;
    /** Per feed: item key (kind:identifier) to its latest change, as sent to clients. */
    private final Map<Long, Map<String, JsonObject>> changes = new HashMap<>();
    /** Per feed: uuid to the posted user fields plus the userID given out. */
    private final Map<Long, Map<String, JsonObject>> users = new TreeMap<>();
    private final Set<String> authenticated = new HashSet<>();
    private final List<JsonObject> deletedUsers = new ArrayList<>();
    private final List<JsonObject> contentRequests = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<Map<String, String>> bannerLog = new ArrayList<>();
    private final Map<String, Integer> requestCounts = new TreeMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private long nextSerial = 1;
    private long nextUserId = 5001;
    private final HttpServer server;
    private final ExecutorService pool;

    public FeedServer(Path dataFile) throws IOException {
        this(dataFile, 0);
    }

    public FeedServer(Path dataFile, int port) throws IOException {
        this(Files.readString(dataFile), port);
    }

    /** Starts on the given port (0 = any free port) with the shipped data file. */
    public static FeedServer start(int port) throws IOException {
        if (Files.exists(DATA)) {
            return new FeedServer(DATA, port);
        }
        try (InputStream in = FeedServer.class.getResourceAsStream("/standin/feedserver.json")) {
            if (in == null) {
                throw new IOException("feedserver.json not found at " + DATA.toAbsolutePath() + " nor on the class path");
            }
            return new FeedServer(new String(in.readAllBytes(), StandardCharsets.UTF_8), port);
        }
    }

    private FeedServer(String data, int port) throws IOException {
        JsonObject root = JsonParser.parseString(data).getAsJsonObject();
        apps = root.getAsJsonObject("apps");
        feeds = root.getAsJsonObject("feeds");
        banners = root.getAsJsonObject("banners");
        for (String id : feeds.keySet()) {
            Map<String, JsonObject> m = new LinkedHashMap<>();
            for (JsonElement e : feeds.getAsJsonObject(id).getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                long serial = item.get("serial").getAsLong();
                m.put(key(item.get("feed").getAsString(), item.getAsJsonObject("values")),
                        change(item.get("feed").getAsString(), "update", serial, item.getAsJsonObject("values")));
                nextSerial = Math.max(nextSerial, serial + 1);
            }
            changes.put(Long.parseLong(id), m);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feedserver");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- what was recorded (copies) ----

    public synchronized Map<Long, Map<String, JsonObject>> users() {
        Map<Long, Map<String, JsonObject>> copy = new TreeMap<>();
        users.forEach((feed, m) -> {
            Map<String, JsonObject> c = new LinkedHashMap<>();
            m.forEach((uuid, u) -> c.put(uuid, u.deepCopy()));
            copy.put(feed, c);
        });
        return copy;
    }

    public synchronized List<JsonObject> deletedUsers() {
        List<JsonObject> copy = new ArrayList<>();
        deletedUsers.forEach(u -> copy.add(u.deepCopy()));
        return copy;
    }

    public synchronized List<JsonObject> contentRequests() {
        List<JsonObject> copy = new ArrayList<>();
        contentRequests.forEach(r -> copy.add(r.deepCopy()));
        return copy;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<Map<String, String>> bannerLog() {
        List<Map<String, String>> copy = new ArrayList<>();
        bannerLog.forEach(e -> copy.add(new LinkedHashMap<>(e)));
        return copy;
    }

    public synchronized int requests(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    public synchronized Map<String, Integer> requestCounts() {
        return new TreeMap<>(requestCounts);
    }

    // ---- changes and failures ----

    /** Appends a "delete" change for the feed's item with this identifier; returns its serial. */
    public synchronized long deleteItem(long feedId, long identifier) {
        Map<String, JsonObject> m = feedChanges(feedId);
        for (Map.Entry<String, JsonObject> e : m.entrySet()) {
            JsonObject old = e.getValue();
            JsonObject values = old.getAsJsonObject("values");
            if (old.get("transaction").getAsString().equals("update") && values.has("identifier")
                    && values.get("identifier").getAsLong() == identifier) {
                JsonObject v = new JsonObject();
                v.addProperty("identifier", identifier);
                if (values.has("seriesEvent")) {
                    v.add("seriesEvent", values.get("seriesEvent"));
                }
                long serial = nextSerial++;
                m.remove(e.getKey());
                m.put(e.getKey(), change(old.get("feed").getAsString(), "delete", serial, v));
                return serial;
            }
        }
        throw new IllegalArgumentException("feed " + feedId + " has no item " + identifier);
    }

    /** Adds or replaces an item (kind = the "feed" value, e.g. "news"); returns its new serial. */
    public synchronized long putItem(long feedId, String kind, String valuesJson) {
        Map<String, JsonObject> m = feedChanges(feedId);
        JsonObject values = JsonParser.parseString(valuesJson).getAsJsonObject();
        long serial = nextSerial++;
        m.remove(key(kind, values));
        m.put(key(kind, values), change(kind, "update", serial, values));
        return serial;
    }

    /** The next request to this path (e.g. "/content.php") answers this HTTP status, empty body. */
    public synchronized void failNext(String path, int httpStatus) {
        failures.put(path, httpStatus);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply reply;
            synchronized (this) {
                requestCounts.merge(path, 1, Integer::sum);
                Integer fail = failures.remove(path);
                if (fail != null) {
                    reply = new Reply(fail, null, new byte[0], null);
                } else {
                    try {
                        reply = route(path, params(ex.getRequestURI().getRawQuery()), body);
                    } catch (RuntimeException e) {
                        reply = text(400, "bad request: " + e);
                    }
                }
            }
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            if (reply.type() != null) {
                ex.getResponseHeaders().set("Content-Type", reply.type());
            }
            if (reply.location() != null) {
                ex.getResponseHeaders().set("Location", reply.location());
            }
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) {
                ex.getResponseBody().write(reply.body());
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> q, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path) {
            case "/settings.php":
                return settings(JsonParser.parseString(text).getAsJsonObject());
            case "/clients.php":
                return clients(q);
            case "/auth.php":
                return auth(params(text));
            case "/user_update.php":
                return userUpdate(JsonParser.parseString(text).getAsJsonObject());
            case "/user_delete.php":
                return userDelete(JsonParser.parseString(text).getAsJsonArray());
            case "/content.php":
                return content(JsonParser.parseString(text).getAsJsonObject());
            case "/upload.php":
                return upload(JsonParser.parseString(text).getAsJsonObject());
            case "/banners/list.php":
                return bannerList(q);
            case "/banners/log.php":
                return logBanner(q);
            default:
                return image(path);
        }
    }

    private Reply settings(JsonObject req) {
        JsonObject app = apps.getAsJsonObject(req.get("appId").getAsString());
        if (app == null) {
            return text(404, "unknown app " + req.get("appId"));
        }
        if (!app.get("token").getAsString().equals(req.get("token").getAsString())) {
            return json(403, status(1, "bad settings token"));
        }
        if (req.get("serial").getAsLong() == app.get("serial").getAsLong()) {
            return new Reply(200, null, new byte[0], null); // up to date
        }
        JsonObject out = app.deepCopy();
        out.remove("token");
        if (!out.getAsJsonObject("clients").get("enabled").getAsBoolean()) {
            JsonArray details = new JsonArray();
            for (String id : feeds.keySet()) {
                JsonObject f = feeds.getAsJsonObject(id);
                if (f.get("appId").getAsString().equals(req.get("appId").getAsString())) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", Long.parseLong(id));
                    for (String k : new String[]{"title", "token", "imageURL", "private"}) {
                        d.add(k, f.get(k));
                    }
                    details.add(d);
                }
            }
            out.add("clientDetails", details);
        }
        return json(200, out);
    }

    private Reply clients(Map<String, String> q) {
        if (!apps.has(q.get("id"))) {
            return text(404, "unknown app " + q.get("id"));
        }
        long country = Long.parseLong(q.get("country"));
        JsonArray list = new JsonArray();
        for (String id : feeds.keySet()) {
            JsonObject f = feeds.getAsJsonObject(id);
            if (f.get("appId").getAsString().equals(q.get("id")) && f.get("country").getAsLong() == country
                    && (q.get("ctype") == null || (f.has("ctype") && f.get("ctype").getAsString().equals(q.get("ctype"))))) {
                JsonObject o = new JsonObject();
                o.addProperty("identifier", Long.parseLong(id));
                for (String k : new String[]{"defaultLanguage", "imageURL", "languages", "token", "private", "title"}) {
                    o.add(k, f.get(k));
                }
                o.add("province", f.get("province"));
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("feeds", list);
        return json(200, out);
    }

    private Reply auth(Map<String, String> form) {
        JsonObject f = feeds.getAsJsonObject(String.valueOf(form.get("clientid")));
        JsonObject login = f == null ? null : f.getAsJsonObject("login");
        boolean ok = login != null && login.get("username").getAsString().equals(form.get("username"))
                && login.get("password").getAsString().equals(form.get("password"));
        if (ok) {
            authenticated.add(form.get("clientid") + "/" + form.get("uuid"));
        }
        return text(200, ok ? "authenticate=1" : "authenticate=0");
    }

    private Reply userUpdate(JsonObject req) {
        long feedId = req.get("feedID").getAsLong();
        String uuid = req.get("uuid").getAsString();
        JsonObject f = feeds.getAsJsonObject(String.valueOf(feedId));
        if (f == null || !f.get("token").getAsString().equals(req.get("feedToken").getAsString())) {
            return json(200, status(1, "unknown feed or token"));
        }
        JsonObject reg = f.getAsJsonObject("registration");
        if (reg != null && reg.get("code").getAsInt() != 0) {
            return json(200, status(reg.get("code").getAsInt(), reg.get("message").getAsString()));
        }
        if (f.get("private").getAsInt() != 0 && !authenticated.contains(feedId + "/" + uuid)) {
            return json(200, status(1, "not authenticated for feed " + feedId));
        }
        Map<String, JsonObject> feedUsers = users.computeIfAbsent(feedId, k -> new LinkedHashMap<>());
        JsonObject user = feedUsers.containsKey(uuid) ? feedUsers.get(uuid) : new JsonObject();
        if (!user.has("userID")) {
            user.addProperty("userID", nextUserId++);
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            user.add(e.getKey(), e.getValue().deepCopy());
        }
        feedUsers.put(uuid, user);
        JsonObject out = status(0, "");
        out.add("userID", user.get("userID"));
        return json(200, out);
    }

    private Reply userDelete(JsonArray req) {
        for (JsonElement e : req) {
            JsonObject u = e.getAsJsonObject();
            JsonObject f = feeds.getAsJsonObject(u.get("feedID").getAsString());
            if (f == null || !f.get("token").getAsString().equals(u.get("feedToken").getAsString())) {
                return json(200, status(1, "unknown feed or token " + u.get("feedID")));
            }
        }
        for (JsonElement e : req) {
            JsonObject u = e.getAsJsonObject();
            long feedId = u.get("feedID").getAsLong();
            if (users.containsKey(feedId)) {
                users.get(feedId).remove(u.get("uuid").getAsString());
            }
            authenticated.remove(feedId + "/" + u.get("uuid").getAsString());
            deletedUsers.add(u.deepCopy());
        }
        JsonObject out = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        out.add("status", status);
        return json(200, out);
    }

    private Reply content(JsonObject req) {
        contentRequests.add(req.deepCopy());
        long feedId = req.get("feedID").getAsLong();
        JsonObject f = feeds.getAsJsonObject(String.valueOf(feedId));
        if (f == null) {
            return json(404, status(1, "unknown feed " + feedId));
        }
        if (!f.get("token").getAsString().equals(req.get("feedToken").getAsString())) {
            return json(403, status(1, "bad feed token"));
        }
        long serial = req.has("serial") ? req.get("serial").getAsLong() : -1;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : changes.get(feedId).values()) {
            // a client that never synced gets no deletes of items it cannot have
            if (c.get("serial").getAsLong() > serial && (serial >= 0 || c.get("transaction").getAsString().equals("update"))) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong(c -> c.get("serial").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(c -> out.add(c.deepCopy()));
        return json(200, out);
    }

    private Reply upload(JsonObject req) {
        long feedId = req.get("feedID").getAsLong();
        JsonObject f = feeds.getAsJsonObject(String.valueOf(feedId));
        if (f == null || !req.has("feedToken") || !f.get("token").getAsString().equals(req.get("feedToken").getAsString())) {
            return json(200, status(1, "unknown feed or token"));
        }
        JsonObject image = req.has("image_file") ? req.getAsJsonObject("image_file") : null;
        byte[] data;
        try {
            data = image == null || !image.has("data") ? new byte[0] : Base64.getMimeDecoder().decode(image.get("data").getAsString());
        } catch (IllegalArgumentException e) {
            return json(200, status(1, "image data is not Base64"));
        }
        if (data.length == 0) {
            return json(200, status(1, "no image data"));
        }
        uploads.add(new Upload(feedId, req.has("userID") ? req.get("userID").getAsLong() : 0,
                req.has("uuid") ? req.get("uuid").getAsString() : null,
                image.has("title") ? image.get("title").getAsString() : null,
                image.has("ext") ? image.get("ext").getAsString() : null, data));
        return json(200, status(0, ""));
    }

    private Reply bannerList(Map<String, String> q) {
        Set<String> clients = new HashSet<>(Arrays.asList(q.getOrDefault("clientId", "").split(",")));
        JsonObject config = new JsonObject();
        config.add("urls", banners.get("urls"));
        config.add("size", banners.get("size"));
        JsonArray list = new JsonArray();
        JsonArray channel = banners.getAsJsonObject("channels").getAsJsonArray(q.get("channel"));
        if (channel != null) {
            for (JsonElement e : channel) {
                JsonObject b = e.getAsJsonObject();
                if (clients.contains(b.get("cId").getAsString())) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"bcId", "bId", "cId", "c", "f"}) {
                        o.add(k, b.get(k));
                    }
                    list.add(o);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("config", config);
        out.add("banners", list);
        return new Reply(200, "application/javascript; charset=utf-8",
                (q.getOrDefault("callback", "cb") + "(" + out + ")").getBytes(StandardCharsets.UTF_8), null);
    }

    private Reply logBanner(Map<String, String> q) {
        bannerLog.add(new LinkedHashMap<>(q));
        if ("c".equals(q.get("type"))) {
            JsonObject b = banner("bId", q.get("bannerId"));
            if (b == null || b.get("c").getAsInt() != 1 || !b.has("target")) {
                return text(404, "banner " + q.get("bannerId") + " has no click target");
            }
            return new Reply(302, null, new byte[0], b.get("target").getAsString());
        }
        return text(200, "logged");
    }

    private Reply image(String path) {
        Matcher m;
        if (path.startsWith("/banners/dl/")) {
            JsonObject b = banner("f", path.substring("/banners/dl/".length()));
            JsonObject size = banners.getAsJsonObject("size");
            if (b != null) {
                return png(b.get("color").getAsString(), size.get("w").getAsInt(), size.get("h").getAsInt());
            }
        } else if ((m = LOGO.matcher(path)).matches() && apps.has(m.group(1))) {
            return png(apps.getAsJsonObject(m.group(1)).getAsJsonObject("colors").get("1").getAsString(), 300, 300);
        } else if ((m = FEED_IMAGE.matcher(path)).matches() && feeds.has(m.group(1))) {
            return png(feeds.getAsJsonObject(m.group(1)).get("color").getAsString(), 96, 96);
        } else if ((m = GALLERY_IMAGE.matcher(path)).matches()) {
            for (Map.Entry<Long, Map<String, JsonObject>> e : changes.entrySet()) {
                JsonObject c = e.getValue().get(key("gallery", m.group(1)));
                if (c != null && c.get("transaction").getAsString().equals("update")) {
                    return png(feeds.getAsJsonObject(String.valueOf(e.getKey())).get("color").getAsString(),
                            Math.min(Integer.parseInt(m.group(2)), 800), Math.min(Integer.parseInt(m.group(3)), 800));
                }
            }
        }
        return text(404, "not found: " + path);
    }

    // ---- helpers ----

    private Map<String, JsonObject> feedChanges(long feedId) {
        Map<String, JsonObject> m = changes.get(feedId);
        if (m == null) {
            throw new IllegalArgumentException("unknown feed " + feedId);
        }
        return m;
    }

    private JsonObject banner(String field, String value) {
        for (String channel : banners.getAsJsonObject("channels").keySet()) {
            for (JsonElement e : banners.getAsJsonObject("channels").getAsJsonArray(channel)) {
                if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String key(String kind, JsonObject values) {
        return key(kind, values.has("identifier") ? values.get("identifier").getAsString() : "");
    }

    private static String key(String kind, String identifier) {
        return kind + ":" + identifier;
    }

    private static JsonObject change(String kind, String transaction, long serial, JsonObject values) {
        JsonObject c = new JsonObject();
        c.addProperty("feed", kind);
        c.addProperty("transaction", transaction);
        c.addProperty("serial", serial);
        c.add("values", values.deepCopy());
        return c;
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("status", status);
        return out;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply png(String color, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray(), null);
    }
}
