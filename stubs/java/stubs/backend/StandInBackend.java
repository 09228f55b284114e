package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.garvolia.foxstatistics.server.StatisticsUploadServer;
import com.galravan.photon.push.standin.MoPushStandIn;
import com.weltelor.abtest.server.AbGroupServer;
import com.weltelor.app.abtest.AbUserProfile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A stand-in for the app's backend (the account, core and cloud hosts of EnvironmentConfig), which
 * cannot be had here. It is a plain HTTP server on 127.0.0.1 at a port of its own choosing, and it
 * keeps all of its state in memory: accounts and their SMS codes and tokens, users and their
 * profiles, relations (likes and passes) and matches, uploaded files, device marks, the remote
 * config and the splash. Every answer is worked out from that state and the request.
 *
 * <p>The app reaches it only through its own setting: {@link #domain()} is the custom domain to
 * store with EnvironmentConfig.persistEnv, so the app builds core./account./cloud.DOMAIN, and those
 * host names must resolve to 127.0.0.1 (the tests give the JVM a hosts file for that).
 *
 * <p>Errors are answered as the real backend does: an HTTP error status with the body
 * {@code {"code": <business code>, "msg": <message>}}.
 *
 * <p>The endpoints of each further area (the wallet and orders in {@link MoneyBackend}, ...) are
 * {@link Routes} of this one server: they share its users and its signature check.
 */
public final class StandInBackend implements Closeable {

    /** The parent domain of the host names; the app prefixes core., account. and cloud. */
    public static final String BASE_DOMAIN = "backend.test";

    public static final int CODE_MISSING_PHONE = -1101;
    public static final int CODE_WRONG_SMS_CODE = -1102;
    public static final int CODE_NOT_FOUND = -1000;
    public static final int CODE_ACCOUNT_CANCELLED = -13006;
    public static final int CODE_LIKE_LIMIT = -7001;
    public static final int CODE_NO_MORE_CARDS = -5002;
    public static final int CODE_AUTH_FAILED = 401;
    public static final int CODE_BAD_REQUEST = -1;

    /** Likes a day for a user without an active VIP membership. */
    public static final int DAILY_LIKE_LIMIT = 20;
    /** The base of the daily card limit; the client shows an unverified user what verifying adds (the base less 20). */
    public static final int REC_BASE_LIMIT_CARDS = 50;
    /** Requests signed longer ago than this are refused. */
    private static final long SIGNATURE_WINDOW_SECONDS = 300;

    private static final Pattern AUTH = Pattern.compile("HMAC-SHA256 id=(-?\\d+),ts=(\\d+),sig=(\\S+)");

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    final AtomicLong nextUserId = new AtomicLong(100001);
    private final AtomicLong nextFileId = new AtomicLong(1);

    /** country code + phone -> the account's user id */
    final Map<String, Long> accounts = new ConcurrentHashMap<>();
    /** country code + phone -> the code last sent and not yet used */
    final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
    /** every SMS code sent, as the inner debug endpoint lists them */
    private final List<JsonObject> smsLog = new ArrayList<>();
    /** user id -> access token */
    final Map<Long, String> tokens = new ConcurrentHashMap<>();
    /** user id -> the user, in the app's JSON form */
    final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    /** user id -> (other user id -> relation type: 1 like, 3 pass) */
    final Map<Long, Map<Long, Integer>> relations = new ConcurrentHashMap<>();
    /** user id -> (day -> likes given that day) */
    private final Map<Long, Map<String, Integer>> likesPerDay = new ConcurrentHashMap<>();
    /** matches as pairs of user ids, the lower id first */
    final List<long[]> matches = new ArrayList<>();
    /** file url -> bytes */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** user id (or 0 before login) -> device marks reported */
    private final Map<Long, List<String>> deviceMarks = new ConcurrentHashMap<>();
    /** every chat message posted, in the order received */
    final List<JsonObject> messages = new ArrayList<>();
    final AtomicLong nextMessageId = new AtomicLong(1);
    volatile JsonObject config = new JsonObject();
    /** The config the operators keep on the server, which a test's {@link #setConfig} goes over. */
    private final JsonObject defaultConfig = new JsonObject();
    private volatile JsonObject splash = new JsonObject();

    /** The areas' endpoints, asked in turn after this class's own. */
    private final List<Routes> areas = new ArrayList<>();
    private final MoneyBackend money = new MoneyBackend(this);
    private final DiscoveryBackend discovery = new DiscoveryBackend(this);
    private final AccountBackend account = new AccountBackend(this);
    private final DatingBackend dating = new DatingBackend(this);
    private final GroupBackend groups = new GroupBackend(this);
    private final LongLinkBackend longLink = new LongLinkBackend(this);
    private final AbGroupServer abGroups = new AbGroupServer(AbUserProfile.SIGN_KEY);
    private final MessageBackend chat = new MessageBackend(this);
    private final SettingsBackend settings = new SettingsBackend(this);
    private final StatisticsUploadServer statistics = new StatisticsUploadServer();
    private final MoPushStandIn push = new MoPushStandIn();

    private StandInBackend(HttpServer server) throws IOException {
        this.server = server;
        areas.add(money);
        areas.add(discovery);
        areas.add(account);
        areas.add(dating);
        areas.add(groups);
        areas.add(longLink);
        areas.add(chat);
        areas.add(settings);
        abGroups.attach(server);
        statistics.attach(server);
        defaultConfig.add("backgroundImages", backgroundImages());
        JsonObject recommend = new JsonObject();
        recommend.addProperty("recommendQuestion", "今天的推荐哪里不合你心意？");
        recommend.add("recommendFeedbacks", gson.toJsonTree(new String[]{"不是我喜欢的类型", "距离太远", "年龄不合适", "照片不真实", "资料太少", "推荐的人太少"}));
        defaultConfig.add("recommend", recommend);
        config = defaultConfig.deepCopy();
    }

    /** The profile backgrounds that the operators put on the cloud host: plain images of a few colours. */
    private JsonArray backgroundImages() throws IOException {
        JsonArray list = new JsonArray();
        int[] colours = {0xF4C7C3, 0xC3DDF4, 0xD5F4C3};
        for (int i = 0; i < colours.length; i++) {
            BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, colours[i]);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String url = "http://cloud." + domain() + "/files/background/" + (i + 1) + ".png";
            files.put(url, png.toByteArray());
            JsonObject item = new JsonObject();
            item.addProperty("url", url);
            item.addProperty("index", i + 1);
            list.add(item);
        }
        return list;
    }

    /** Passwords, third-party logins, identity verification and links of this server's users. */
    public AccountBackend account() {
        return account;
    }

    /** The wallet, orders, receipts and greetings of this server's users. */
    public MoneyBackend money() {
        return money;
    }

    /** The datings, calls and masked party of this server's users. */
    public DatingBackend dating() {
        return dating;
    }

    /** The groups, posts, comments and group notifications of this server's users. */
    public GroupBackend groups() {
        return groups;
    }

    /** The long link's token and dispatcher, and the socket behind them. */
    public LongLinkBackend longLink() {
        return longLink;
    }

    /** The A/B groups endpoint (/abtest/abgroup on any host) and its experiments. */
    public AbGroupServer abGroups() {
        return abGroups;
    }

    /** Account deletion, reports, feedback and the singles team. */
    public SettingsBackend settings() {
        return settings;
    }

    /** The statistics upload endpoint (/upload on any host). */
    public StatisticsUploadServer statistics() {
        return statistics;
    }

    /** The chat's matches, messages, read times and notes of this server's users. */
    public MessageBackend chat() {
        return chat;
    }

    /** The push servers (referee and access point) that carry each new message's notice to its receiver. */
    public MoPushStandIn push() {
        return push;
    }

    /** Starts a server on a free loopback port. */
    public static StandInBackend start() throws IOException {
        HttpServer server = listen("stand-in-backend");
        StandInBackend backend = new StandInBackend(server);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    /** A server bound to a free loopback port, served by daemon threads of the given name; not started. */
    static HttpServer listen(String threadName) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The custom domain for EnvironmentConfig.persistEnv, with this server's port. */
    public String domain() {
        return BASE_DOMAIN + ":" + port();
    }

    @Override
    public void close() {
        server.stop(0);
        try {
            push.close();
        } catch (IOException ignored) {
        }
    }

    // ---- state that a test may set up, as other clients of the backend would ----

    /** Registers a user with a profile, as if someone had signed up; returns its id. */
    public long addUser(String name, String gender, int age, String avatarUrl) {
        long id = nextUserId.getAndIncrement();
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("status", "active");
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("gender", gender);
        info.addProperty("age", age);
        if (avatarUrl != null) {
            JsonObject image = new JsonObject();
            image.addProperty("url", avatarUrl);
            JsonObject avatar = new JsonObject();
            avatar.add("image", image);
            avatar.addProperty("mediaType", "image/jpeg");
            info.add("avatar", avatar);
        }
        user.add("info", info);
        users.put(id, user);
        return id;
    }

    /** Records that one user posted a relation to another (e.g. a like), as that user's app would. */
    public synchronized void addRelation(long userId, long otherUserId, int relationType) {
        relations.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(otherUserId, relationType);
    }

    /** Marks a user's account as cancelled; reads of it then answer -13006. */
    public void cancelAccount(long userId) {
        JsonObject user = users.get(userId);
        if (user != null) {
            user.addProperty("status", "logout");
        }
    }

    /** The operators change the config: each part given replaces the server's own part of that name. */
    public void setConfig(JsonObject config) {
        JsonObject merged = defaultConfig.deepCopy();
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        this.config = merged;
    }

    public void setSplash(JsonObject splash) {
        this.splash = splash;
    }

    public synchronized Integer relationOf(long userId, long otherUserId) {
        Map<Long, Integer> mine = relations.get(userId);
        return mine == null ? null : mine.get(otherUserId);
    }

    public synchronized boolean isMatched(long userId, long otherUserId) {
        for (long[] m : matches) {
            if (m[0] == Math.min(userId, otherUserId) && m[1] == Math.max(userId, otherUserId)) {
                return true;
            }
        }
        return false;
    }

    public byte[] file(String url) {
        return files.get(url);
    }

    public List<String> deviceMarksOf(long userId) {
        List<String> marks = deviceMarks.get(userId);
        return marks == null ? new ArrayList<>() : new ArrayList<>(marks);
    }

    /** The chat messages one user has sent to another, oldest first. */
    public synchronized List<JsonObject> messagesFrom(long senderId, long receiverId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (m.get("senderID").getAsLong() == senderId && m.get("receiverID").getAsLong() == receiverId) {
                list.add(m.deepCopy());
            }
        }
        return list;
    }

    public JsonObject user(long userId) {
        JsonObject user = users.get(userId);
        return user == null ? null : user.deepCopy();
    }

    // ---- HTTP ----

    static final class Reply {
        final int status;
        final String body;

        /** a binary body (protobuf) instead of the JSON text, or null */
        byte[] bytes;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request as an area's routes see it. */
    static final class Request {
        final HttpExchange exchange;
        /** "account", "core" or "cloud": the host name's first label */
        final String service;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;

        Request(HttpExchange exchange, String service, String method, String path, Map<String, String> query, byte[] body) {
            this.exchange = exchange;
            this.service = service;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        boolean is(String service, String method, String path) {
            return this.service.equals(service) && this.method.equals(method) && this.path.equals(path);
        }

        /** The path's groups when it matches the pattern on that host and method, else null. */
        Matcher match(String service, String method, String pattern) {
            if (!this.service.equals(service) || !this.method.equals(method)) {
                return null;
            }
            Matcher m = Pattern.compile(pattern).matcher(path);
            return m.matches() ? m : null;
        }

        JsonObject json() {
            return StandInBackend.json(body);
        }
    }

    /** The endpoints of one area: the reply, or null when the request is not one of them. */
    interface Routes {
        Reply route(Request request) throws IOException, ApiError;
    }

    static final class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (ApiError e) {
            JsonObject err = new JsonObject();
            err.addProperty("code", e.code);
            err.addProperty("msg", e.getMessage());
            reply = new Reply(e.status, err.toString());
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("code", CODE_BAD_REQUEST);
            err.addProperty("msg", String.valueOf(e.getMessage()));
            reply = new Reply(400, err.toString());
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? "application/x-protobuf" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex) throws IOException, ApiError {
        String host = ex.getRequestHeaders().getFirst("Host");
        String hostName = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String service = hostName.endsWith("." + BASE_DOMAIN)
                ? hostName.substring(0, hostName.length() - BASE_DOMAIN.length() - 1) : "";
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());

        switch (service) {
            case "account":
                if (method.equals("POST") && path.equals("/v1/phone-code")) return sendCode(json(body));
                if (method.equals("GET") && path.equals("/inner/phone-code")) return sentCodes(query.get("phone"));
                if (method.equals("POST") && path.equals("/v1/oauth/tokens")) return login(json(body));
                break;
            case "core":
                if (method.equals("GET") && path.equals("/v1/users/me")) return ok(me(ex));
                if (method.equals("PATCH") && path.equals("/v1/user")) return updateMe(ex, json(body));
                if (method.equals("GET") && path.startsWith("/v1/users/") && !path.equals("/v1/users/me/verifications")) return getUser(ex, path.substring("/v1/users/".length()));
                if (method.equals("GET") && path.equals("/v2/rec-cards")) return recCards(ex, query);
                if (method.equals("POST") && path.equals("/v1/relationships")) return postRelation(ex, json(body));
                if (method.equals("POST") && path.equals("/v1/messages")) return postMessage(ex, json(body));
                if (method.equals("POST") && path.equals("/v1/device-marks")) return deviceMarks(ex, json(body));
                if (method.equals("POST") && path.equals("/v1/detect-face")) return detectFace(ex, body);
                if (method.equals("GET") && path.equals("/v1/configs")) return ok(config);
                if (method.equals("GET") && path.equals("/v1/splash")) return ok(splash);
                if (method.equals("GET") && path.startsWith("/v2/users/")) return getUser(ex, path.substring("/v2/users/".length()));
                break;
            case "cloud":
                Matcher upload = Pattern.compile("/v2/([^/]+)/upload").matcher(path);
                if (method.equals("POST") && upload.matches()) return upload(ex, upload.group(1), body);
                if (method.equals("GET") && path.startsWith("/files/")) return serveFile(host, path);
                break;
            default:
                break;
        }
        Request request = new Request(ex, service, method, path, query, body);
        for (Routes area : areas) {
            Reply reply = area.route(request);
            if (reply != null) {
                return reply;
            }
        }
        throw new ApiError(404, CODE_NOT_FOUND, "no such endpoint: " + method + " " + path);
    }

    static Reply ok(JsonElement json) {
        return new Reply(200, json.toString());
    }

    // ---- account ----

    private static String phoneKey(String countryCode, String phone) {
        return (countryCode == null ? "86" : countryCode) + "-" + phone;
    }

    private synchronized Reply sendCode(JsonObject req) throws ApiError {
        String phone = string(req, "phone");
        if (phone == null || phone.isEmpty()) {
            throw new ApiError(400, CODE_MISSING_PHONE, "请输入手机号");
        }
        String countryCode = string(req, "countryCode");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        pendingCodes.put(phoneKey(countryCode, phone), code);
        JsonObject sms = new JsonObject();
        sms.addProperty("action", string(req, "action"));
        sms.addProperty("countryCode", countryCode);
        sms.addProperty("createdTime", iso(new Date()));
        sms.addProperty("mobileNumber", phone);
        sms.addProperty("smsCode", code);
        smsLog.add(sms);
        return ok(new JsonObject());
    }

    private synchronized Reply sentCodes(String phone) {
        JsonArray list = new JsonArray();
        for (JsonObject sms : smsLog) {
            if (phone != null && phone.equals(string(sms, "mobileNumber"))) {
                list.add(sms);
            }
        }
        return ok(list);
    }

    private synchronized Reply login(JsonObject req) throws ApiError {
        String phone = string(req, "phone");
        String code = string(req, "code");
        String key = phoneKey(string(req, "countryCode"), phone);
        String expected = pendingCodes.get(key);
        String password = string(req, "password");
        if (password != null) {
            if (!account.passwordMatches(key, password)) {
                throw new ApiError(400, AccountBackend.CODE_WRONG_PASSWORD, "手机号或密码错误");
            }
        } else if (phone == null || code == null || expected == null || !expected.equals(code)) {
            throw new ApiError(400, CODE_WRONG_SMS_CODE, "验证码错误");
        } else {
            pendingCodes.remove(key);
        }
        Long userId = accounts.get(key);
        if (userId == null) {
            userId = nextUserId.getAndIncrement();
            accounts.put(key, userId);
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("status", "active");
            users.put(userId, user);
        }
        byte[] tokenBytes = new byte[24];
        random.nextBytes(tokenBytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(tokenBytes);
        tokens.put(userId, token);
        JsonObject resp = new JsonObject();
        resp.addProperty("accessToken", token);
        resp.addProperty("expireTime", iso(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        resp.addProperty("userID", userId);
        resp.addProperty("dualCheck", false);
        return ok(resp);
    }

    /** The user the request is signed for: HMAC-SHA256 over "id:ts" under that user's token. */
    long caller(HttpExchange ex) throws ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = auth == null ? null : AUTH.matcher(auth);
        if (m == null || !m.matches()) {
            throw new ApiError(401, CODE_AUTH_FAILED, "未登录");
        }
        long id = Long.parseLong(m.group(1));
        long ts = Long.parseLong(m.group(2));
        String token = tokens.get(id);
        if (token == null || Math.abs(System.currentTimeMillis() / 1000 - ts) > SIGNATURE_WINDOW_SECONDS
                || !hmac(token, id + ":" + ts).equals(m.group(3))) {
            throw new ApiError(401, CODE_AUTH_FAILED, "登录已失效");
        }
        return id;
    }

    private static String hmac(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users ----

    /** A cancelled account (its session still signed) answers -13006 until it is activated again. */
    private JsonObject me(HttpExchange ex) throws ApiError {
        JsonObject user = users.get(caller(ex));
        if ("logout".equals(string(user, "status"))) {
            throw new ApiError(403, CODE_ACCOUNT_CANCELLED, "账号已注销");
        }
        return user;
    }

    private synchronized Reply updateMe(HttpExchange ex, JsonObject patch) throws ApiError {
        JsonObject user = users.get(caller(ex));
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            // the server's own parts: memberships come from settled orders, verifications from the identity endpoints
            if (e.getKey().equals("id") || e.getKey().equals("status") || e.getKey().equals("memberships")
                    || e.getKey().equals("membership") || e.getKey().equals("verifications")) {
                continue;
            }
            merge(user, e.getKey(), e.getValue());
        }
        // the server works the age out from the birth date the app sends (ISO 8601, the app's own days)
        String birth = string(info(user), "birthDate");
        if (birth != null) {
            LocalDate born = Instant.parse(birth).atZone(ZoneId.systemDefault()).toLocalDate();
            info(user).addProperty("age", AccountBackend.age(born.getYear(), born.getMonthValue() * 100 + born.getDayOfMonth()));
        }
        return ok(user);
    }

    /**
     * Each part the PATCH names replaces that part whole (the app sends a changed part whole, e.g.
     * the full info, so a voice deleted from the info is gone); a part it leaves out or sends as
     * null stays as it was.
     */
    private static void merge(JsonObject target, String key, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return;
        }
        target.add(key, value.deepCopy());
    }

    /** The user as the caller sees it: with the user's like of the caller, as the cards carry it. */
    private synchronized Reply getUser(HttpExchange ex, String idText) throws ApiError {
        long me = caller(ex);
        JsonObject user;
        try {
            user = users.get(Long.parseLong(idText));
        } catch (NumberFormatException e) {
            user = null;
        }
        if (user == null) {
            throw new ApiError(404, CODE_NOT_FOUND, "用户不存在");
        }
        if ("logout".equals(string(user, "status"))) {
            throw new ApiError(404, CODE_ACCOUNT_CANCELLED, "该用户已注销");
        }
        JsonArray one = new JsonArray();
        one.add(user);
        return ok(discovery.withLikesOf(me, one).get(0));
    }

    // ---- recommendations and relations ----

    private synchronized Reply recCards(HttpExchange ex, Map<String, String> query) throws ApiError {
        long me = caller(ex);
        Map<Long, Integer> mine = relations.getOrDefault(me, new HashMap<>());
        String myGender = string(info(users.get(me)), "gender");
        JsonArray cards = new JsonArray();
        JsonArray vipCards = new JsonArray();
        for (JsonObject user : users.values()) {
            long id = user.get("id").getAsLong();
            JsonObject info = info(user);
            if (id == me || mine.containsKey(id) || info == null || "logout".equals(string(user, "status"))) {
                continue;
            }
            // Cards show the other gender when the caller has told its own.
            if (myGender != null && myGender.equals(string(info, "gender"))) {
                continue;
            }
            // The filter the caller saved (/v1/setting) narrows the cards.
            // VIP users' cards come after the free ones, where the non-VIP gate's text puts them (the day's free cards are over).
            if (discovery.passesFilter(me, user)) {
                (isVip(user) ? vipCards : cards).add(user);
            }
        }
        cards.addAll(vipCards);
        // A link or push that names a user (otherUserId) shows that user first.
        JsonObject named = parseId(query.get("otherUserId")) == null ? null : users.get(parseId(query.get("otherUserId")));
        if (named != null && named.get("id").getAsLong() != me && !"logout".equals(string(named, "status"))) {
            cards.remove(named);
            JsonArray first = new JsonArray();
            first.add(named);
            first.addAll(cards);
            cards = first;
        }
        if (cards.size() == 0) {
            throw new ApiError(404, CODE_NO_MORE_CARDS, "今天的推荐已经看完了");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("currentNum", cards.size());
        resp.addProperty("swipedNum", mine.size());
        resp.add("cards", discovery.withLikesOf(me, cards));
        resp.addProperty("cardsSource", query.getOrDefault("source", "dailyRecommend"));
        resp.addProperty("recommendBaseLimitCardsNum", REC_BASE_LIMIT_CARDS);
        resp.addProperty("recommendMyLifeLimitCardsNum", 5);
        resp.addProperty("recommendPVipLimitCardsNum", 20);
        return ok(resp);
    }

    private synchronized Reply postRelation(HttpExchange ex, JsonObject req) throws ApiError {
        long me = caller(ex);
        Long other = req.has("otherUserID") && !req.get("otherUserID").isJsonNull() ? req.get("otherUserID").getAsLong() : null;
        int type = req.has("relationType") && !req.get("relationType").isJsonNull() ? req.get("relationType").getAsInt() : 3;
        if (other == null || !users.containsKey(other) || other == me) {
            throw new ApiError(404, CODE_NOT_FOUND, "用户不存在");
        }
        if (type == 1 && !isVip(users.get(me))) {
            String day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
            Map<String, Integer> perDay = likesPerDay.computeIfAbsent(me, k -> new HashMap<>());
            int today = perDay.getOrDefault(day, 0);
            if (today >= DAILY_LIKE_LIMIT) {
                throw new ApiError(403, CODE_LIKE_LIMIT, "今日喜欢次数已用完");
            }
            perDay.put(day, today + 1);
        }
        relations.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).put(other, type);
        Integer theirs = relationOf(other, me);
        boolean matching = type == 1 && theirs != null && theirs == 1;
        if (matching && !isMatched(me, other)) {
            matches.add(new long[]{Math.min(me, other), Math.max(me, other)});
        }
        if (type != 1) {
            matches.removeIf(m -> m[0] == Math.min(me, other) && m[1] == Math.max(me, other));
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("userID", me);
        resp.addProperty("otherUserID", other);
        resp.addProperty("isMatching", matching);
        resp.addProperty("relationType", type);
        return ok(resp);
    }

    private static Long parseId(String text) {
        try {
            return text == null ? null : Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean isVip(JsonObject user) {
        JsonObject memberships = user.has("memberships") && user.get("memberships").isJsonObject()
                ? user.getAsJsonObject("memberships") : null;
        JsonElement pvip = memberships == null ? null : memberships.get("pvip");
        return pvip != null && pvip.isJsonObject() && pvip.getAsJsonObject().has("active")
                && pvip.getAsJsonObject().get("active").getAsBoolean();
    }

    // ---- messages ----

    /** Keeps the message as sent by the caller, with the server's id and time; the receiver must exist. */
    private synchronized Reply postMessage(HttpExchange ex, JsonObject req) throws ApiError {
        long me = caller(ex);
        JsonElement receiver = req.get("receiverID");
        if (receiver == null || receiver.isJsonNull() || !users.containsKey(receiver.getAsLong())) {
            throw new ApiError(404, CODE_NOT_FOUND, "用户不存在");
        }
        JsonObject message = req.deepCopy();
        message.addProperty("id", nextMessageId.getAndIncrement());
        message.addProperty("senderID", me);
        message.addProperty("createdTime", iso(new Date()));
        messages.add(message);
        chat.delivered(message);
        return ok(message);
    }

    // ---- device marks ----

    private Reply deviceMarks(HttpExchange ex, JsonObject req) throws ApiError {
        long me;
        try {
            me = caller(ex);
        } catch (ApiError notLoggedIn) {
            me = 0;
        }
        String smnd = string(req, "smnd");
        if (smnd == null || smnd.isEmpty()) {
            throw new ApiError(400, CODE_BAD_REQUEST, "smnd is required");
        }
        deviceMarks.computeIfAbsent(me, k -> new ArrayList<>()).add(smnd);
        return ok(new JsonObject());
    }

    // ---- files ----

    private Reply upload(HttpExchange ex, String bucket, byte[] body) throws ApiError {
        List<Part> parts = multipart(ex, body);
        if (parts.isEmpty()) {
            throw new ApiError(400, CODE_BAD_REQUEST, "no file");
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonArray media = new JsonArray();
        for (Part part : parts) {
            String url = "http://" + host + "/files/" + bucket + "/" + nextFileId.getAndIncrement() + "/" + part.fileName;
            files.put(url, part.data);
            JsonObject item = new JsonObject();
            item.addProperty("url", url);
            item.addProperty("mediaType", part.contentType);
            item.addProperty("name", part.fileName);
            int[] size = FaceDetector.imageSize(part.data);
            if (size != null) {
                JsonArray wh = new JsonArray();
                wh.add(size[0]);
                wh.add(size[1]);
                item.add("size", wh);
            }
            media.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("media", media);
        JsonObject resp = new JsonObject();
        resp.add("data", data);
        return ok(resp);
    }

    private Reply serveFile(String host, String path) throws ApiError {
        byte[] data = files.get("http://" + host + path);
        if (data == null) {
            throw new ApiError(404, CODE_NOT_FOUND, "no such file");
        }
        Reply reply = new Reply(200, "");
        reply.bytes = data; // the file's bytes as stored, not re-encoded as text
        return reply;
    }

    // ---- face detection ----

    private Reply detectFace(HttpExchange ex, byte[] body) throws ApiError {
        long me = caller(ex);
        List<Part> parts = multipart(ex, body);
        if (parts.isEmpty()) {
            throw new ApiError(400, CODE_BAD_REQUEST, "no image");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("userID", me);
        resp.addProperty("existFace", FaceDetector.hasFace(parts.get(0).data));
        return ok(resp);
    }

    // ---- helpers ----

    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    static List<Part> multipart(HttpExchange ex, byte[] body) throws ApiError {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (m == null || !m.find()) {
            throw new ApiError(400, CODE_BAD_REQUEST, "multipart body expected");
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            part.data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, part.data, 0, part.data.length);
            if (part.fileName != null) {
                try {
                    part.fileName = URLDecoder.decode(part.fileName, "UTF-8");
                } catch (IOException ignored) {
                    // keep the name as sent
                }
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.put(key, value);
            } catch (IOException ignored) {
                // skip a malformed pair
            }
        }
        return query;
    }

    static JsonObject json(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static JsonObject info(JsonObject user) {
        return user != null && user.has("info") && user.get("info").isJsonObject() ? user.getAsJsonObject("info") : null;
    }

    static String string(JsonObject obj, String key) {
        if (obj == null || !obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        return obj.get(key).getAsString();
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Used by the face detector to read the uploaded bytes. */
    static InputStream stream(byte[] data) {
        return new ByteArrayInputStream(data);
    }
}
