// Stand-in for the operator's API server, the VOD JSON services, the image service, the translations file and the
// weather feed, as the client calls them. Data comes from the files of stubs/data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {
    private static final String API = "/client_api.php/";
    private static final String XML = "application/xml; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String WEATHER_PATH = "/weather/hrvatska_n.xml";
    private static final byte[] PLAYLIST = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nsegment0.ts\n"
            + "#EXTINF:10.0,\nsegment1.ts\n").getBytes(StandardCharsets.UTF_8);
    /** Modules and actions advertised by identify. */
    private static final String[][] MODULES = {
            {"image", "transform"}, {"channel", "list", "home"},
            {"epg", "genre", "last_updated", "list", "program_category", "recomended"},
            {"favorite_channel", "create", "delete", "list"}, {"error", "report_exception"},
            {"reminder", "create", "delete", "list"},
            {"user", "login", "logout", "password_recovery", "profile", "update"}, {"playready", "licence"},
            {"vod", "channel", "list"}, {"vod_catalog", "structure", "search"}, {"catchup", "list"},
            {"purchase", "content_buy_options", "create", "list", "transaction_log"}, {"vod_rating", "create", "list"}};
    /** Minutes between the client's refreshes; without one its updater loops without pause. */
    private static final Map<String, Integer> REFRESH = Map.of("user/profile", 15, "channel/home", 15,
            "reminder/list", 5, "favorite_channel/list", 15);

    private static final class Session {
        String id, uuid, token, streamingToken;
        StubData.Account account;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        long lastModified;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** status: error document status (XML API) or HTTP status (JSON API, where below 100 means 401). */
    private static final class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final String base;
    private final StubData data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> uuids = new HashSet<>();
    /** The subscriber id that each device (UUID) last logged in as. */
    private final Map<String, String> deviceSubscribers = new HashMap<>();
    private final Set<String> paidOffers = new HashSet<>();
    private final List<String> errorReports = new ArrayList<>();
    private final List<String> userUpdates = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> pushTokens = new ArrayList<>();
    private final Set<String> failing = new HashSet<>();
    private long lastReminderId;
    private boolean mobileDataReadOnly;

    private StubServer(int port, File dataDir) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = new StubData(dataDir, base);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1 on port (0 = a free one) and serves the data of dataDir. */
    public static StubServer start(int port, File dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (Exception e) {
            throw new IllegalStateException("Stub server could not start: " + e, e);
        }
    }

    /** Usage: StubServer PORT DATA_DIR; prints the base URL and serves until killed. */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println(s.baseUrl());
    }

    /** The app's API URL (system property hometv.api), e.g. http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return base;
    }

    /** The weather feed URL (system property hometv.weather). */
    public String weatherUrl() {
        return base + WEATHER_PATH.substring(1);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        data.epgFile.delete();
    }

    /** The next n downloads (GET) of the EPG database fail with 503; HEAD still answers. */
    public synchronized void failEpgDownloads(int n) {
        failedEpgDownloads = n;
    }

    /** Billing stand-in: the next purchase of this offer succeeds. */
    public synchronized void markPaid(String offerCode) {
        paidOffers.add(offerCode);
    }

    /** The operator fixes the mobile-data choice (login's use_mobile_networks read-only="1"). */
    public synchronized void mobileDataReadOnly(boolean on) {
        mobileDataReadOnly = on;
    }

    public synchronized List<String> errorReports() {
        return new ArrayList<>(errorReports);
    }

    /** "METHOD path" of every request served, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** An outage of one API action (e.g. "user/login"): it answers 503 with no body while on. */
    public synchronized void fail(String action, boolean on) {
        if (on) failing.add(action); else failing.remove(action);
    }

    /** The push token of every identify request, in order ("" when none was sent). */
    public synchronized List<String> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    public synchronized List<String> userUpdates() {
        return new ArrayList<>(userUpdates);
    }

    /** epg_program ids of the subscriber's reminders. */
    public synchronized List<Long> reminderProgrammeIds() {
        List<Long> ids = new ArrayList<>();
        for (StubData.Reminder r : data.account.reminders.values()) {
            ids.add(r.programme.id);
        }
        return ids;
    }

    /** Reminders the subscriber set earlier (as on another device): the first n programmes yet to start. */
    public synchronized void addReminders(int n) {
        for (StubData.Programme p : data.programmes) {
            if (n > 0 && p.start.isAfter(LocalDateTime.now().plusMinutes(30))) {
                try {
                    createReminder(data.account, Map.of("programe_id", String.valueOf(p.id)));
                } catch (Fail e) {
                    throw new IllegalStateException(e);
                }
                n--;
            }
        }
    }

    /** The subscriber's parental rating changed on the operator's side (e.g. "0+"). */
    public synchronized void rating(String rating) {
        data.account.rating = rating;
    }

    public synchronized List<Integer> purchasedVideoIds() {
        return new ArrayList<>(data.account.purchased);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body);
        } catch (Exception e) {
            r = new Reply(500, TEXT, ("Stub server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        System.err.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.lastModified != 0) {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Last-Modified", f.format(new Date(r.lastModified)));
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
        if (!head && r.body.length > 0) {
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    private int failedEpgDownloads;

    private synchronized Reply route(String method, String path, String query, String body) throws Exception {
        requests.add(method + " " + path);
        if (path.startsWith("/live/") || path.startsWith("/vod/") || path.startsWith("/aod/")) {
            String url = base + path.substring(1) + (query == null ? "" : "?" + query);
            return handedOut(url) ? new Reply(200, "application/vnd.apple.mpegurl", PLAYLIST) : notFound();
        }
        if (path.startsWith("/flags/") || path.startsWith("/uploads/") || path.startsWith(API + "image/")) {
            return new Reply(200, "image/png", image(path));
        }
        if (path.equals("/files/epg.db") || path.equals(API + "files/epg.db")) {
            if (method.equals("GET") && failedEpgDownloads > 0) {
                failedEpgDownloads--;
                return new Reply(503, TEXT, "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            }
            Reply r = new Reply(200, "application/octet-stream", data.epgBytes);
            r.lastModified = data.epgModified;
            return r;
        }
        if (path.equals("/lang/" + data.translationsId + ".xml")) {
            return new Reply(200, XML, xliff().getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals(WEATHER_PATH)) {
            return xml(weather());
        }
        String[] seg = path.startsWith(API) ? path.substring(API.length()).split("/", -1) : new String[0];
        if (seg.length < 2) {
            return notFound();
        }
        // Path parameters: /name/value pairs after module/action, in any order
        Map<String, String> q = new HashMap<>();
        for (int i = 2; i + 1 < seg.length; i += 2) {
            q.put(seg[i], seg[i + 1]);
        }
        String action = seg[0] + "/" + seg[1];
        if (failing.contains(action)) {
            return new Reply(503, TEXT, new byte[0]);
        }
        boolean json = seg[0].equals("vod_catalog") || seg[0].equals("purchase") || seg[0].equals("vod_rating");
        try {
            if (json) {
                Object answer = vod(action, method, q, body);
                return answer == null ? notFound() : new Reply(200, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
            Xml answer = api(action, method, q, body);
            return answer == null ? notFound() : xml(answer);
        } catch (Fail f) {
            // The VOD client shows the HTTP reason phrase and drops the body
            return json ? new Reply(f.status < 100 ? 401 : f.status, TEXT, f.getMessage().getBytes(StandardCharsets.UTF_8))
                    : xml(error(f.status, f.getMessage()));
        }
    }

    // ---- XML operator API

    private Xml api(String action, String method, Map<String, String> q, String body) throws Fail {
        switch (action) {
            case "config/identify":
                pushTokens.add(fields(body).getOrDefault("push_notification_token", ""));
                return identify(method, fields(body).get("uuid"));
            case "user/login":
                return login(q, fields(body));
            case "user/logout": {
                Session s = sessions.get(q.get("session_id"));
                if (s != null) {
                    s.account = null;
                    s.token = null;
                }
                return ok();
            }
            case "user/profile":
                return profile(session(q).account);
            case "user/update":
                return update(session(q).account, q, body);
            case "channel/list":
            case "channel/home":
                return channels(session(q).account, action.equals("channel/home"));
            case "favorite_channel/list": {
                Xml x = new Xml().open("response").open("favorite_channels");
                for (long id : session(q).account.favorites) {
                    x.open("favorite_channel").el("id", id).close("favorite_channel");
                }
                return x.close("favorite_channels").close("response");
            }
            case "favorite_channel/create": {
                List<Long> favorites = session(q).account.favorites;
                long id = number(fields(body).get("channel_id"));
                if (data.channel(id) == null) {
                    throw new Fail(7, "Unknown channel");
                }
                if (!favorites.contains(id)) {
                    favorites.add(id);
                }
                return ok();
            }
            case "favorite_channel/delete":
                session(q).account.favorites.remove(Long.valueOf(number(q.get("channel_id"))));
                return ok();
            case "reminder/list":
                return reminders(session(q).account.reminders.values());
            case "reminder/create":
                return createReminder(session(q).account, fields(body));
            case "reminder/delete":
                if (session(q).account.reminders.remove(number(q.get("id"))) == null) {
                    throw new Fail(10, "Unknown reminder");
                }
                return ok();
            case "error/report_exception":
                errorReports.add(body);
                return ok();
            default:
                return null;
        }
    }

    /** POST registers a UUID (the posted device id); PUT is the handshake that opens a session. */
    private Xml identify(String method, String uuid) throws Fail {
        if ("POST".equals(method)) {
            if (uuid == null || uuid.isEmpty()) {
                uuid = java.util.UUID.randomUUID().toString();
            }
            uuids.add(uuid);
            return new Xml().open("response").el("uuid", uuid).close("response");
        }
        if (!uuids.contains(uuid)) {
            throw new Fail(5, "Unknown UUID");
        }
        Session s = new Session();
        s.id = "s" + randomHex(8);
        s.uuid = uuid;
        sessions.put(s.id, s);

        StubData.Identify id = data.identify;
        String api = base + "client_api.php/";
        Xml x = new Xml().open("response").el("session_id", s.id)
                .el("subscriber_id", deviceSubscribers.getOrDefault(uuid, id.subscriberId)).el("hide_login_subscriber_id", id.hideLoginSubscriberId)
                .el("login_required", 1).el("default_language", id.defaultLanguage).el("currency", id.currency)
                .el("delivery_method", id.deliveryMethod).el("application_id", id.applicationId)
                .el("error_reporting_level", id.errorReportingLevel)
                .el("epg_sqlite_url", api + "files/epg.db.zip")
                .el("epg_icon_base_url", base + "uploads/epg") // the client keeps what precedes "/uploads"
                .el("genre_icon_base_url", api + "image/transform/genre")
                .el("epg_program_category_icon_base_url", api + "image/transform/category")
                .el("language_source", base + "lang/" + data.translationsId + ".xml")
                .el("help", id.help).el("legal", id.legal)
                .open("languages");
        for (String lang : id.languages) {
            x.open("language").el("code", lang).el("icon", base + "flags/48/" + lang + ".png").close("language");
        }
        x.close("languages").open("bitrates");
        for (StubData.Bitrate b : id.bitrates) {
            x.open("bitrate").el("value", b.value).el("bandwidth", "Kbps").el("name", b.name).close("bitrate");
        }
        x.close("bitrates").open("variables")
                .raw("<variable name=\"{vsc}\">" + api + "vod_catalog/search/session_id/{session_id}</variable>")
                .close("variables").open("modules");
        for (String[] m : MODULES) {
            x.open(m[0]).open("resources");
            for (int i = 1; i < m.length; i++) {
                String url = api + m[0] + "/" + m[i];
                if (!m[0].equals("image") && !m[0].equals("channel") && !m[i].equals("update") && !m[i].equals("password_recovery")) {
                    url += "/session_id/{session_id}" + (m[i].equals("profile") ? "/access_token/{access_token}" : "");
                }
                Integer refresh = REFRESH.get(m[0] + "/" + m[i]);
                x.raw("<resource name=\"" + m[i] + "\"" + (refresh != null ? " refresh_interval=\"" + refresh + "\"" : "") + ">")
                        .raw(url).raw("</resource>");
            }
            x.close("resources").close(m[0]);
        }
        return x.close("modules").close("response");
    }

    /** username is "name@subscriberId". */
    private Xml login(Map<String, String> q, Map<String, String> f) throws Fail {
        Session s = sessions.get(q.get("session_id"));
        if (s == null) {
            throw new Fail(2, "Invalid session");
        }
        StubData.Account a = data.account;
        String user = f.getOrDefault("username", "");
        int at = user.lastIndexOf('@');
        String name = at < 0 ? user : user.substring(0, at);
        String subscriber = at < 0 ? "" : user.substring(at + 1);
        if (!name.equals(a.username) || !subscriber.equals(a.subscriberId)
                || !a.password.equals(f.get("password"))) {
            throw new Fail(1, "Wrong username or password");
        }
        s.account = a;
        s.token = randomHex(16);
        s.streamingToken = randomHex(8);
        deviceSubscribers.put(s.uuid, a.subscriberId);
        Xml x = new Xml().open("response").el("session_token", s.token).el("secure_streaming_token", s.streamingToken)
                .el("first_name", a.firstName).el("last_name", a.lastName).el("id", a.profileId)
                .raw("<use_mobile_networks read-only=\"" + (mobileDataReadOnly ? 1 : 0) + "\">" + a.useMobileNetworks + "</use_mobile_networks>")
                .el("rating", a.rating).el("pin", a.pin).el("email", a.email).open("services");
        for (Map.Entry<String, String> e : a.services.entrySet()) {
            x.el(e.getKey(), e.getValue());
        }
        return x.close("services").close("response");
    }

    private Xml profile(StubData.Account a) {
        int devices = 0;
        for (Session s : sessions.values()) {
            if (s.account == a) {
                devices++;
            }
        }
        Xml x = new Xml().open("response").el("username", a.username).el("email", a.email)
                .el("subscriber_id", a.subscriberId).el("external_id", a.subscriberId)
                .el("first_name", a.firstName).el("last_name", a.lastName).el("updated_at", a.updatedAt)
                .el("active_devices", devices).el("max_allowed_devices", a.maxAllowedDevices)
                .el("rating", a.rating).el("pin_code", a.pin).el("purchase_pin_code", a.purchasePin)
                .el("adult_enable", a.adultEnable).el("active_filters", a.activeFilters)
                .el("application_language", a.applicationLanguage).el("push_notifications", a.pushNotifications)
                .el("picture_format", a.pictureFormat).el("subscription_expiration_date", a.subscriptionExpirationDate)
                .open("packages");
        for (StubData.Pkg p : a.packages) {
            x.open("package").el("code", p.code).el("name", p.name).close("package");
        }
        return x.close("packages").close("response");
    }

    private Xml update(StubData.Account a, Map<String, String> q, String body) throws Fail {
        if (q.containsKey("id") && !q.get("id").equals(String.valueOf(a.profileId))) {
            throw new Fail(6, "Unknown profile");
        }
        Map<String, String> f = fields(body);
        userUpdates.add(body);
        a.activeFilters = f.getOrDefault("active_filters", a.activeFilters);
        a.applicationLanguage = f.getOrDefault("application_language", a.applicationLanguage);
        a.pictureFormat = f.getOrDefault("picture_format", a.pictureFormat);
        a.bitrate = f.getOrDefault("bitrate", a.bitrate);
        a.useMobileNetworks = f.getOrDefault("use_mobile_networks", a.useMobileNetworks);
        if (f.containsKey("push_notifications")) {
            a.pushNotifications = String.valueOf("1".equals(f.get("push_notifications")));
        }
        a.updatedAt = LocalDateTime.now().format(StubData.TIME);
        return ok();
    }

    private Xml channels(StubData.Account a, boolean home) {
        Xml x = new Xml().open("response").open("channels");
        for (StubData.Channel c : data.epg.channels) {
            if (home && !c.home) {
                continue;
            }
            String img = base + "client_api.php/image/transform/channel_id/" + c.id;
            x.open("channel").el("id", c.id).el("epg_channel_id", c.epgChannelId).el("number", c.number)
                    .el("name", c.name).el("description", c.description).el("url", c.url)
                    .el("img", img + "/format/logo").el("live_img", img + "/format/cover")
                    .el("available", c.available).el("rating", c.rating).el("force_pin", c.forcePin ? 1 : 0)
                    .el("audio_only", c.audioOnly ? 1 : 0).el("favorite", a.favorites.contains(c.id) ? 1 : 0)
                    .open("catchup").el("enabled", c.catchupDays > 0 ? 1 : 0).el("duration", c.catchupDays)
                    .el("duration_unit", "days").close("catchup")
                    .el("display_aspect_width", 16).el("display_aspect_height", 9).close("channel");
        }
        return x.close("channels").close("response");
    }

    private Xml reminders(Collection<StubData.Reminder> list) {
        Xml x = new Xml().open("response").open("reminders");
        for (StubData.Reminder r : list) {
            StubData.Programme p = r.programme;
            StubData.Category c = data.category(p.slot.category);
            x.open("reminder").el("id", r.id).el("channel_id", r.channelId).el("programe_id", p.id)
                    .el("title", p.slot.title).el("description", p.slot.description).el("category", c != null ? c.name : null)
                    .el("icon", base + "client_api.php/image/transform/epg_program_id/" + p.id)
                    .el("start", p.start.format(StubData.TIME)).el("stop", p.stop.format(StubData.TIME)).close("reminder");
        }
        return x.close("reminders").close("response");
    }

    private Xml createReminder(StubData.Account a, Map<String, String> f) throws Fail {
        StubData.Programme p = data.programmeById.get(number(f.get("programe_id")));
        if (p == null) {
            throw new Fail(8, "Unknown programme");
        }
        if (!p.start.isAfter(LocalDateTime.now())) {
            throw new Fail(9, "The programme has already started");
        }
        for (StubData.Reminder r : a.reminders.values()) {
            if (r.programme == p) {
                return reminders(List.of(r));
            }
        }
        StubData.Reminder r = new StubData.Reminder();
        r.id = ++lastReminderId;
        r.programme = p;
        r.channelId = f.containsKey("channel_id") ? number(f.get("channel_id")) : p.channel.id;
        a.reminders.put(r.id, r);
        return reminders(List.of(r));
    }

    private Xml weather() {
        Xml x = new Xml().open("croatia");
        for (String[] w : data.weather) {
            x.open("town").el("name", w[0]).open("data").el("weather", w[1]).el("humidity", w[2])
                    .el("temperature", w[3]).close("data").close("town");
        }
        return x.close("croatia");
    }

    /** One file a block (messages, login, ...); source English, target Croatian. Not sanitised by the client. */
    private String xliff() {
        Map<String, List<String>> blocks = new LinkedHashMap<>();
        for (String key : data.translations.keySet()) {
            blocks.computeIfAbsent(key.substring(0, key.indexOf('/')), k -> new ArrayList<>()).add(key);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.2\">\n");
        int id = 0;
        for (Map.Entry<String, List<String>> b : blocks.entrySet()) {
            sb.append(" <file original=\"").append(b.getKey())
                    .append("\" source-language=\"en\" target-language=\"hr\" datatype=\"plaintext\"><body>\n");
            for (String key : b.getValue()) {
                String[] t = data.translations.get(key);
                sb.append("  <trans-unit id=\"").append(++id).append("\" resname=\"").append(key.substring(key.indexOf('/') + 1))
                        .append("\"><source xml:lang=\"en\">").append(escape(t[0])).append("</source><target xml:lang=\"hr\">")
                        .append(escape(t[1])).append("</target></trans-unit>\n");
            }
            sb.append(" </body></file>\n");
        }
        return sb.append("</xliff>\n").toString();
    }

    // ---- VOD JSON services

    private Object vod(String action, String method, Map<String, String> q, String body) throws Fail {
        switch (action) {
            case "vod_catalog/structure": {
                List<Object> list = new ArrayList<>();
                for (StubData.VodCategory c : data.vod.categories) {
                    list.add(obj("id", c.id, "parent_id", c.parentId, "uriid", c.uriid, "name", c.name,
                            "url", "{vsc}/category_id/" + c.id, "thumbnail", base + "client_api.php/image/transform/vod_category_id/" + c.id));
                }
                return obj("categories", list);
            }
            case "vod_catalog/search":
                return search(q);
            default:
                break;
        }
        StubData.Account a = session(q).account;
        switch (action) {
            case "purchase/list":
                return obj("purchased_contents", idObjects(a.purchased));
            case "vod_rating/list":
                return obj("rated_contents", idObjects(a.grades.keySet()));
            case "purchase/transaction_log": {
                List<Object> list = new ArrayList<>();
                for (String[] t : a.transactions) {
                    list.add(obj("title", t[0], "date", t[1], "price", t[2]));
                }
                return obj("transactions", list);
            }
            case "purchase/content_buy_options": {
                int video = (int) number(q.get("video_id"));
                List<Object> packages = new ArrayList<>();
                for (StubData.Package p : data.vod.packages) {
                    List<Object> offers = new ArrayList<>();
                    for (StubData.Offer o : p.offers) {
                        if (o.videos.contains(video)) {
                            offers.add(obj("label", o.label, "offer_code", o.offerCode, "price", o.price));
                        }
                    }
                    if (!offers.isEmpty()) {
                        packages.add(obj("name", p.name, "offers", offers));
                    }
                }
                return obj("packages", packages);
            }
            case "purchase/create": {
                StubData.Offer o = data.offer(request(body, "offer_code"));
                if (o == null) {
                    throw new Fail(404, "Not Found");
                }
                if (!paidOffers.remove(o.offerCode)) {
                    throw new Fail(402, "Payment Required");
                }
                List<String> titles = new ArrayList<>();
                for (int id : o.videos) {
                    titles.add(data.video(id).title);
                    if (!a.purchased.contains(id)) {
                        a.purchased.add(id);
                    }
                }
                a.transactions.add(new String[] {String.join(", ", titles) + " (" + o.label + ")",
                        LocalDateTime.now().format(StubData.TIME), o.price + " " + data.identify.currency});
                return obj("purchased_contents", idObjects(a.purchased));
            }
            case "vod_rating/create": {
                StubData.Video v = data.video((int) number(request(body, "video_id")));
                int grade = (int) number(request(body, "grade"));
                if (v == null || grade < 1 || grade > 5) {
                    throw new Fail(400, "Bad Request");
                }
                Integer old = a.grades.put(v.id, grade);
                v.votes += old == null ? 1 : 0;
                v.gradeSum += grade - (old == null ? 0 : old);
                return obj("message", "Thank you for your rating!", "grade", String.valueOf(grade),
                        "number_of_votes", String.valueOf(v.votes), "grade_sum", String.valueOf(v.gradeSum),
                        "rated_contents", idObjects(a.grades.keySet()));
            }
            default:
                return null;
        }
    }

    /** A category (all its videos, those of its subcategories too, then one listing a subcategory), a genre, a credit, a title search or one video. */
    private Object search(Map<String, String> q) throws Fail {
        List<Object> listings = new ArrayList<>();
        List<StubData.Video> videos = new ArrayList<>();
        if (q.containsKey("video_id")) {
            StubData.Video v = data.video((int) number(q.get("video_id")));
            if (v == null) {
                throw new Fail(404, "Not Found");
            }
            return obj("video_listings", listings, "videos", new ArrayList<>(), "video", List.of(video(v)));
        } else if (q.containsKey("category_id")) {
            int id = (int) number(q.get("category_id"));
            StubData.VodCategory cat = null;
            for (StubData.VodCategory c : data.vod.categories) {
                cat = c.id == id ? c : cat;
            }
            if (cat == null) {
                throw new Fail(404, "Not Found");
            }
            listing(listings, videos, cat.id, cat.name, cat.template, v -> inCategory(v.category, id));
            for (StubData.VodCategory c : data.vod.categories) {
                if (c.parentId == id) {
                    listing(listings, videos, c.id, c.name, c.template, v -> inCategory(v.category, c.id));
                }
            }
        } else if (q.containsKey("genre_id")) {
            int id = (int) number(q.get("genre_id"));
            for (StubData.Named g : data.vod.genres) {
                if (g.id == id) {
                    listing(listings, videos, g.id, g.name, 3, v -> v.genres.contains(id));
                }
            }
        } else if (q.containsKey("credit_id")) {
            int id = (int) number(q.get("credit_id"));
            for (Map.Entry<String, Integer> p : data.people.entrySet()) {
                String n = p.getKey();
                if (p.getValue() == id) {
                    listing(listings, videos, id, n, 3, v -> v.actors.contains(n) || v.directors.contains(n)
                            || v.writers.contains(n) || v.artists.contains(n));
                }
            }
        } else if (q.containsKey("video_title")) {
            String title = q.get("video_title").toLowerCase(Locale.ROOT);
            listing(listings, videos, 0, q.get("video_title"), 3, v -> v.title.toLowerCase(Locale.ROOT).contains(title));
        } else {
            throw new Fail(400, "Bad Request");
        }
        List<Object> list = new ArrayList<>();
        for (StubData.Video v : videos) {
            list.add(video(v));
        }
        return obj("video_listings", listings, "videos", list);
    }

    private boolean inCategory(int category, int root) {
        while (category != 0) {
            if (category == root) {
                return true;
            }
            int parent = 0;
            for (StubData.VodCategory c : data.vod.categories) {
                parent = c.id == category ? c.parentId : parent;
            }
            category = parent;
        }
        return false;
    }

    /** Adds a listing of the matching videos (alternatives: all, newest first) unless none match. */
    private void listing(List<Object> listings, List<StubData.Video> videos, int id, String name, int template,
                         Predicate<StubData.Video> match) {
        List<Integer> all = new ArrayList<>();
        List<StubData.Video> newest = new ArrayList<>();
        for (StubData.Video v : data.vod.videos) {
            if (match.test(v)) {
                all.add(v.id);
                newest.add(v);
                if (!videos.contains(v)) {
                    videos.add(v);
                }
            }
        }
        if (all.isEmpty()) {
            return;
        }
        newest.sort((x, y) -> y.year.compareTo(x.year));
        List<Integer> byYear = new ArrayList<>();
        for (StubData.Video v : newest) {
            byYear.add(v.id);
        }
        listings.add(obj("id", id, "name", name, "display_template", template,
                "alternatives", List.of(obj("name", "All", "list", all), obj("name", "Newest", "list", byYear))));
    }

    private Object video(StubData.Video v) {
        List<Object> genres = new ArrayList<>();
        for (StubData.Named g : data.vod.genres) {
            if (v.genres.contains(g.id)) {
                genres.add(obj("id", g.id, "name", g.name, "url", "{vsc}/genre_id/" + g.id));
            }
        }
        String img = base + "client_api.php/image/transform/video_id/" + v.id + "/format/";
        return obj("id", v.id, "url", "{vsc}/video_id/" + v.id,
                "title", obj("title_brief", v.title, "title_medium", v.title, "title_long", v.title,
                        "summary_short", v.summary, "summary_medium", v.summary, "summary_long", v.summary),
                "parental_control", obj("system", "HR", "rating", v.rating),
                "user_rating", String.format(Locale.US, "%.1f", v.votes == 0 ? 0.0 : (double) v.gradeSum / v.votes),
                "properties", obj("show_type", "movie", "display_run_time", v.runTime, "year", v.year,
                        "country_of_origin", v.country, "genres", genres, "tags", List.of()),
                "credits", obj("actors", people(v.actors), "writers", people(v.writers), "directors", people(v.directors),
                        "producers", List.of(), "recording_artists", people(v.artists), "studio_display", List.of()),
                "still_images", obj("box-cover", obj("url", img + "cover"), "poster", obj("url", img + "poster"),
                        "thumbnail", obj("url", img + "thumbnail")),
                "video_assets", obj("movie", List.of(obj("url", v.movie, "name", v.title, "closed_captioning", false)),
                        "preview", List.of(obj("url", v.preview, "name", "Trailer", "closed_captioning", false)),
                        "barker", List.of()));
    }

    private List<Object> people(List<String> names) {
        List<Object> list = new ArrayList<>();
        for (String n : names) {
            list.add(obj("id", data.people.get(n), "name", n, "url", "{vsc}/credit_id/" + data.people.get(n)));
        }
        return list;
    }

    private static List<Object> idObjects(Collection<Integer> ids) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) {
            list.add(obj("id", id));
        }
        return list;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** A field of {"request":{...}}. */
    private static String request(String body, String name) throws Fail {
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("request");
            return request.get(name).getAsString();
        } catch (Exception e) {
            throw new Fail(400, "Bad Request");
        }
    }

    // ---- helpers

    /**
     * A stream URL handed out: a channel's (catch-up and start-over add chunk_time and delay), a trailer or
     * preview, or the movie of a video bought by a logged-in session, with its streaming token.
     */
    private boolean handedOut(String url) {
        for (StubData.Channel c : data.epg.channels) {
            if (url.equals(c.url) || url.startsWith(c.url) && url.substring(c.url.length()).matches("&chunk_time=\\d+&delay=\\d+")) {
                return true;
            }
        }
        for (StubData.Video v : data.vod.videos) {
            for (Session s : sessions.values()) {
                if (s.account != null && s.account.purchased.contains(v.id) && url.equals(
                        v.movie.replace("{TOKEN}", s.streamingToken).replace("{DM}", data.identify.deliveryMethod))) {
                    return true;
                }
            }
            if (url.equals(v.preview)) {
                return true;
            }
        }
        return false;
    }

    /** The logged-in session of session_id; an access_token in the URL must be SHA-1(UUID + session token). */
    private Session session(Map<String, String> q) throws Fail {
        Session s = sessions.get(q.get("session_id"));
        if (s == null || s.account == null) {
            throw new Fail(3, "Session expired, please log in again");
        }
        String token = q.get("access_token");
        if (token != null && !token.equals(StubData.sha1(s.uuid + s.token))) {
            throw new Fail(4, "Invalid access token");
        }
        return s;
    }

    private static long number(String s) throws Fail {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            throw new Fail(400, "Bad Request");
        }
    }

    /** Text of the request root's child elements by name. */
    private static Map<String, String> fields(String body) throws Fail {
        Map<String, String> m = new HashMap<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(body))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    m.put(n.getNodeName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            throw new Fail(400, "Bad request body");
        }
        return m;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Xml ok() {
        return new Xml().open("response").el("message", "ok").close("response");
    }

    private static Xml error(int status, String message) {
        return new Xml().raw("<response><error status=\"" + status + "\">").el("message", message).raw("</error></response>");
    }

    private static Reply notFound() {
        return new Reply(404, XML, error(404, "Not Found").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(Xml x) {
        return new Reply(200, XML, x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Writer for answers that pass the client's sanitiser: it escapes every '&' itself (so '&' goes raw), and
     * removes empty elements (so none are written); '<' and '>' only inside CDATA.
     */
    private static final class Xml {
        private final StringBuilder sb = new StringBuilder();

        Xml open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        Xml el(String name, Object value) {
            String v = value == null ? "" : value.toString();
            if (!v.trim().isEmpty()) {
                open(name);
                sb.append(v.indexOf('<') >= 0 || v.indexOf('>') >= 0 ? "<![CDATA[" + v + "]]>" : v);
                close(name);
            }
            return this;
        }

        Xml raw(String s) {
            sb.append(s);
            return this;
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    // ---- images: a solid-colour PNG for any image path (colour from the path, size from width/height or flags/N)

    private static byte[] image(String path) throws IOException {
        int tasks = path.indexOf("/tasks/");
        int rgb = 0x404040 + ((tasks < 0 ? path : path.substring(0, tasks)).hashCode() * 0x9E3779B1 & 0x7f7f7f);
        int w = find(path, "/width/(\\d+)"), h = find(path, "/height/(\\d+)"), flag = find(path, "^/flags/(\\d+)/");
        if (flag > 0) {
            w = flag;
            h = flag * 2 / 3;
        }
        if (w == 0 && h == 0) {
            w = 160;
            h = 90;
        }
        w = Math.max(1, Math.min(w == 0 ? h : w, 1280));
        h = Math.max(1, Math.min(h == 0 ? w : h, 1280));
        return png(w, h, rgb);
    }

    private static int find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
