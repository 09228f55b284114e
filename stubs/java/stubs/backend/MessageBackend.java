package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.galravan.photon.push.PushMessageDispatcher;

import java.text.ParsePosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

/**
 * A stand-in for the core host's chat endpoints, an area of {@link StandInBackend} (same server,
 * users, matches, messages and signature check): the message sync ({@code GET /v2/messages}), the
 * matches made from mutual likes ({@code GET}/{@code POST /v1/matchings}, recovering an expired one
 * with {@code PUT /v1/matchings/{id}}), blocking ({@code POST /v1/shield}), the read time of a
 * conversation ({@code GET}/{@code PATCH /v1/conversation/{otherUserId}}), the conversation tip,
 * and the message centre's notifications: notes, and the likes and comments of group posts
 * ({@code GET /v1/notifications}, {@code POST /v1/notes}). State in memory; answers are worked out from it and the request.
 * Each new message's notice goes to the receiver through the push servers of the backend ({@link #delivered}).
 */
public final class MessageBackend implements StandInBackend.Routes {

    private final StandInBackend backend;
    /** "low:high" user ids -> the match's record: id, since, createdTime, recoveredTime */
    private final Map<String, JsonObject> matchRecords = new HashMap<>();
    /** "reader:other" -> when the reader last read the conversation with the other user */
    private final Map<String, Date> readTimes = new HashMap<>();
    /** every notification, each with the user it is addressed to under "to" */
    private final List<JsonObject> notifications = new ArrayList<>();
    /** how many of the backend's messages {@link #recordNewMatches} has looked at */
    private int messagesSeen;
    private long nextMatchId = 1;
    private long nextSince = 1;
    private long nextNotificationId = 1;

    MessageBackend(StandInBackend backend) {
        this.backend = backend;
    }

    // ---- what another user's app would do, for a test ----

    /** A text message from one user to another, as the sender's app posts it. */
    public JsonObject sendText(long from, long to, String text) {
        synchronized (backend) {
            JsonObject value = new JsonObject();
            value.addProperty("value", text);
            return addMessage(from, to, "text", value);
        }
    }

    /** A note (a message-centre notification) from one user to another, as LeaveNoteDialog posts it. */
    public JsonObject sendNote(long from, long to, String text) {
        return sendNote(from, to, text, 0);
    }

    /** A note with flowers (LeaveNoteDialog's flower ticked) from one user to another. */
    public JsonObject sendNote(long from, long to, String text, int flowers) {
        synchronized (backend) {
            JsonObject note = new JsonObject();
            note.addProperty("otherUserId", to);
            note.addProperty("textContent", text);
            note.addProperty("flowerNum", flowers);
            try {
                return addNote(from, note);
            } catch (ApiError e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /** When the reader last told it read the conversation with the other user, or null. */
    public Date readTimeOf(long reader, long other) {
        synchronized (backend) {
            return readTimes.get(reader + ":" + other);
        }
    }

    // ---- HTTP ----

    @Override
    public Reply route(Request r) throws ApiError {
        if (!r.service.equals("core")) {
            return null;
        }
        Matcher matchId = r.match("core", "PUT", "/v1/matchings/(-?\\d+)");
        Matcher conversation = r.match("core", r.method, "/v1/conversation/(-?\\d+)");
        Matcher tip = r.match("core", "GET", "/v1/conversation-tip/(-?\\d+)");
        String path = r.path;
        boolean known = matchId != null || conversation != null || tip != null || path.equals("/v2/messages")
                || path.equals("/v1/matchings") || path.equals("/v1/shield") || path.equals("/v1/notifications")
                || path.equals("/v1/notes");
        if (!known) {
            return null;
        }
        long me = backend.caller(r.exchange);
        synchronized (backend) {
            recordNewMatches();
            JsonElement reply = null;
            if (r.is("core", "GET", "/v2/messages")) reply = messages(me, r.query);
            else if (r.is("core", "GET", "/v1/matchings")) reply = matches(me, r.query);
            else if (r.is("core", "POST", "/v1/matchings")) reply = unmatch(me, id(r.json(), "otherUserID"));
            else if (r.is("core", "POST", "/v1/shield")) reply = unmatch(me, id(r.json(), "userId"));
            else if (matchId != null) reply = recover(me, Long.parseLong(matchId.group(1)));
            else if (conversation != null && r.method.equals("GET")) reply = readTime(me, Long.parseLong(conversation.group(1)));
            else if (conversation != null && r.method.equals("PATCH")) reply = setReadTime(me, Long.parseLong(conversation.group(1)), r.json());
            else if (tip != null) reply = tip(me, Long.parseLong(tip.group(1)));
            else if (r.is("core", "GET", "/v1/notifications")) reply = notifications(me, r.query);
            else if (r.is("core", "POST", "/v1/notes")) reply = addNote(me, r.json());
            return reply == null ? null : StandInBackend.ok(reply);
        }
    }

    private static long id(JsonObject body, String key) throws ApiError {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            throw new ApiError(400, StandInBackend.CODE_BAD_REQUEST, key + " is required");
        }
        return e.getAsLong();
    }

    private static int param(Map<String, String> query, String key, int fallback) {
        String v = query.get(key);
        return v == null || v.isEmpty() ? fallback : (int) Long.parseLong(v);
    }

    private static String pair(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    // ---- messages ----

    private JsonObject addMessage(long from, long to, String type, JsonObject text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", backend.nextMessageId.getAndIncrement());
        message.addProperty("msgType", type);
        message.addProperty("senderID", from);
        message.addProperty("receiverID", to);
        message.addProperty("createdTime", StandInBackend.iso(new Date()));
        message.add("text", text);
        backend.messages.add(message);
        delivered(message);
        return message;
    }

    /** The push alias the app registers for a user on a custom domain (EnvironmentConfig.getBucketPrefix() + id). */
    static final String ALIAS_PREFIX = "acme-x-pairhub.staging-";

    /**
     * Hands a new message's notice to the push servers for the receiver's alias, which reaches the
     * receiver's app while it is connected: a notification whose scheme (the launcher's "scheme"
     * extra) has the host "message" and the sender as otherUserID, which the app answers with a sync.
     */
    void delivered(JsonObject message) {
        long from = message.get("senderID").getAsLong();
        JsonElement text = message.get("text");
        JsonElement value = text != null && text.isJsonObject() ? text.getAsJsonObject().get("value") : null;
        JsonObject notice = new JsonObject();
        notice.addProperty("id", message.get("id").getAsString());
        notice.addProperty("type", message.get("id").getAsString());
        notice.addProperty("title", StandInBackend.string(StandInBackend.info(backend.users.get(from)), "name"));
        notice.addProperty("text", value != null && value.isJsonPrimitive() ? value.getAsString() : null);
        // the launch intent in Intent.toUri form; its extra "scheme" is weltelor://message?otherUserID=<from>, URI-encoded
        notice.addProperty("action", "#Intent;component=com.weltelor.app/com.weltelor.x.ui.SplashAct;"
                + "S.scheme=weltelor%3A%2F%2Fmessage%3FotherUserID%3D" + from + ";end");
        backend.push().push(ALIAS_PREFIX + message.get("receiverID").getAsLong(), PushMessageDispatcher.TYPE_NOTIFY, notice.toString());
    }

    /** The messages addressed to the caller after the cursor (a message id), oldest first. */
    private JsonObject messages(long me, Map<String, String> query) {
        long since = param(query, "since", 0);
        int limit = param(query, "limit", 100);
        JsonArray list = new JsonArray();
        JsonObject vip = new JsonObject();
        for (JsonObject m : backend.messages) {
            if (list.size() >= limit) {
                break;
            }
            if (m.get("receiverID").getAsLong() == me && m.get("id").getAsLong() > since) {
                list.add(m.deepCopy());
                long sender = m.get("senderID").getAsLong();
                JsonObject user = backend.users.get(sender);
                vip.addProperty(String.valueOf(sender), user != null && StandInBackend.isVip(user));
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("messages", list);
        resp.add("userInfos", vip);
        return resp;
    }

    private Date lastMessageTime(long a, long b) {
        Date last = null;
        for (JsonObject m : backend.messages) {
            long s = m.get("senderID").getAsLong();
            long r = m.get("receiverID").getAsLong();
            if ((s == a && r == b) || (s == b && r == a)) {
                last = parse(m.get("createdTime").getAsString());
            }
        }
        return last;
    }

    // ---- matches ----

    /**
     * Gives each match that the likes made a record (id, since, time) and sends the automatic
     * greetings of the two users who have theirs switched on. A message to a user one has no match
     * with (a hello from the same-city page) makes a same-city match: active for the sender,
     * passive for the receiver.
     */
    private void recordNewMatches() {
        for (long[] m : backend.matches) {
            String key = pair(m[0], m[1]);
            if (!matchRecords.containsKey(key)) {
                matchRecords.put(key, newRecord());
                greet(m[0], m[1]);
                greet(m[1], m[0]);
            }
        }
        for (; messagesSeen < backend.messages.size(); messagesSeen++) {
            JsonObject m = backend.messages.get(messagesSeen);
            long from = m.get("senderID").getAsLong();
            long to = m.get("receiverID").getAsLong();
            if (!matchRecords.containsKey(pair(from, to)) && !"selfMessage".equals(StandInBackend.string(m, "msgType"))) {
                JsonObject record = newRecord();
                record.addProperty("greeter", from);
                matchRecords.put(pair(from, to), record);
                backend.matches.add(new long[]{Math.min(from, to), Math.max(from, to)});
            }
        }
    }

    private JsonObject newRecord() {
        JsonObject record = new JsonObject();
        record.addProperty("id", nextMatchId++);
        record.addProperty("since", nextSince++);
        record.addProperty("createdTime", new Date().getTime());
        return record;
    }

    /** The greeting goes to the other user as text, and to the greeter as its own "selfMessage". */
    private void greet(long greeter, long other) {
        JsonObject auto = backend.money().autoMessage(greeter);
        String content = StandInBackend.string(auto, "content");
        if (!auto.has("switch") || !auto.get("switch").getAsBoolean() || content == null || content.isEmpty()) {
            return;
        }
        JsonObject text = new JsonObject();
        text.addProperty("value", content);
        addMessage(greeter, other, "text", text);
        addMessage(other, greeter, "selfMessage", text.deepCopy());
    }

    private int matchExMinutes() {
        JsonObject config = backend.config;
        return config.has("matchExMinutes") ? config.get("matchExMinutes").getAsInt() : 2880;
    }

    /** The caller's side of a match: it expires matchExMinutes after its last message, recovery or creation. */
    private JsonObject matchOf(long me, long other, JsonObject record) {
        long start = record.get("createdTime").getAsLong();
        if (record.has("recoveredTime")) {
            start = Math.max(start, record.get("recoveredTime").getAsLong());
        }
        Date last = lastMessageTime(me, other);
        if (last != null) {
            start = Math.max(start, last.getTime());
        }
        JsonObject match = new JsonObject();
        match.addProperty("id", record.get("id").getAsLong());
        match.addProperty("userID", me);
        match.addProperty("otherUserID", other);
        boolean greeting = record.has("greeter");
        match.addProperty("source", greeting ? 5 : 0);
        match.addProperty("status", 1);
        match.addProperty("canChat", true);
        match.addProperty("since", record.get("since").getAsLong());
        match.addProperty("createdTime", StandInBackend.iso(new Date(record.get("createdTime").getAsLong())));
        match.addProperty("matchingType", !greeting ? 0 : record.get("greeter").getAsLong() == me ? 1 : 2);
        match.addProperty("expiredTime", StandInBackend.iso(new Date(start + matchExMinutes() * 60_000L)));
        return match;
    }

    private JsonArray matches(long me, Map<String, String> query) {
        long since = param(query, "since", 0);
        int limit = param(query, "limit", 100);
        List<JsonObject> list = new ArrayList<>();
        for (long[] m : backend.matches) {
            if (m[0] != me && m[1] != me) {
                continue;
            }
            JsonObject record = matchRecords.get(pair(m[0], m[1]));
            if (record.get("since").getAsLong() > since) {
                list.add(matchOf(me, m[0] == me ? m[1] : m[0], record));
            }
        }
        list.sort((a, b) -> Long.compare(a.get("since").getAsLong(), b.get("since").getAsLong()));
        JsonArray array = new JsonArray();
        for (JsonObject match : list.subList(0, Math.min(limit, list.size()))) {
            array.add(match);
        }
        return array;
    }

    /** Unmatch or block: the match is gone and the caller no longer likes the other user. */
    private JsonObject unmatch(long me, long other) throws ApiError {
        if (!backend.users.containsKey(other)) {
            throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "用户不存在");
        }
        backend.matches.removeIf(m -> pair(m[0], m[1]).equals(pair(me, other)));
        matchRecords.remove(pair(me, other));
        backend.addRelation(me, other, 3);
        return new JsonObject();
    }

    /** Recovers an expired match of the caller for the coins the charging standard asks. */
    private JsonObject recover(long me, long matchId) throws ApiError {
        for (Map.Entry<String, JsonObject> e : matchRecords.entrySet()) {
            String[] ids = e.getKey().split(":");
            boolean mine = Long.parseLong(ids[0]) == me || Long.parseLong(ids[1]) == me;
            if (mine && e.getValue().get("id").getAsLong() == matchId) {
                backend.money().spendRecoverMatching(me);
                e.getValue().addProperty("recoveredTime", new Date().getTime());
                return new JsonObject();
            }
        }
        throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "no such match");
    }

    // ---- read times and tips ----

    /** When the other user last read the conversation with the caller. */
    private JsonObject readTime(long me, long other) throws ApiError {
        Date time = readTimes.get(other + ":" + me);
        if (time == null) {
            throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "not read yet");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("userId", me);
        resp.addProperty("otherUserId", other);
        resp.addProperty("latestTime", StandInBackend.iso(time));
        return resp;
    }

    private JsonObject setReadTime(long me, long other, JsonObject body) throws ApiError {
        String latest = StandInBackend.string(body, "latestTime");
        if (latest == null) {
            throw new ApiError(400, StandInBackend.CODE_BAD_REQUEST, "latestTime is required");
        }
        readTimes.put(me + ":" + other, parse(latest));
        return new JsonObject();
    }

    private JsonObject tip(long me, long other) throws ApiError {
        JsonObject user = backend.users.get(other);
        if (user == null) {
            throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "用户不存在");
        }
        String style;
        String content;
        int sent = 0;
        int received = 0;
        for (JsonObject m : backend.messages) {
            long s = m.get("senderID").getAsLong();
            long r = m.get("receiverID").getAsLong();
            boolean own = "selfMessage".equals(StandInBackend.string(m, "msgType"));
            if (s == me && r == other && !own) sent++;
            if (s == other && r == me && !own) received++;
        }
        if ("logout".equals(StandInBackend.string(user, "status"))) {
            style = "warning";
            content = "对方已注销账号";
        } else if (!backend.isMatched(me, other)) {
            style = "notInteractive";
            content = "你们已不是匹配关系，无法发送消息";
        } else if (sent == 0 && received == 0) {
            style = "default";
            content = "你们已匹配成功，打个招呼吧";
        } else if (received == 0) {
            style = "attention";
            content = "对方还没有回复你，耐心等一等";
        } else {
            style = "default";
            content = null;
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("tipStyle", style);
        resp.addProperty("tipType", style);
        resp.addProperty("tipContent", content);
        return resp;
    }

    // ---- notifications ----

    private JsonObject addNote(long me, JsonObject req) throws ApiError {
        long to = id(req, "otherUserId");
        JsonObject receiver = backend.users.get(to);
        if (receiver == null || to == me) {
            throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "用户不存在");
        }
        JsonObject sender = StandInBackend.info(backend.users.get(me));
        JsonObject senderInfo = new JsonObject();
        senderInfo.addProperty("id", me);
        if (sender != null) {
            senderInfo.add("name", sender.get("name"));
            senderInfo.add("gender", sender.get("gender"));
            senderInfo.add("age", sender.get("age"));
            if (sender.has("avatar") && sender.get("avatar").isJsonObject()) {
                senderInfo.add("avatar", sender.getAsJsonObject("avatar").get("image"));
            }
        }
        int flowers = req.has("flowerNum") && !req.get("flowerNum").isJsonNull() ? req.get("flowerNum").getAsInt() : 0;
        JsonObject note = new JsonObject();
        note.add("textContent", req.get("textContent"));
        note.add("sendUserInfo", senderInfo);
        note.addProperty("noteType", req.has("noteType") && !req.get("noteType").isJsonNull() ? req.get("noteType").getAsInt() : 0);
        note.add("reference", req.get("reference"));
        if (flowers > 0) {
            JsonObject flower = new JsonObject();
            flower.addProperty("num", flowers);
            note.add("flower", flower);
            backend.money().addGifts(me, to, flowers);
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", nextNotificationId++);
        n.addProperty("notifyType", flowers > 0 ? 2 : 1);
        n.addProperty("createdTime", StandInBackend.iso(new Date()));
        n.add("note", note);
        n.addProperty("userId", me);
        n.addProperty("otherUserId", to);
        n.addProperty("to", to);
        notifications.add(n);
        return n;
    }

    /** A group notification (a like or a comment of the user's post or comment) is one of the message centre's too. */
    void groupNotified(JsonObject groupNotify) {
        synchronized (backend) {
            JsonObject copy = groupNotify.deepCopy();
            long to = copy.remove("forUserId").getAsLong();
            JsonObject n = new JsonObject();
            n.addProperty("id", nextNotificationId++);
            n.addProperty("notifyType", 0);
            n.add("createdTime", copy.get("createdTime"));
            n.add("groupNotify", copy);
            n.add("userId", copy.get("userId"));
            n.addProperty("otherUserId", to);
            n.addProperty("to", to);
            notifications.add(n);
        }
    }

    /** The notifications addressed to the caller after the cursor (a notification id). */
    private JsonArray notifications(long me, Map<String, String> query) {
        long since = param(query, "since", 0);
        int size = param(query, "size", 100);
        JsonArray list = new JsonArray();
        for (JsonObject n : notifications) {
            if (list.size() < size && n.get("to").getAsLong() == me && n.get("id").getAsLong() > since) {
                list.add(n.deepCopy());
            }
        }
        return list;
    }

    private static Date parse(String iso) {
        try {
            return ISO8601Utils.parse(iso, new ParsePosition(0));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time: " + iso);
        }
    }
}
