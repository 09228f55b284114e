package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

/**
 * The discovery endpoints of the stand-in backend's core host (the search filter of
 * {@code /v1/setting}, the lists of received and sent likes, the likes of a singles-group member and
 * their unlocking, users' activity times, user barrages, the visitors' cards), which cannot be had
 * here. It is an area of {@link StandInBackend}: the same server, the same users and relations, the
 * caller known by the request's checked signature. It keeps in memory each user's setting, the time
 * each relation was first seen in its present form, the singles cards each user unlocked and when
 * users were last seen. Every answer is worked out from that state and the request.
 */
public final class DiscoveryBackend implements StandInBackend.Routes {

    /** Relation types that count as a like: like, flower, note. */
    private static final Set<Integer> LIKES = new HashSet<>(java.util.Arrays.asList(1, 17, 21));
    /** The relationType of the received-likes list. */
    private static final int RECEIVED = 2;
    /** Singles cards a user may unlock a day. */
    public static final int SINGLES_UNLOCKS_PER_DAY = 3;

    private final StandInBackend backend;
    /** user id -> the setting as last put */
    private final Map<Long, JsonObject> settings = new ConcurrentHashMap<>();
    /** user id -> (other user id -> {relation type, time first seen so}); concurrent, as the cards read them under the backend's lock alone */
    private final Map<Long, Map<Long, long[]>> stamps = new ConcurrentHashMap<>();
    private long lastStamp;
    /** "viewer:member" -> the member's likers the viewer unlocked; "viewer:day" -> unlocks that day */
    private final Map<String, Set<Long>> unlocked = new HashMap<>();
    private final Map<String, Integer> unlocksPerDay = new HashMap<>();
    /** user id -> when the user last called this area */
    private final Map<Long, Date> lastSeen = new HashMap<>();

    DiscoveryBackend(StandInBackend backend) {
        this.backend = backend;
    }

    @Override
    public Reply route(Request r) throws ApiError {
        if (r.is("core", "GET", "/v1/setting")) return StandInBackend.ok(setting(caller(r)));
        if (r.is("core", "PUT", "/v1/setting")) return putSetting(caller(r), r.json());
        if (r.is("core", "GET", "/v1/relation-users")) return relationUsers(caller(r), r.query);
        if (r.is("core", "POST", "/v1/user-activity")) return activity(caller(r), r.json());
        if (r.is("core", "GET", "/visitor/rec-cards")) return visitorCards(r.query.get("gender"));
        Matcher m;
        if ((m = r.match("core", "GET", "/v1/singles-users/(\\d+)/see-users")) != null) {
            return seeUsers(caller(r), Long.parseLong(m.group(1)));
        }
        if ((m = r.match("core", "POST", "/v1/singles-see/(\\d+)")) != null) {
            return singlesSee(caller(r), Long.parseLong(m.group(1)), r.json());
        }
        if ((m = r.match("core", "GET", "/v1/user-barrages/(\\d+)")) != null) {
            caller(r);
            return barrages(Long.parseLong(m.group(1)));
        }
        return null;
    }

    private synchronized long caller(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        lastSeen.put(me, new Date());
        return me;
    }

    // ---- the search filter ----

    /** The user's setting, or the full ranges (as the app's reset sets them) before any was put. */
    JsonObject setting(long userId) {
        JsonObject stored = settings.get(userId);
        if (stored != null) {
            return stored.deepCopy();
        }
        JsonObject search = new JsonObject();
        search.add("searchAge", range("miniAge", 17, "maxAge", 101));
        search.add("searchHeight", range("minHeight", 120, "maxHeight", 250));
        search.add("searchEducation", range("minEdu", 0, "maxEdu", 7));
        search.add("searchIncome", range("minIncome", 0, "maxIncome", 2000000));
        search.addProperty("searchResidence", "");
        search.addProperty("searchSameCity", 0);
        search.addProperty("searchMaritalStatus", 0);
        search.addProperty("searchHouse", 0);
        search.addProperty("searchCar", 0);
        search.addProperty("searchHometown", "");
        JsonObject setting = new JsonObject();
        setting.addProperty("id", userId);
        setting.add("search", search);
        return setting;
    }

    private static JsonObject range(String minKey, int min, String maxKey, int max) {
        JsonObject range = new JsonObject();
        range.addProperty(minKey, min);
        range.addProperty(maxKey, max);
        return range;
    }

    private Reply putSetting(long me, JsonObject setting) {
        setting.addProperty("id", me);
        settings.put(me, setting.deepCopy());
        return StandInBackend.ok(setting);
    }

    /** Whether the user's card passes the viewer's filter: age and height within their ranges. */
    boolean passesFilter(long viewer, JsonObject user) {
        JsonObject search = object(setting(viewer), "search");
        JsonObject info = StandInBackend.info(user);
        return within(info, "age", object(search, "searchAge"), "miniAge", "maxAge")
                && within(info, "height", object(search, "searchHeight"), "minHeight", "maxHeight");
    }

    private static boolean within(JsonObject info, String key, JsonObject range, String minKey, String maxKey) {
        if (info == null || range == null || !info.has(key) || info.get(key).isJsonNull()) {
            return true;
        }
        int value = info.get(key).getAsInt();
        return (!range.has(minKey) || range.get(minKey).isJsonNull() || value >= range.get(minKey).getAsInt())
                && (!range.has(maxKey) || range.get(maxKey).isJsonNull() || value <= range.get(maxKey).getAsInt());
    }

    private static JsonObject object(JsonObject obj, String key) {
        return obj != null && obj.has(key) && obj.get(key).isJsonObject() ? obj.getAsJsonObject(key) : null;
    }

    // ---- likes ----

    /** Gives each relation that is new or changed since the last look the time of this look. */
    private void stampRelations() {
        long now = System.currentTimeMillis();
        for (Map.Entry<Long, Map<Long, Integer>> e : backend.relations.entrySet()) {
            Map<Long, long[]> mine = stamps.computeIfAbsent(e.getKey(), k -> new ConcurrentHashMap<>());
            for (Map.Entry<Long, Integer> rel : e.getValue().entrySet()) {
                long[] stamp = mine.get(rel.getKey());
                if (stamp == null || stamp[0] != rel.getValue()) {
                    lastStamp = Math.max(now, lastStamp + 1);
                    mine.put(rel.getKey(), new long[]{rel.getValue(), lastStamp});
                }
            }
        }
    }

    /** The likes between users: {liker, liked, time}, oldest first. */
    private List<long[]> likes() {
        synchronized (backend) {
            stampRelations();
        }
        List<long[]> likes = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, long[]>> e : stamps.entrySet()) {
            for (Map.Entry<Long, long[]> rel : e.getValue().entrySet()) {
                if (LIKES.contains((int) rel.getValue()[0])) {
                    likes.add(new long[]{e.getKey(), rel.getKey(), rel.getValue()[1]});
                }
            }
        }
        likes.sort((a, b) -> Long.compare(a[2], b[2]));
        return likes;
    }

    /** relationType 2: who liked me; 1: whom I liked; each user with the like's time, after since. */
    private synchronized Reply relationUsers(long me, Map<String, String> query) throws ApiError {
        int type = intParam(query, "relationType", 1);
        long since = longParam(query, "since", 0);
        int limit = intParam(query, "limit", 100);
        if (type != 1 && type != RECEIVED) {
            throw new ApiError(400, StandInBackend.CODE_BAD_REQUEST, "relationType must be 1 or 2");
        }
        JsonArray data = new JsonArray();
        long total = 0;
        for (long[] like : likes()) {
            long other = type == RECEIVED ? like[0] : like[1];
            if ((type == RECEIVED ? like[1] : like[0]) != me || !active(other)) {
                continue;
            }
            total++;
            if (like[2] > since && data.size() < limit) {
                data.add(withRelation(other, type, like[2]));
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("total", total);
        resp.add("data", data);
        return StandInBackend.ok(resp);
    }

    /**
     * The recommend cards (or a user the viewer opens) as the viewer gets them: a user who liked the viewer carries
     * that like's time as the likes list sends it (relationType 2). Called under the backend's lock.
     */
    JsonArray withLikesOf(long viewer, JsonArray cards) {
        Map<Long, Long> likedAt = new HashMap<>();
        for (long[] like : likes()) {
            if (like[1] == viewer) {
                likedAt.put(like[0], like[2]);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement card : cards) {
            long id = card.getAsJsonObject().get("id").getAsLong();
            list.add(likedAt.containsKey(id) ? withRelation(id, RECEIVED, likedAt.get(id)) : card);
        }
        return list;
    }

    private JsonObject withRelation(long userId, int type, long time) {
        JsonObject user = backend.users.get(userId).deepCopy();
        JsonObject relation = new JsonObject();
        relation.addProperty("relationType", type);
        relation.addProperty("updatedTime", time);
        JsonArray relations = new JsonArray();
        relations.add(relation);
        user.add("relationships", relations);
        return user;
    }

    private boolean active(long userId) {
        JsonObject user = backend.users.get(userId);
        return user != null && !"logout".equals(StandInBackend.string(user, "status"));
    }

    private static long longParam(Map<String, String> query, String key, long fallback) throws ApiError {
        String value = query.get(key);
        try {
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, StandInBackend.CODE_BAD_REQUEST, key + " must be a number");
        }
    }

    private static int intParam(Map<String, String> query, String key, int fallback) throws ApiError {
        return (int) longParam(query, key, fallback);
    }

    // ---- a singles-group member's likes ----

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    /** Who liked the member, the ones the caller unlocked, and the unlocks left today. */
    private synchronized Reply seeUsers(long me, long member) throws ApiError {
        if (!active(member)) {
            throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "用户不存在");
        }
        Set<Long> mine = unlocked.getOrDefault(me + ":" + member, new HashSet<>());
        JsonArray data = new JsonArray();
        JsonArray turnedOver = new JsonArray();
        for (long[] like : likes()) {
            if (like[1] == member && active(like[0])) {
                data.add(withRelation(like[0], RECEIVED, like[2]));
                if (mine.contains(like[0])) {
                    turnedOver.add(like[0]);
                }
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("total", data.size());
        resp.add("turnOverIds", turnedOver);
        resp.add("boughtIds", new JsonArray());
        resp.addProperty("turnOverTodayTimes", SINGLES_UNLOCKS_PER_DAY - unlocksPerDay.getOrDefault(me + ":" + today(), 0));
        resp.add("data", data);
        return StandInBackend.ok(resp);
    }

    private synchronized Reply singlesSee(long me, long member, JsonObject req) throws ApiError {
        JsonElement uids = req.get("turnOverUids");
        if (uids == null || !uids.isJsonArray()) {
            throw new ApiError(400, StandInBackend.CODE_BAD_REQUEST, "turnOverUids is required");
        }
        String dayKey = me + ":" + today();
        Set<Long> mine = unlocked.computeIfAbsent(me + ":" + member, k -> new HashSet<>());
        for (JsonElement uid : uids.getAsJsonArray()) {
            if (mine.contains(uid.getAsLong())) {
                continue;
            }
            int used = unlocksPerDay.getOrDefault(dayKey, 0);
            if (used >= SINGLES_UNLOCKS_PER_DAY) {
                throw new ApiError(403, StandInBackend.CODE_LIKE_LIMIT, "今日解锁次数已用完");
            }
            unlocksPerDay.put(dayKey, used + 1);
            mine.add(uid.getAsLong());
        }
        return StandInBackend.ok(new JsonObject());
    }

    // ---- activity, barrages, visitors ----

    /** Each asked user's last time seen: its last call here or its latest relation. */
    private synchronized Reply activity(long me, JsonObject req) {
        JsonArray resp = new JsonArray();
        JsonElement ids = req.get("userIds");
        if (ids != null && ids.isJsonArray()) {
            likes();
            for (JsonElement id : ids.getAsJsonArray()) {
                long uid = id.getAsLong();
                long time = lastSeen.containsKey(uid) ? lastSeen.get(uid).getTime() : 0;
                for (long[] stamp : stamps.getOrDefault(uid, new HashMap<>()).values()) {
                    time = Math.max(time, stamp[1]);
                }
                if (time > 0 && active(uid)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("userID", uid);
                    item.addProperty("ActiveTime", StandInBackend.iso(new Date(time)));
                    resp.add(item);
                }
            }
        }
        return StandInBackend.ok(resp);
    }

    /** A user's barrages: one for each user who liked them, with that user's avatar. */
    private synchronized Reply barrages(long userId) throws ApiError {
        if (!active(userId)) {
            throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "用户不存在");
        }
        JsonArray list = new JsonArray();
        for (long[] like : likes()) {
            JsonObject liker = StandInBackend.info(backend.users.get(like[0]));
            if (like[1] != userId || liker == null || !active(like[0])) {
                continue;
            }
            JsonObject barrage = new JsonObject();
            JsonObject avatar = object(liker, "avatar");
            JsonObject image = object(avatar, "image");
            barrage.addProperty("avatar", image == null ? "" : StandInBackend.string(image, "url"));
            barrage.addProperty("barrageContent", StandInBackend.string(liker, "name") + " 喜欢了 TA");
            list.add(barrage);
        }
        JsonObject resp = new JsonObject();
        resp.add("barrages", list);
        return StandInBackend.ok(resp);
    }

    /** Cards for a visitor (not logged in): active users with a profile, of the gender asked for. */
    private Reply visitorCards(String gender) {
        JsonArray cards = new JsonArray();
        for (JsonObject user : backend.users.values()) {
            JsonObject info = StandInBackend.info(user);
            if (info != null && active(user.get("id").getAsLong())
                    && (gender == null || gender.isEmpty() || gender.equals(StandInBackend.string(info, "gender")))) {
                cards.add(user);
            }
        }
        return StandInBackend.ok(cards);
    }
}
