package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

/**
 * The groups and posts endpoints of the stand-in backend's core host (groups with their tags and
 * topics, the group feed, posts, comments and replies, thumbs-up, reports and the group
 * notifications), which cannot be had here. It is an area of {@link StandInBackend}: the same
 * server, the same users, the caller known by the request's checked signature. It keeps its state
 * in memory and works every answer out from that state and the request: each post, comment and
 * thumbs-up is kept with the user who made it, each user's read posts and feed position, and a
 * notification for a post's author (or the comment's author) when another user comments, replies
 * or likes. Groups, tags and topics are added by a test, as the operators' console would.
 */
public final class GroupBackend implements StandInBackend.Routes {

    public static final int CODE_NOT_FOUND = StandInBackend.CODE_NOT_FOUND;
    public static final int CODE_BAD_REQUEST = StandInBackend.CODE_BAD_REQUEST;
    /** Deleting another user's post or comment. */
    public static final int CODE_NOT_YOURS = -1003;

    public static final int NOTIFY_POST_THUMB_UP = 0;
    public static final int NOTIFY_COMMENT_THUMB_UP = 1;
    public static final int NOTIFY_COMMENT = 2;
    public static final int NOTIFY_REPLY = 3;

    private static final class PostRec {
        long id;
        long groupId;
        long tagId;
        long activityId;
        long userId;
        String title;
        String text;
        JsonArray images;
        boolean anon;
        Date created;
        final Set<Long> thumbs = new LinkedHashSet<>();
    }

    private static final class CommentRec {
        long id;
        long postId;
        long parentId;
        long userId;
        long toId;
        long toUserId;
        String text;
        Date created;
        boolean deleted;
        final Set<Long> thumbs = new LinkedHashSet<>();
    }

    private final StandInBackend backend;
    private final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    private final Map<Long, List<JsonObject>> tags = new HashMap<>();
    private final Map<Long, JsonObject> activities = new LinkedHashMap<>();
    private final Map<Long, PostRec> posts = new LinkedHashMap<>();
    private final Map<Long, CommentRec> comments = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<Long, Set<Long>> readPosts = new HashMap<>();
    private final Map<Long, Integer> feedPositions = new HashMap<>();
    /** each notification with the id of the user it is for under "forUserId" */
    private final List<JsonObject> notifies = new ArrayList<>();
    private long nextId = 1;

    GroupBackend(StandInBackend backend) {
        this.backend = backend;
    }

    // ---- state that a test may set up, as the operators' console or other clients would ----

    public synchronized long addGroup(String name, String description, String icon) {
        long id = nextId++;
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        group.addProperty("description", description);
        group.addProperty("icon", icon == null ? "" : icon);
        group.addProperty("background", icon == null ? "" : icon);
        groups.put(id, group);
        return id;
    }

    public synchronized long addTag(long groupId, String name) {
        long id = nextId++;
        JsonObject tag = new JsonObject();
        tag.addProperty("id", id);
        tag.addProperty("name", name);
        tag.addProperty("groupId", groupId);
        tags.computeIfAbsent(groupId, k -> new ArrayList<>()).add(tag);
        return id;
    }

    /** A topic of a group, open for posts. */
    public synchronized long addActivity(long groupId, String title, String description) {
        long id = nextId++;
        JsonObject activity = new JsonObject();
        activity.addProperty("id", id);
        activity.addProperty("groupId", groupId);
        activity.addProperty("title", title);
        activity.addProperty("description", description);
        activity.addProperty("status", "open");
        activities.put(id, activity);
        return id;
    }

    /** A post by a user, as that user's app would create it; returns its id. */
    public synchronized long addPost(long userId, long groupId, long tagId, String title, String text) {
        return create(userId, groupId, tagId, 0, title, text, new JsonArray(), false).id;
    }

    /** A post by a user on a topic of its group; returns its id. */
    public synchronized long addTopicPost(long userId, long activityId, String title) {
        return create(userId, activities.get(activityId).get("groupId").getAsLong(), 0, activityId, title, "", new JsonArray(), false).id;
    }

    /** A comment (parentId 0) or a reply by a user, as that user's app would send it; returns its id. */
    public synchronized long addComment(long userId, long postId, long parentId, String text) {
        PostRec post = posts.get(postId);
        CommentRec to = parentId > 0 ? comments.get(parentId) : null;
        return comment(userId, post, parentId, to == null ? 0 : to.id, to == null ? post.userId : to.userId, text).id;
    }

    /** A thumbs-up of a post by a user, as that user's app would send it. */
    public synchronized void thumbUpPost(long userId, long postId) {
        thumbUpPost(userId, posts.get(postId));
    }

    /** The ids of a user's posts, newest first. */
    public synchronized List<Long> postsBy(long userId) {
        List<Long> ids = new ArrayList<>();
        for (PostRec post : newestFirst()) {
            if (post.userId == userId) ids.add(post.id);
        }
        return ids;
    }

    public synchronized boolean postExists(long postId) {
        return posts.containsKey(postId);
    }

    /** The post as the given user would read it, or null. */
    public synchronized JsonObject postAs(long userId, long postId) {
        PostRec post = posts.get(postId);
        return post == null ? null : postJson(post, userId);
    }

    /** The ids of the posts a user has read. */
    public synchronized Set<Long> readBy(long userId) {
        return new HashSet<>(readPosts.getOrDefault(userId, new HashSet<>()));
    }

    public synchronized List<JsonObject> reports() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : reports) {
            list.add(r.deepCopy());
        }
        return list;
    }

    // ---- HTTP ----

    @Override
    public synchronized Reply route(Request r) throws ApiError {
        if (!r.service.equals("core")) {
            return null;
        }
        String path = r.path;
        if (!(path.startsWith("/v1/posts") || path.startsWith("/v1/groups/") || path.equals("/v2/groups")
                || path.startsWith("/v1/group-feeds") || path.equals("/v2/group-feeds") || path.equals("/v1/group-notifies"))) {
            return null;
        }
        JsonElement reply = answer(r, backend.caller(r.exchange));
        return reply == null ? null : StandInBackend.ok(reply);
    }

    private JsonElement answer(Request r, long me) throws ApiError {
        Map<String, String> q = r.query;
        Matcher m;
        if (r.is("core", "GET", "/v2/groups")) return groupList(me);
        if ((m = r.match("core", "GET", "/v1/groups/(\\d+)/tags")) != null) return tagList(group(id(m, 1)));
        if (r.is("core", "POST", "/v2/group-feeds")) return feed(me, r.json(), num(q, "size", 20), num(q, "more", 0));
        if (r.is("core", "PATCH", "/v1/group-feeds")) return feedPage(me, num(q, "size", 20), num(q, "until", 0));
        if (r.is("core", "PATCH", "/v1/group-feeds/read")) return markRead(me, r.json().getAsJsonArray("pids"));
        if ((m = r.match("core", "PATCH", "/v1/groups/(\\d+)/posts")) != null) return groupPosts(me, id(m, 1), q);
        if ((m = r.match("core", "POST", "/v1/groups/(\\d+)/posts")) != null) return createPost(me, id(m, 1), r.json());
        if (r.is("core", "PATCH", "/v1/posts")) return userPosts(me, q);
        if ((m = r.match("core", "PATCH", "/v1/posts/(\\d+)")) != null) return postJson(post(id(m, 1)), me);
        if ((m = r.match("core", "DELETE", "/v1/posts/(\\d+)")) != null) return deletePost(me, post(id(m, 1)));
        if ((m = r.match("core", "PATCH", "/v1/posts/(\\d+)/comments")) != null) return commentList(me, post(id(m, 1)), q);
        if ((m = r.match("core", "POST", "/v1/posts/(\\d+)/comments")) != null) return newComment(me, post(id(m, 1)), 0, r.json());
        if ((m = r.match("core", "POST", "/v1/posts/(\\d+)/comments/(\\d+)/replies")) != null) return newComment(me, post(id(m, 1)), id(m, 2), r.json());
        if ((m = r.match("core", "DELETE", "/v1/posts/(\\d+)/comments/(\\d+)")) != null) return deleteComment(me, post(id(m, 1)), id(m, 2));
        if ((m = r.match("core", "POST", "/v1/posts/(\\d+)/thumbs-up")) != null) return thumbUpPost(me, post(id(m, 1)));
        if ((m = r.match("core", "POST", "/v1/posts/(\\d+)/comments/(\\d+)/thumbs-up")) != null) return thumbUpComment(me, post(id(m, 1)), id(m, 2));
        if ((m = r.match("core", "POST", "/v1/posts/(\\d+)/report")) != null) return report(me, post(id(m, 1)), null, r.json());
        if ((m = r.match("core", "POST", "/v1/posts/(\\d+)/comments/(\\d+)/report")) != null) {
            PostRec post = post(id(m, 1));
            return report(me, post, comment(post, id(m, 2)), r.json());
        }
        if (r.is("core", "GET", "/v1/group-notifies")) return notifyList(me, num(q, "size", 20), num(q, "since", 0));
        return null;
    }

    // ---- groups ----

    private JsonObject groupList(long me) {
        JsonObject resp = new JsonObject();
        resp.add("groups", groupsJson(me));
        return resp;
    }

    private JsonArray groupsJson(long me) {
        JsonArray list = new JsonArray();
        for (JsonObject group : groups.values()) {
            list.add(groupJson(group, me));
        }
        return list;
    }

    /** The group with its count of posters and the posts in it the user has not read yet. */
    private JsonObject groupJson(JsonObject group, long me) {
        JsonObject json = group.deepCopy();
        long id = group.get("id").getAsLong();
        Set<Long> posters = new HashSet<>();
        int unread = 0;
        Set<Long> read = readPosts.getOrDefault(me, new HashSet<>());
        for (PostRec post : posts.values()) {
            if (post.groupId == id) {
                posters.add(post.userId);
                if (!read.contains(post.id) && post.userId != me) {
                    unread++;
                }
            }
        }
        json.addProperty("participateNum", posters.size());
        json.addProperty("updatedPostNum", unread);
        return json;
    }

    private JsonObject tagList(JsonObject group) {
        JsonArray list = new JsonArray();
        for (JsonObject tag : tags.getOrDefault(group.get("id").getAsLong(), new ArrayList<>())) {
            list.add(tag.deepCopy());
        }
        JsonObject resp = new JsonObject();
        resp.add("tags", list);
        return resp;
    }

    private JsonObject group(long id) throws ApiError {
        JsonObject group = groups.get(id);
        if (group == null) {
            throw new ApiError(404, CODE_NOT_FOUND, "小组不存在");
        }
        return group;
    }

    // ---- the feed ----

    /**
     * The feed after the read posts it is sent: those are marked read, then the unread posts come
     * first (newest first), then the read ones. more=0 starts again at the top with the groups
     * strip and the open topics; more=1 goes on where the caller's last page ended.
     */
    private JsonObject feed(long me, JsonObject body, int size, int more) {
        JsonArray readPids = body.has("readPids") && body.get("readPids").isJsonArray() ? body.getAsJsonArray("readPids") : new JsonArray();
        markRead(me, readPids);
        Set<Long> read = readPosts.getOrDefault(me, new HashSet<>());
        List<PostRec> ordered = new ArrayList<>();
        for (PostRec post : newestFirst()) {
            if (!read.contains(post.id)) ordered.add(post);
        }
        for (PostRec post : newestFirst()) {
            if (read.contains(post.id)) ordered.add(post);
        }
        int from = more == 0 ? 0 : feedPositions.getOrDefault(me, 0);
        int to = Math.min(ordered.size(), from + size);
        feedPositions.put(me, to);
        JsonArray feeds = new JsonArray();
        JsonObject resp = new JsonObject();
        if (more == 0) {
            resp.add("groups", groupsJson(me));
            JsonArray open = new JsonArray();
            PostRec topPost = null;
            for (JsonObject activity : activities.values()) {
                open.add(activityJson(activity, me));
                if (topPost == null) topPost = latestOfActivity(activity.get("id").getAsLong());
            }
            if (open.size() > 0) {
                JsonObject topics = new JsonObject();
                topics.addProperty("contentType", "activity");
                topics.add("activities", open);
                if (topPost != null) topics.add("topPost", postJson(topPost, me));
                feeds.add(topics);
            }
        }
        for (PostRec post : ordered.subList(Math.min(from, to), to)) {
            feeds.add(postFeed(post, me));
        }
        resp.addProperty("until", "0");
        resp.addProperty("pageSize", size);
        resp.add("groupFeeds", feeds);
        return resp;
    }

    /** The posts newest first, paged by until (the last post id of the previous page). */
    private JsonObject feedPage(long me, int size, long until) {
        JsonArray feeds = new JsonArray();
        long last = until;
        for (PostRec post : newestFirst()) {
            if ((until <= 0 || post.id < until) && feeds.size() < size) {
                feeds.add(postFeed(post, me));
                last = post.id;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("until", String.valueOf(last));
        resp.addProperty("pageSize", size);
        resp.add("groupFeeds", feeds);
        return resp;
    }

    private JsonObject postFeed(PostRec post, long me) {
        JsonObject feed = new JsonObject();
        feed.addProperty("contentType", "post");
        feed.add("post", postJson(post, me));
        return feed;
    }

    private JsonObject activityJson(JsonObject activity, long me) {
        JsonObject json = activity.deepCopy();
        long groupId = activity.get("groupId").getAsLong();
        json.add("groupInfo", groupJson(groups.get(groupId), me));
        int postNum = 0;
        Set<Long> posters = new HashSet<>();
        for (PostRec post : posts.values()) {
            if (post.activityId == activity.get("id").getAsLong()) {
                postNum++;
                posters.add(post.userId);
            }
        }
        json.addProperty("postNum", postNum);
        json.addProperty("participateNum", posters.size());
        return json;
    }

    private PostRec latestOfActivity(long activityId) {
        for (PostRec post : newestFirst()) {
            if (post.activityId == activityId) return post;
        }
        return null;
    }

    private JsonObject markRead(long me, JsonArray pids) {
        Set<Long> read = readPosts.computeIfAbsent(me, k -> new HashSet<>());
        if (pids != null) {
            for (JsonElement pid : pids) {
                if (posts.containsKey(pid.getAsLong())) read.add(pid.getAsLong());
            }
        }
        return new JsonObject();
    }

    // ---- posts ----

    private JsonObject groupPosts(long me, long groupId, Map<String, String> q) throws ApiError {
        group(groupId);
        long tagId = num(q, "groupTagId", 0);
        long activityId = num(q, "groupActivityId", 0);
        List<PostRec> list = new ArrayList<>();
        for (PostRec post : newestFirst()) {
            if (post.groupId == groupId && (tagId <= 0 || post.tagId == tagId) && (activityId <= 0 || post.activityId == activityId)) {
                list.add(post);
            }
        }
        return page(list, me, num(q, "size", 20), num(q, "until", 0));
    }

    private JsonObject userPosts(long me, Map<String, String> q) {
        long userId = num(q, "userId", me);
        List<PostRec> list = new ArrayList<>();
        for (PostRec post : newestFirst()) {
            // Another user's anonymous posts are not listed under that user.
            if (post.userId == userId && (userId == me || !post.anon)) list.add(post);
        }
        return page(list, me, num(q, "size", 20), num(q, "until", 0));
    }

    /** One page of posts after the until cursor (0: from the newest), with the list's totals. */
    private JsonObject page(List<PostRec> list, long me, long size, long until) {
        JsonArray page = new JsonArray();
        long last = until;
        int thumbs = 0;
        for (PostRec post : list) {
            thumbs += post.thumbs.size();
            if ((until <= 0 || post.id < until) && page.size() < size) {
                page.add(postJson(post, me));
                last = post.id;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("totalPostsNum", list.size());
        resp.addProperty("totalThumbsUpNum", thumbs);
        resp.addProperty("until", String.valueOf(last));
        resp.addProperty("pageSize", size);
        resp.add("posts", page);
        return resp;
    }

    private JsonObject createPost(long me, long groupId, JsonObject req) throws ApiError {
        group(groupId);
        String text = StandInBackend.string(req, "textContent");
        JsonArray images = req.has("images") && req.get("images").isJsonArray() ? req.getAsJsonArray("images") : new JsonArray();
        if ((text == null || text.trim().isEmpty()) && images.size() == 0) {
            throw new ApiError(400, CODE_BAD_REQUEST, "内容不能为空");
        }
        for (JsonElement image : images) {
            String url = StandInBackend.string(image.getAsJsonObject(), "url");
            if (url == null || backend.file(url) == null) {
                throw new ApiError(400, CODE_BAD_REQUEST, "image not uploaded: " + url);
            }
        }
        long tagId = num(req, "groupTagId");
        long activityId = num(req, "groupActivityId");
        if (tagId > 0 && tags.getOrDefault(groupId, new ArrayList<>()).stream().noneMatch(t -> t.get("id").getAsLong() == tagId)) {
            throw new ApiError(404, CODE_NOT_FOUND, "标签不存在");
        }
        if (activityId > 0 && !activities.containsKey(activityId)) {
            throw new ApiError(404, CODE_NOT_FOUND, "话题不存在");
        }
        PostRec post = create(me, groupId, tagId, activityId, StandInBackend.string(req, "title"), text == null ? "" : text,
                images.deepCopy(), num(req, "isAnon") == 1);
        return postJson(post, me);
    }

    private PostRec create(long userId, long groupId, long tagId, long activityId, String title, String text, JsonArray images, boolean anon) {
        PostRec post = new PostRec();
        post.id = nextId++;
        post.groupId = groupId;
        post.tagId = tagId;
        post.activityId = activityId;
        post.userId = userId;
        post.title = title;
        post.text = text;
        post.images = images;
        post.anon = anon;
        post.created = new Date();
        posts.put(post.id, post);
        return post;
    }

    private JsonObject deletePost(long me, PostRec post) throws ApiError {
        if (post.userId != me) {
            throw new ApiError(403, CODE_NOT_YOURS, "只能删除自己的帖子");
        }
        posts.remove(post.id);
        comments.values().removeIf(c -> c.postId == post.id);
        return new JsonObject();
    }

    private PostRec post(long id) throws ApiError {
        PostRec post = posts.get(id);
        if (post == null) {
            throw new ApiError(404, CODE_NOT_FOUND, "帖子不存在或已删除");
        }
        return post;
    }

    private List<PostRec> newestFirst() {
        List<PostRec> list = new ArrayList<>(posts.values());
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    private JsonObject postJson(PostRec post, long me) {
        JsonObject json = new JsonObject();
        json.addProperty("id", post.id);
        json.addProperty("groupId", post.groupId);
        JsonObject group = groups.get(post.groupId);
        if (group != null) json.add("groupInfo", groupJson(group, me));
        json.add("userInfo", userInfo(post.userId));
        json.addProperty("textContent", post.text);
        if (post.title != null) json.addProperty("title", post.title);
        json.add("images", post.images.deepCopy());
        json.addProperty("status", 0);
        JsonArray list = commentsJson(post, me);
        int count = 0;
        for (CommentRec c : comments.values()) {
            if (c.postId == post.id && !c.deleted) count++;
        }
        json.addProperty("commentsNum", count);
        json.add("comments", list);
        JsonArray thumbUsers = new JsonArray();
        for (long userId : post.thumbs) {
            thumbUsers.add(userInfo(userId));
        }
        json.add("thumbUpUsers", thumbUsers);
        json.addProperty("createdTime", StandInBackend.iso(post.created));
        json.addProperty("updatedTime", StandInBackend.iso(post.created));
        json.addProperty("isAnon", post.anon);
        json.addProperty("isThumbUped", post.thumbs.contains(me));
        json.addProperty("thumbsUpNum", post.thumbs.size());
        return json;
    }

    private JsonObject userInfo(long userId) {
        JsonObject user = backend.users.get(userId);
        JsonObject info = StandInBackend.info(user);
        JsonObject json = new JsonObject();
        json.addProperty("id", userId);
        json.addProperty("name", info == null || StandInBackend.string(info, "name") == null ? "" : StandInBackend.string(info, "name"));
        json.addProperty("age", info != null && info.has("age") ? info.get("age").getAsInt() : 0);
        json.addProperty("gender", info == null || StandInBackend.string(info, "gender") == null ? "male" : StandInBackend.string(info, "gender"));
        JsonObject avatar = new JsonObject();
        JsonObject a = info != null && info.has("avatar") && info.get("avatar").isJsonObject() ? info.getAsJsonObject("avatar") : null;
        if (a != null && a.has("image")) avatar.add("url", a.getAsJsonObject("image").get("url"));
        json.add("avatar", avatar);
        if (user != null && user.has("memberships")) json.add("memberships", user.get("memberships").deepCopy());
        return json;
    }

    // ---- comments ----

    /** Top-level comments oldest first, each with its replies; a deleted one stays while it has replies. */
    private JsonArray commentsJson(PostRec post, long me) {
        JsonArray list = new JsonArray();
        for (CommentRec c : comments.values()) {
            if (c.postId != post.id || c.parentId > 0) continue;
            JsonArray replies = new JsonArray();
            for (CommentRec r : comments.values()) {
                if (r.parentId == c.id && !r.deleted) replies.add(commentJson(r, me, null));
            }
            if (!c.deleted || replies.size() > 0) list.add(commentJson(c, me, replies));
        }
        return list;
    }

    private JsonObject commentJson(CommentRec c, long me, JsonArray replies) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("postId", c.postId);
        json.addProperty("parentId", c.parentId);
        json.addProperty("userId", c.userId);
        json.add("commentUserInfo", userInfo(c.userId));
        json.addProperty("textContent", c.deleted ? "" : c.text);
        json.addProperty("toId", c.toId);
        json.addProperty("toUserId", c.toUserId);
        if (c.toUserId > 0) json.add("toUserInfo", userInfo(c.toUserId));
        json.addProperty("isDeleted", c.deleted);
        json.addProperty("isThumbUped", c.thumbs.contains(me));
        json.addProperty("thumbsUpNum", c.thumbs.size());
        json.addProperty("status", 0);
        json.addProperty("createdTime", StandInBackend.iso(c.created));
        json.addProperty("updatedTime", StandInBackend.iso(c.created));
        if (replies != null) json.add("replies", replies);
        return json;
    }

    private JsonObject commentList(long me, PostRec post, Map<String, String> q) {
        long size = num(q, "size", Integer.MAX_VALUE);
        long until = num(q, "until", 0);
        JsonArray page = new JsonArray();
        for (JsonElement c : commentsJson(post, me)) {
            if ((until <= 0 || c.getAsJsonObject().get("id").getAsLong() > until) && page.size() < size) page.add(c);
        }
        JsonObject resp = new JsonObject();
        resp.add("comments", page);
        return resp;
    }

    /**
     * A comment on the post (commentId 0), or a reply under the top-level comment that the body's
     * parentId names (or that commentId is a reply of), to the comment commentId.
     */
    private JsonObject newComment(long me, PostRec post, long commentId, JsonObject req) throws ApiError {
        String text = StandInBackend.string(req, "textContent");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, CODE_BAD_REQUEST, "评论不能为空");
        }
        CommentRec to = commentId > 0 ? comment(post, commentId) : null;
        long parentId = to == null ? 0 : (to.parentId > 0 ? to.parentId : to.id);
        CommentRec c = comment(me, post, parentId, to == null ? 0 : to.id, to == null ? post.userId : to.userId, text);
        return commentJson(c, me, to == null ? new JsonArray() : null);
    }

    private CommentRec comment(long userId, PostRec post, long parentId, long toId, long toUserId, String text) {
        CommentRec c = new CommentRec();
        c.id = nextId++;
        c.postId = post.id;
        c.parentId = parentId;
        c.userId = userId;
        c.toId = toId;
        c.toUserId = toUserId;
        c.text = text;
        c.created = new Date();
        comments.put(c.id, c);
        notify(toUserId, userId, post, c, parentId > 0 ? NOTIFY_REPLY : NOTIFY_COMMENT, text);
        return c;
    }

    private JsonObject deleteComment(long me, PostRec post, long commentId) throws ApiError {
        CommentRec c = comment(post, commentId);
        if (c.userId != me && post.userId != me) {
            throw new ApiError(403, CODE_NOT_YOURS, "只能删除自己的评论");
        }
        boolean hasReplies = comments.values().stream().anyMatch(r -> r.parentId == c.id && !r.deleted);
        if (hasReplies) {
            c.deleted = true;
        } else {
            comments.remove(c.id);
        }
        return new JsonObject();
    }

    private CommentRec comment(PostRec post, long id) throws ApiError {
        CommentRec c = comments.get(id);
        if (c == null || c.postId != post.id || c.deleted) {
            throw new ApiError(404, CODE_NOT_FOUND, "评论不存在或已删除");
        }
        return c;
    }

    // ---- thumbs-up and reports ----

    private JsonObject thumbUpPost(long me, PostRec post) {
        if (post.thumbs.add(me)) {
            notify(post.userId, me, post, null, NOTIFY_POST_THUMB_UP, post.text);
        }
        return new JsonObject();
    }

    private JsonObject thumbUpComment(long me, PostRec post, long commentId) throws ApiError {
        CommentRec c = comment(post, commentId);
        if (c.thumbs.add(me)) {
            notify(c.userId, me, post, c, NOTIFY_COMMENT_THUMB_UP, c.text);
        }
        return new JsonObject();
    }

    private JsonObject report(long me, PostRec post, CommentRec comment, JsonObject req) throws ApiError {
        String reason = StandInBackend.string(req, "reason");
        if (reason == null || reason.isEmpty()) {
            throw new ApiError(400, CODE_BAD_REQUEST, "请选择举报原因");
        }
        JsonObject report = new JsonObject();
        report.addProperty("userId", me);
        report.addProperty("postId", post.id);
        if (comment != null) report.addProperty("commentId", comment.id);
        report.addProperty("reason", reason);
        reports.add(report);
        return new JsonObject();
    }

    // ---- notifications ----

    /** A notification for the user whose post or comment another user commented on or liked. */
    private void notify(long forUserId, long fromUserId, PostRec post, CommentRec comment, int type, String content) {
        if (forUserId <= 0 || forUserId == fromUserId) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId++);
        n.addProperty("forUserId", forUserId);
        n.addProperty("postId", post.id);
        if (post.images.size() > 0) n.add("headImage", post.images.get(0).deepCopy());
        n.addProperty("userId", fromUserId);
        n.add("notifyUserInfo", userInfo(fromUserId));
        n.addProperty("toId", forUserId);
        n.add("toUserInfo", userInfo(forUserId));
        n.addProperty("notifyType", type);
        n.addProperty("content", content);
        n.addProperty("createdTime", StandInBackend.iso(new Date()));
        n.addProperty("unRead", true);
        if (comment != null) n.addProperty("commentId", comment.id);
        notifies.add(n);
        backend.chat().groupNotified(n);
    }

    private JsonArray notifyList(long me, long size, long since) {
        JsonArray list = new JsonArray();
        for (JsonObject n : notifies) {
            if (n.get("forUserId").getAsLong() == me && n.get("id").getAsLong() > since && list.size() < size) {
                JsonObject copy = n.deepCopy();
                copy.remove("forUserId");
                list.add(copy);
            }
        }
        return list;
    }

    // ---- helpers ----

    private static long id(Matcher m, int group) {
        return Long.parseLong(m.group(group));
    }

    private static int num(Map<String, String> q, String key, int dflt) {
        return (int) num(q, key, (long) dflt);
    }

    private static long num(Map<String, String> q, String key, long dflt) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? dflt : Long.parseLong(v);
    }

    private static long num(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsLong() : 0;
    }
}
