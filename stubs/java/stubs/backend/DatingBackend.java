/*
 * Answers the "core" service's requests from in-memory maps and lists, with every public entry
 * point synchronized on this object and match() also locking the shared backend while it adds the
 * pair. route() sends paths under /v1/party/ to the room handlers and the rest to answer(), which
 * gives null for a path it does not know so the request falls through to other routes. A dating's
 * number code moves through post() actions and heartbeats, and a long-link beat reaches the same
 * heart() as the HTTP one once attach() has set the handler. Room messages are kept as protobuf
 * and pushed to the room's other members, but push() sends nothing until attach() has run.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.weltelor.longlink.server.LongLinkServer;
import com.weltelor.longlink.core.msg.LongLinkMessage;
import com.weltelor.x.longlink.LongLinkDatingBeats;
import com.weltelor.x.longlink.RoomMessage;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

/**
 * The dating and call endpoints of the stand-in backend's core host (datings between matched users
 * and their proposed times, the video dating's heartbeats, pop-up windows, contact requests, the
 * matchmaker's voice call), which cannot be had here. It is an area of {@link StandInBackend}: the
 * same server, the same users and matches, the caller known by the request's checked signature. It
 * keeps its state in memory and works every answer out from that state and the request.
 *
 * <p>A dating's status is the app's "hhmm" code: the stage times 100 plus the sub-status. Stage 1:
 * the owner (the proposer) waits for the other user to confirm one time; stage 2: the other user
 * proposed other times and the owner confirms; stage 3: confirmed, waiting to start; 4: a side is in
 * the call; 5: both are online; 6: done. Sub-statuses 1/6 cancel, 2/7 reject and 15/16 revoke, by the
 * owner or the other user.
 *
 * <p>The masked party: one party that is on, with one room. A user enrolls, and an enrolled user may
 * enter the room (asking for the room's base info enters it); the room's members, its text, image and
 * audio messages and the users' matching requests are kept. The room's user list and message list
 * are answered as protobuf in the app's own packet format (room_party in src/main/proto).
 */
public final class DatingBackend implements StandInBackend.Routes {

    public static final int CODE_NOT_FOUND = StandInBackend.CODE_NOT_FOUND;
    public static final int CODE_BAD_REQUEST = StandInBackend.CODE_BAD_REQUEST;
    public static final int CODE_NOT_MATCHED = -3001;
    public static final int CODE_WRONG_STATE = -3002;
    /** A proposed time that has passed or that a confirmed dating already takes. */
    public static final int CODE_TIME_INVALID = -3010;

    private final StandInBackend backend;
    private long nextDatingId = 1;
    /** dating id -> the dating: id, owner, other, status, times, start, end, channel, comment */
    private final Map<Long, JsonObject> datings = new LinkedHashMap<>();
    /** dating id -> (user id -> the last heartbeat status) */
    private final Map<Long, Map<Long, String>> hearts = new HashMap<>();
    /** popType -> the operators' pop-up content; each user is shown it once */
    private final Map<String, String> popUps = new HashMap<>();
    private final Map<Long, List<String>> popUpsShown = new HashMap<>();
    private final List<JsonObject> consults = new ArrayList<>();
    /** channel name -> the caller of a matchmaker voice call */
    private final Map<String, Long> voiceCalls = new LinkedHashMap<>();
    private final List<String> answeredCalls = new ArrayList<>();

    public static final String PARTY_ID = "party-1";
    public static final String ROOM_ID = "room-1";
    public static final int CODE_NOT_ENROLLED = -9001;
    public static final int CODE_EMPTY_MESSAGE = -9002;
    private final Set<Long> enrolled = new LinkedHashSet<>();
    private final Set<Long> roomMembers = new LinkedHashSet<>();
    private final List<RoomMessage.CommonMsgInfo> roomMessages = new ArrayList<>();
    /** "userId:anotherUserId" of the matching requests */
    private final List<String> matchings = new ArrayList<>();

    DatingBackend(StandInBackend backend) {
        this.backend = backend;
    }

    // ---- state that a test may set up or read, as other clients of the backend would ----

    /** Two users like each other, as their apps would, and so are matched. */
    public void match(long userId, long otherUserId) {
        backend.addRelation(userId, otherUserId, 1);
        backend.addRelation(otherUserId, userId, 1);
        synchronized (backend) {
            if (!backend.isMatched(userId, otherUserId)) {
                backend.matches.add(new long[]{Math.min(userId, otherUserId), Math.max(userId, otherUserId)});
            }
        }
    }

    /** The operators' console puts up a pop-up window of a type. */
    public synchronized void setPopUp(String popType, String content) {
        popUps.put(popType, content);
    }

    /** The matchmaker answers a voice call. */
    public synchronized void answerCall(String channelName) {
        answeredCalls.add(channelName);
    }

    /** The channel of the user's latest matchmaker voice call, or null. */
    public synchronized String lastCallOf(long userId) {
        String last = null;
        for (Map.Entry<String, Long> call : voiceCalls.entrySet()) {
            if (call.getValue() == userId) {
                last = call.getKey();
            }
        }
        return last;
    }

    /** The latest dating between two users, as the first of them sees it, or null. */
    public synchronized JsonObject datingOf(long userId, long otherUserId) {
        JsonObject found = null;
        for (JsonObject d : datings.values()) {
            if (involves(d, userId) && involves(d, otherUserId)) {
                found = d;
            }
        }
        return found == null ? null : view(found, userId);
    }

    /** The last heartbeat status a user saved for a dating, or null. */
    public synchronized String heartOf(long datingId, long userId) {
        Map<Long, String> h = hearts.get(datingId);
        return h == null ? null : h.get(userId);
    }

    public synchronized boolean isEnrolled(long userId) {
        return enrolled.contains(userId);
    }

    public synchronized boolean inRoom(long userId) {
        return roomMembers.contains(userId);
    }

    /** The room's messages, oldest first. */
    public synchronized List<RoomMessage.CommonMsgInfo> roomMessages() {
        return new ArrayList<>(roomMessages);
    }

    public synchronized List<String> matchings() {
        return new ArrayList<>(matchings);
    }

    /** A user enrolls and enters the room, as that user's app would. */
    public synchronized void enterRoom(long userId) {
        enrolled.add(userId);
        roomMembers.add(userId);
    }

    /** A member of the room sends a text to it, as that user's app would. */
    public synchronized void sendText(long userId, String text) throws ApiError {
        JsonObject req = new JsonObject();
        req.addProperty("msgType", "text");
        req.addProperty("roomId", ROOM_ID);
        JsonObject value = new JsonObject();
        value.addProperty("value", text);
        req.add("text", value);
        send(userId, req);
    }

    public synchronized List<JsonObject> consults() {
        return new ArrayList<>(consults);
    }

    // ---- HTTP ----

    @Override
    public synchronized Reply route(Request r) throws java.io.IOException, ApiError {
        if (!r.service.equals("core")) {
            return null;
        }
        if (r.path.startsWith("/v1/party/")) {
            return party(r, backend.caller(r.exchange));
        }
        JsonElement reply = answer(r);
        return reply == null ? null : StandInBackend.ok(reply);
    }

    private JsonElement answer(Request r) throws ApiError {
        String method = r.method;
        String path = r.path;
        Matcher byId = r.match("core", "GET", "/v1/datings/(-?\\d+)");
        Matcher through = r.match("core", "GET", "/v1/audio-call-through/([^/]+)");
        boolean known = path.equals("/v1/user-dating") || path.equals("/v1/user-datingtimes")
                || path.equals("/v1/dating-hearts") || path.equals("/v1/small-dating") || byId != null
                || path.equals("/v1/pop-up-window") || path.equals("/v1/pop-up-message") || path.equals("/v1/consults")
                || path.equals("/v1/audio-call") || through != null;
        if (!known) {
            return null;
        }
        long me = backend.caller(r.exchange);
        if (method.equals("GET") && path.equals("/v1/user-dating")) return list(me, r.query.get("otherUserID"));
        if (method.equals("POST") && path.equals("/v1/user-dating")) return post(me, r.json());
        if (method.equals("GET") && path.equals("/v1/user-datingtimes")) return times(r.query.get("userID"));
        if (method.equals("POST") && path.equals("/v1/dating-hearts")) return heart(me, r.json());
        if (method.equals("GET") && path.equals("/v1/small-dating")) return running(me);
        if (byId != null) return view(dating(me, Long.parseLong(byId.group(1))), me);
        if (method.equals("GET") && path.equals("/v1/pop-up-window")) return popUp(me, r.query.get("popType"));
        if (method.equals("GET") && path.equals("/v1/pop-up-message")) return new JsonObject();
        if (method.equals("POST") && path.equals("/v1/consults")) return consult(me, r.json());
        if (method.equals("GET") && path.equals("/v1/audio-call")) return voiceCall(me, r.query.get("source"));
        if (through != null) return callThrough(me, through.group(1));
        return null;
    }

    // ---- datings ----

    private JsonArray list(long me, String other) {
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>(datings.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i);
            if (involves(d, me) && (other == null || involves(d, Long.parseLong(other)))) {
                list.add(view(d, me));
            }
        }
        return list;
    }

    private JsonObject post(long me, JsonObject req) throws ApiError {
        String action = StandInBackend.string(req, "action");
        if (action == null) {
            return create(me, req);
        }
        JsonObject d = dating(me, req.has("datingID") ? req.get("datingID").getAsLong() : -1);
        int stage = d.get("status").getAsInt() / 100;
        int sub = d.get("status").getAsInt() % 100;
        boolean owner = d.get("owner").getAsLong() == me;
        boolean toConfirm = sub == 0 && (stage == 1 && !owner || stage == 2 && owner);
        switch (action) {
            case "confirm": {
                JsonArray picked = timesOf(req);
                if (!toConfirm || picked.size() != 1) {
                    throw new ApiError(403, CODE_WRONG_STATE, "约会状态已变化");
                }
                JsonObject range = picked.get(0).getAsJsonObject();
                if (!contains(d.getAsJsonArray("times"), range)) {
                    throw new ApiError(400, CODE_TIME_INVALID, "时间不在邀约中");
                }
                d.addProperty("status", 300);
                d.add("start", range.get("start"));
                d.add("end", range.get("end"));
                d.addProperty("channel", "dating-" + d.get("id").getAsLong());
                break;
            }
            case "updatetime": {
                JsonArray times = checkTimes(me, timesOf(req));
                if (sub != 0 || stage > 2) {
                    throw new ApiError(403, CODE_WRONG_STATE, "约会状态已变化");
                }
                d.add("times", times);
                d.addProperty("status", owner ? 100 : 200);
                break;
            }
            case "reject":
                if (!toConfirm) {
                    throw new ApiError(403, CODE_WRONG_STATE, "约会状态已变化");
                }
                d.addProperty("status", stage * 100 + (owner ? 2 : 7));
                break;
            case "revoke":
                if (sub != 0 || stage > 2 || toConfirm) {
                    throw new ApiError(403, CODE_WRONG_STATE, "约会状态已变化");
                }
                d.addProperty("status", stage * 100 + (owner ? 15 : 16));
                break;
            case "cancel":
                if (sub != 0 || stage != 3) {
                    throw new ApiError(403, CODE_WRONG_STATE, "约会已开始");
                }
                d.addProperty("status", stage * 100 + (owner ? 1 : 6));
                d.add("comment", req.get("comment"));
                break;
            case "comment":
                d.add("comment", req.get("comment"));
                break;
            default:
                throw new ApiError(400, CODE_BAD_REQUEST, "unknown action " + action);
        }
        return view(d, me);
    }

    private JsonObject create(long me, JsonObject req) throws ApiError {
        long other = req.has("datingUserID") ? req.get("datingUserID").getAsLong() : -1;
        if (!backend.users.containsKey(other) || other == me) {
            throw new ApiError(404, CODE_NOT_FOUND, "用户不存在");
        }
        if (!backend.isMatched(me, other)) {
            throw new ApiError(403, CODE_NOT_MATCHED, "配对后才能约会");
        }
        JsonArray times = checkTimes(me, timesOf(req));
        for (JsonObject d : datings.values()) {
            int status = d.get("status").getAsInt();
            if (involves(d, me) && involves(d, other) && status % 100 == 0 && status < 600) {
                throw new ApiError(403, CODE_WRONG_STATE, "你们已有进行中的约会");
            }
        }
        JsonObject d = new JsonObject();
        long id = nextDatingId++;
        d.addProperty("id", id);
        d.addProperty("owner", me);
        d.addProperty("other", other);
        d.addProperty("status", 100);
        d.add("times", times);
        d.addProperty("createdTime", StandInBackend.iso(new Date()));
        datings.put(id, d);
        return view(d, me);
    }

    /** The proposed times, each in the future and not taken by a confirmed dating of the caller. */
    private JsonArray checkTimes(long me, JsonArray times) throws ApiError {
        if (times.size() == 0) {
            throw new ApiError(400, CODE_BAD_REQUEST, "请选择时间");
        }
        JsonArray taken = confirmedTimes(java.util.Collections.singletonList(me));
        for (JsonElement t : times) {
            JsonObject range = t.getAsJsonObject();
            if (millis(range.get("start")) <= System.currentTimeMillis() || contains(taken, range)) {
                throw new ApiError(400, CODE_TIME_INVALID, "所选时间已失效，请重新选择");
            }
        }
        return times;
    }

    private JsonObject times(String userIds) {
        List<Long> ids = new ArrayList<>();
        for (String id : (userIds == null ? "" : userIds).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        JsonArray unconfirmed = new JsonArray();
        for (JsonObject d : datings.values()) {
            int status = d.get("status").getAsInt();
            if (status / 100 <= 2 && status % 100 == 0 && (ids.contains(owner(d)) || ids.contains(other(d)))) {
                unconfirmed.addAll(d.getAsJsonArray("times"));
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("confirmed", confirmedTimes(ids));
        resp.add("unconfirmed", unconfirmed);
        return resp;
    }

    private JsonArray confirmedTimes(List<Long> ids) {
        JsonArray confirmed = new JsonArray();
        for (JsonObject d : datings.values()) {
            int status = d.get("status").getAsInt();
            if (status >= 300 && status < 600 && status % 100 == 0 && (ids.contains(owner(d)) || ids.contains(other(d)))) {
                JsonObject range = new JsonObject();
                range.add("start", d.get("start"));
                range.add("end", d.get("end"));
                confirmed.add(range);
            }
        }
        return confirmed;
    }

    /**
     * A side's heartbeat (over HTTP or the long link): "entered" or "ready" puts the dating in the
     * call (4), both "online" make it running (5), "quit" while running ends it (6); earlier a quit
     * leaves it to start again.
     */
    private JsonObject heart(long me, JsonObject req) throws ApiError {
        JsonObject d = dating(me, req.has("datingID") ? req.get("datingID").getAsLong() : -1);
        String status = StandInBackend.string(req, "status");
        if (status == null) {
            throw new ApiError(400, CODE_BAD_REQUEST, "status is required");
        }
        Map<Long, String> h = hearts.computeIfAbsent(d.get("id").getAsLong(), k -> new HashMap<>());
        h.put(me, status);
        int current = d.get("status").getAsInt();
        if (current >= 300 && current < 600 && current % 100 == 0) {
            boolean bothOnline = "online".equals(h.get(owner(d))) && "online".equals(h.get(other(d)));
            if (status.equals("quit")) {
                d.addProperty("status", current == 500 ? 600 : current);
            } else if (bothOnline) {
                d.addProperty("status", 500);
            } else if (current == 300) {
                d.addProperty("status", 400);
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("datingID", d.get("id"));
        resp.addProperty("status", status);
        return resp;
    }

    private JsonArray running(long me) {
        JsonArray list = new JsonArray();
        for (JsonObject d : datings.values()) {
            int status = d.get("status").getAsInt();
            if (involves(d, me) && (status == 400 || status == 500)) {
                JsonObject small = new JsonObject();
                small.addProperty("userID", me);
                small.addProperty("otherUserID", owner(d) == me ? other(d) : owner(d));
                small.add("datingID", d.get("id"));
                small.addProperty("status", status);
                list.add(small);
            }
        }
        return list;
    }

    private JsonObject dating(long me, long id) throws ApiError {
        JsonObject d = datings.get(id);
        if (d == null || !involves(d, me)) {
            throw new ApiError(404, CODE_NOT_FOUND, "约会不存在");
        }
        return d;
    }

    /** The dating in the app's form, as the given user sees it. */
    private JsonObject view(JsonObject d, long me) {
        long other = owner(d) == me ? other(d) : owner(d);
        JsonObject body = new JsonObject();
        body.add("channelName", d.get("channel"));
        body.addProperty("sourceType", 1);
        body.add("datingStart", d.get("start"));
        body.add("datingEnd", d.get("end"));
        JsonArray users = new JsonArray();
        users.add(owner(d));
        users.add(other(d));
        body.add("users", users);
        body.add("status", d.get("status"));
        body.add("owner", d.get("owner"));
        JsonObject v = new JsonObject();
        v.add("id", d.get("id"));
        v.add("datingID", d.get("id"));
        v.addProperty("userID", me);
        v.addProperty("datingUserID", other);
        v.add("datingTime", d.get("times").deepCopy());
        v.add("comment", d.get("comment"));
        v.add("roomToken", d.get("channel"));
        v.add("createdTime", d.get("createdTime"));
        v.add("dating", body);
        return v;
    }

    private static boolean involves(JsonObject d, long userId) {
        return owner(d) == userId || other(d) == userId;
    }

    private static long owner(JsonObject d) {
        return d.get("owner").getAsLong();
    }

    private static long other(JsonObject d) {
        return d.get("other").getAsLong();
    }

    private static JsonArray timesOf(JsonObject req) {
        JsonElement times = req.get("datingTime");
        return times != null && times.isJsonArray() ? times.getAsJsonArray().deepCopy() : new JsonArray();
    }

    private static boolean contains(JsonArray ranges, JsonObject range) {
        for (JsonElement e : ranges) {
            JsonObject r = e.getAsJsonObject();
            if (millis(r.get("start")) == millis(range.get("start")) && millis(r.get("end")) == millis(range.get("end"))) {
                return true;
            }
        }
        return false;
    }

    private static long millis(JsonElement time) {
        if (time == null || time.isJsonNull()) {
            return -1;
        }
        if (time.getAsJsonPrimitive().isNumber()) {
            return time.getAsLong();
        }
        return Instant.parse(time.getAsString()).toEpochMilli();
    }

    // ---- pop-ups, consults, the matchmaker's voice call ----

    private JsonObject popUp(long me, String popType) {
        String content = popUps.get(popType);
        List<String> shown = popUpsShown.computeIfAbsent(me, k -> new ArrayList<>());
        boolean pop = content != null && !shown.contains(popType);
        if (pop) {
            shown.add(popType);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("isPop", pop);
        resp.addProperty("popUpWindowContent", pop ? content : "");
        resp.addProperty("popSubType", popType);
        resp.addProperty("backgroundImage", "");
        return resp;
    }

    private JsonObject consult(long me, JsonObject req) throws ApiError {
        if (StandInBackend.string(req, "from") == null) {
            throw new ApiError(400, CODE_BAD_REQUEST, "from is required");
        }
        JsonObject c = req.deepCopy();
        c.addProperty("callerID", me);
        consults.add(c);
        return new JsonObject();
    }

    private JsonObject voiceCall(long me, String source) throws ApiError {
        if (source == null) {
            throw new ApiError(400, CODE_BAD_REQUEST, "source is required");
        }
        String channel = "matchmaker-" + me + "-" + (voiceCalls.size() + 1);
        voiceCalls.put(channel, me);
        JsonObject resp = new JsonObject();
        resp.addProperty("channelName", channel);
        resp.addProperty("roomToken", Long.toHexString(backend.random.nextLong()));
        return resp;
    }

    private JsonObject callThrough(long me, String channel) throws ApiError {
        Long caller = voiceCalls.get(channel);
        if (caller == null || caller != me) {
            throw new ApiError(404, CODE_NOT_FOUND, "通话不存在");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("isCallThrough", answeredCalls.contains(channel));
        return resp;
    }
    // ---- the masked party ----

    private Reply party(Request r, long me) throws ApiError {
        String method = r.method;
        String path = r.path;
        if (method.equals("GET") && path.equals("/v1/party/base-info")) return ok(partyInfo(me));
        if (method.equals("GET") && path.equals("/v1/party/entrance/pre-check")) return ok(preCheck(me, r.query.get("partyId")));
        if (method.equals("POST") && path.equals("/v1/party/enroll")) {
            enrolled.add(me);
            return ok(new JsonObject());
        }
        if (method.equals("POST") && path.equals("/v1/party/users/set-matching")) return ok(setMatching(me, r.json()));
        if (method.equals("GET") && path.equals("/v1/party/users/base-info")) return ok(userInfo(me, r.query.get("userId")));
        if (method.equals("GET") && path.equals("/v1/party/popup/info")) return ok(popupInfo());
        if (method.equals("GET") && path.equals("/v1/party/room/base-info")) return ok(roomInfo(me));
        if (method.equals("POST") && path.equals("/v1/party/msg/send")) return ok(send(me, r.json()));
        if (method.equals("GET") && path.equals("/v1/party/users/list")) return proto(userList(me));
        if (method.equals("GET") && path.equals("/v1/party/room/msg-list")) return proto(messageList(me, r.query.get("roomId")));
        return null;
    }

    private static Reply ok(JsonElement json) {
        return StandInBackend.ok(json);
    }

    private static Reply proto(com.google.protobuf.MessageLite message) {
        Reply reply = new Reply(200, "");
        reply.bytes = message.toByteArray();
        return reply;
    }

    private JsonObject partyInfo(long me) {
        boolean in = enrolled.contains(me);
        JsonObject resp = new JsonObject();
        resp.addProperty("partyId", PARTY_ID);
        resp.addProperty("partyStatus", in ? 2 : 1);
        resp.addProperty("desc", "今晚的蒙面聚会");
        resp.addProperty("buttonText", in ? "进入聊天室" : "立即报名");
        resp.addProperty("enrollNum", enrolled.size());
        resp.addProperty("isEnrolled", in);
        resp.add("showUsers", showUsers());
        JsonArray rolling = new JsonArray();
        for (RoomMessage.CommonMsgInfo m : roomMessages) {
            if (m.getMessageType() == RoomMessage.MessageType.text) {
                JsonObject msg = new JsonObject();
                msg.addProperty("avatar", m.getSenderUserInfo().getAvatar().getUrl());
                msg.addProperty("barrageContent", m.getText().getValue());
                rolling.add(msg);
            }
        }
        resp.add("rollingMsg", rolling);
        resp.addProperty("roomId", ROOM_ID);
        return resp;
    }

    private JsonArray showUsers() {
        JsonArray users = new JsonArray();
        for (long id : enrolled) {
            JsonObject info = StandInBackend.info(backend.users.get(id));
            JsonObject u = new JsonObject();
            u.addProperty("avatar", avatarOf(info));
            u.addProperty("userLabel", StandInBackend.string(info, "gender"));
            users.add(u);
        }
        return users;
    }

    private JsonObject preCheck(long me, String partyId) throws ApiError {
        if (!PARTY_ID.equals(partyId)) {
            throw new ApiError(404, CODE_NOT_FOUND, "聚会不存在");
        }
        if (!enrolled.contains(me)) {
            throw new ApiError(403, CODE_NOT_ENROLLED, "报名后才能进入聊天室");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("code", 0);
        resp.addProperty("msg", "");
        return resp;
    }

    private JsonObject popupInfo() {
        JsonObject resp = new JsonObject();
        resp.addProperty("desc", "今晚的蒙面聚会");
        resp.addProperty("partyNum", roomMembers.size());
        JsonArray users = showUsers();
        while (users.size() > 4) {
            users.remove(users.size() - 1);
        }
        resp.add("showUsers", users);
        return resp;
    }

    /** The room's base info; an enrolled user asking for it enters the room. */
    private JsonObject roomInfo(long me) throws ApiError {
        if (!enrolled.contains(me)) {
            throw new ApiError(403, CODE_NOT_ENROLLED, "报名后才能进入聊天室");
        }
        roomMembers.add(me);
        JsonObject resp = new JsonObject();
        resp.addProperty("status", 2);
        resp.addProperty("partyNum", roomMembers.size());
        resp.addProperty("roomId", ROOM_ID);
        return resp;
    }

    private JsonObject userInfo(long me, String userId) throws ApiError {
        long id = userId == null ? -1 : Long.parseLong(userId);
        JsonObject user = backend.users.get(id);
        if (user == null || !roomMembers.contains(id)) {
            throw new ApiError(404, CODE_NOT_FOUND, "用户不在聊天室");
        }
        JsonObject resp = new JsonObject();
        resp.add("info", StandInBackend.info(user));
        resp.addProperty("canDial", id != me && roomMembers.contains(me));
        resp.addProperty("msg", "");
        return resp;
    }

    private JsonObject setMatching(long me, JsonObject req) throws ApiError {
        long other = req.has("anotherUserId") ? req.get("anotherUserId").getAsLong() : -1;
        if (!ROOM_ID.equals(StandInBackend.string(req, "groupRoomId")) || !roomMembers.contains(me) || !roomMembers.contains(other)) {
            throw new ApiError(404, CODE_NOT_FOUND, "用户不在聊天室");
        }
        matchings.add(me + ":" + other);
        return new JsonObject();
    }

    /** A text, image or audio message to the room; an empty one is refused. */
    private JsonObject send(long me, JsonObject req) throws ApiError {
        if (!roomMembers.contains(me) || !ROOM_ID.equals(StandInBackend.string(req, "roomId"))) {
            throw new ApiError(403, CODE_NOT_ENROLLED, "你不在聊天室中");
        }
        String type = StandInBackend.string(req, "msgType");
        RoomMessage.CommonMsgInfo.Builder msg = RoomMessage.CommonMsgInfo.newBuilder()
                .setMsgId("pm-" + (roomMessages.size() + 1))
                .setClientId(String.valueOf(StandInBackend.string(req, "clientID")))
                .setSenderUserInfo(roomUser(me))
                .setCreatedTime(System.currentTimeMillis());
        String text = req.has("text") && req.get("text").isJsonObject() ? StandInBackend.string(req.getAsJsonObject("text"), "value") : null;
        String imageUrl = req.has("image") && req.get("image").isJsonObject() ? StandInBackend.string(req.getAsJsonObject("image"), "url") : null;
        String audioUrl = req.has("audio") && req.get("audio").isJsonObject() ? StandInBackend.string(req.getAsJsonObject("audio"), "url") : null;
        if ("image".equals(type) && imageUrl != null && !imageUrl.isEmpty()) {
            msg.setMessageType(RoomMessage.MessageType.image).setImage(RoomMessage.Image.newBuilder().setUrl(imageUrl));
        } else if ("audio".equals(type) && audioUrl != null && !audioUrl.isEmpty()) {
            JsonElement duration = req.getAsJsonObject("audio").get("duration");
            msg.setMessageType(RoomMessage.MessageType.audio).setAudio(RoomMessage.Audio.newBuilder().setUrl(audioUrl)
                    .setDuration(duration == null || duration.isJsonNull() ? 0 : duration.getAsFloat()));
        } else if ("text".equals(type) && text != null && !text.trim().isEmpty()) {
            msg.setMessageType(RoomMessage.MessageType.text).setText(RoomMessage.Text.newBuilder().setValue(text));
        } else {
            throw new ApiError(400, CODE_EMPTY_MESSAGE, "不能发送空白消息");
        }
        RoomMessage.CommonMsgInfo sent = msg.build();
        roomMessages.add(sent);
        for (long member : roomMembers) {
            if (member != me) {
                push(member, RoomMessage.PacketTypeEnum.PACKET_TYPE_COMMON_MSG, member, Any.pack(sent));
            }
        }
        return new JsonObject();
    }

    private RoomMessage.RoomUserInfoList userList(long me) throws ApiError {
        if (!roomMembers.contains(me)) {
            throw new ApiError(403, CODE_NOT_ENROLLED, "你不在聊天室中");
        }
        RoomMessage.RoomUserInfoList.Builder list = RoomMessage.RoomUserInfoList.newBuilder();
        for (long id : roomMembers) {
            list.addInfoList(roomUser(id));
        }
        return list.setRoomUserTotal(roomMembers.size()).build();
    }

    private RoomMessage.CommonMsgInfoList messageList(long me, String roomId) throws ApiError {
        if (!roomMembers.contains(me) || !ROOM_ID.equals(roomId)) {
            throw new ApiError(403, CODE_NOT_ENROLLED, "你不在聊天室中");
        }
        return RoomMessage.CommonMsgInfoList.newBuilder().addAllInfoList(roomMessages).build();
    }

    private RoomMessage.RoomUserInfo roomUser(long id) {
        JsonObject info = StandInBackend.info(backend.users.get(id));
        String gender = StandInBackend.string(info, "gender");
        String name = StandInBackend.string(info, "name");
        return RoomMessage.RoomUserInfo.newBuilder()
                .setUserId(id)
                .setNickname(name == null ? "" : name)
                .setAvatar(RoomMessage.Image.newBuilder().setUrl(avatarOf(info)))
                .setGender("male".equals(gender) ? RoomMessage.Gender.male
                        : "female".equals(gender) ? RoomMessage.Gender.female : RoomMessage.Gender.GENDER_UNKNOWN)
                .setUserLabel(gender == null ? "" : gender)
                .build();
    }

    private static String avatarOf(JsonObject info) {
        JsonObject avatar = info != null && info.has("avatar") && info.get("avatar").isJsonObject() ? info.getAsJsonObject("avatar") : null;
        JsonObject image = avatar != null && avatar.has("image") && avatar.get("image").isJsonObject() ? avatar.getAsJsonObject("image") : null;
        String url = StandInBackend.string(image, "url");
        return url == null ? "" : url;
    }
    // ---- the room over the long link ----

    private LongLinkServer link;

    /** Serves the room's side of the long link on that server (its packets from the room's members) and takes the dating beats. */
    synchronized void attach(LongLinkServer link) {
        if (this.link != link) {
            this.link = link;
            link.setHandler(this::onLongLink);
        }
    }

    /**
     * A dating's beat from the app (its stage in the video call) counts as its HTTP heartbeat, for the
     * session's user. A member's packet: a subscribe is acknowledged with the member's own 1:1 call
     * channel, a connect-voice packet (which the long link relays to its receiver) is acknowledged, an
     * exit leaves the room. Others need no answer.
     */
    private synchronized void onLongLink(String userId, LongLinkMessage.Msg msg) {
        if (msg.getData().is(LongLinkDatingBeats.DatingBeats.class)) {
            try {
                LongLinkDatingBeats.DatingBeats beat = msg.getData().unpack(LongLinkDatingBeats.DatingBeats.class);
                JsonObject req = new JsonObject();
                req.addProperty("datingID", beat.getDatingId());
                req.addProperty("status", beat.getStatus());
                heart(Long.parseLong(userId), req);
            } catch (InvalidProtocolBufferException | ApiError e) {
                // not a beat of one of this user's datings: nothing to count
            }
            return;
        }
        if (!msg.getData().is(RoomMessage.RootPacket.class)) {
            return;
        }
        RoomMessage.RootPacket packet;
        try {
            packet = msg.getData().unpack(RoomMessage.RootPacket.class);
        } catch (InvalidProtocolBufferException e) {
            return;
        }
        long me = Long.parseLong(userId);
        RoomMessage.RoomAckInfo.Builder ack = RoomMessage.RoomAckInfo.newBuilder().setPacketType(packet.getPacketType());
        switch (packet.getPacketType()) {
            case PACKET_TYPE_ROOM_SUBSCRIBE:
                if (!roomMembers.contains(me)) {
                    push(me, RoomMessage.PacketTypeEnum.PACKET_TYPE_SYSTEM, me, Any.pack(RoomMessage.SystemPacket.newBuilder()
                            .setSystemType(RoomMessage.SystemPacketType.USER_NOT_IN_ROOM).setUserId(me).setMsg("你不在聊天室中").build()));
                    return;
                }
                ack.setConnectVoiceInfo(RoomMessage.ConnectVoiceInfo.newBuilder()
                        .setPeerRoomId(ROOM_ID).setChannelName("party-voice-" + me)
                        .setAgoraToken(Long.toHexString(backend.random.nextLong())));
                break;
            case PACKET_TYPE_CONNECT_VOICE:
                if (!roomMembers.contains(packet.getReceiverId())) {
                    return;
                }
                break;
            case PACKET_TYPE_ROOM_EXIT:
                roomMembers.remove(me);
                return;
            default:
                return;
        }
        push(me, RoomMessage.PacketTypeEnum.PACKET_TYPE_ROOM_ACK, me, Any.pack(ack.build()));
    }

    /** Sends a room packet to one user's sessions over the long link, if it runs. */
    private void push(long to, RoomMessage.PacketTypeEnum type, long receiver, Any data) {
        if (link == null) {
            return;
        }
        RoomMessage.RootPacket packet = RoomMessage.RootPacket.newBuilder()
                .setRoomId(ROOM_ID).setReceiverId(receiver).setPacketType(type).setData(data).build();
        link.push(String.valueOf(to), LongLinkMessage.Msg.newBuilder()
                .setRequestId("room-" + backend.random.nextInt(Integer.MAX_VALUE)).setData(Any.pack(packet)).build());
    }
}
