package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

/**
 * The settings area of the stand-in backend, which cannot be had here: deleting the account with a
 * reason (POST /v1/delete-account; the account's reads then answer -13006), reports of users
 * (POST /v1/report/{userID}) and feedback (POST /v1/feedback/{userID}), kept with their texts and
 * picture urls, and the singles team (GET /v1/singles-group: the users who joined the caller's team,
 * PUT /v1/singles-group/{userID}/evaluation: the chief's recommendation of one of them).
 * It is an area of {@link StandInBackend}.
 */
public final class SettingsBackend implements StandInBackend.Routes {

    private final StandInBackend backend;
    /** every report, feedback and account deletion received, in order, with "kind" and "from" */
    private final List<JsonObject> received = new ArrayList<>();
    /** evaluated user id -> (evaluator id -> evaluation) */
    private final Map<Long, Map<Long, String>> evaluations = new ConcurrentHashMap<>();

    SettingsBackend(StandInBackend backend) {
        this.backend = backend;
    }

    /** A user accepts the invitation of a chief into the chief's singles team. */
    public void joinSinglesTeam(long userId, long chiefId) {
        JsonObject team = new JsonObject();
        team.addProperty("chiefID", chiefId);
        backend.users.get(userId).add("singles", team);
    }

    /** The operators put a file (an update package) on the cloud host; its url. */
    public String publishFile(String name, byte[] data) {
        String url = "http://cloud." + backend.domain() + "/files/release/" + name;
        backend.files.put(url, data);
        return url;
    }

    /** The reports, feedback and deletions received of one kind ("report", "feedback", "delete-account"). */
    public synchronized List<JsonObject> received(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : received) {
            if (kind.equals(StandInBackend.string(o, "kind"))) list.add(o.deepCopy());
        }
        return list;
    }

    /** The evaluations written of a user, by evaluator. */
    public Map<Long, String> evaluationsOf(long userId) {
        return evaluations.getOrDefault(userId, new ConcurrentHashMap<>());
    }

    @Override
    public Reply route(Request r) throws ApiError {
        Matcher m;
        if (r.is("core", "POST", "/v1/delete-account") || r.is("account", "POST", "/v1/delete-account")) {
            long me = backend.caller(r.exchange);
            keep("delete-account", me, r.json());
            backend.cancelAccount(me);
            return StandInBackend.ok(new JsonObject());
        }
        if ((m = r.match("core", "POST", "/v1/(report|feedback)/(-?\\d+)")) != null) {
            long me = backend.caller(r.exchange);
            JsonObject body = r.json();
            if (m.group(1).equals("report") && backend.user(Long.parseLong(m.group(2))) == null) {
                throw new ApiError(404, StandInBackend.CODE_NOT_FOUND, "用户不存在");
            }
            body.addProperty("target", Long.parseLong(m.group(2)));
            keep(m.group(1), me, body);
            return StandInBackend.ok(new JsonObject());
        }
        if (r.is("core", "GET", "/v1/singles-group")) {
            return StandInBackend.ok(singles(backend.caller(r.exchange)));
        }
        if ((m = r.match("core", "PUT", "/v1/singles-group/(\\d+)/evaluation")) != null) {
            long me = backend.caller(r.exchange);
            String text = StandInBackend.string(r.json(), "evaluation");
            if (text == null || text.trim().isEmpty()) {
                throw new ApiError(400, StandInBackend.CODE_BAD_REQUEST, "评价不能为空");
            }
            JsonObject u = backend.user(Long.parseLong(m.group(1)));
            if (u == null || !u.has("singles") || u.getAsJsonObject("singles").get("chiefID").getAsLong() != me) {
                throw new ApiError(403, StandInBackend.CODE_BAD_REQUEST, "不是你的单身团成员");
            }
            evaluations.computeIfAbsent(Long.parseLong(m.group(1)), k -> new ConcurrentHashMap<>()).put(me, text);
            return StandInBackend.ok(new JsonObject());
        }
        return null;
    }

    private synchronized void keep(String kind, long from, JsonObject body) {
        body.addProperty("kind", kind);
        body.addProperty("from", from);
        received.add(body);
    }

    /** The users who joined the caller's singles team (invited by the caller as its chief), oldest first. */
    private JsonObject singles(long me) {
        JsonArray list = new JsonArray();
        List<Long> ids = new ArrayList<>(backend.users.keySet());
        java.util.Collections.sort(ids);
        for (long id : ids) {
            JsonObject u = backend.user(id);
            JsonObject team = u == null || !u.has("singles") ? null : u.getAsJsonObject("singles");
            if (team == null || team.get("chiefID").getAsLong() != me || "logout".equals(StandInBackend.string(u, "status"))) continue;
            // the invitation is finished once the invited user has a profile
            team.addProperty("inviteFin", u.has("info") && u.get("info").isJsonObject());
            String evaluation = evaluationsOf(id).get(me);
            if (evaluation != null) team.addProperty("evaluation", evaluation);
            list.add(u);
        }
        JsonObject group = new JsonObject();
        group.addProperty("chiefID", me);
        group.add("singles", list);
        return group;
    }
}
