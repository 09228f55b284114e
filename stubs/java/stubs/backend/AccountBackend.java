package stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

import static stubs.backend.StandInBackend.CODE_BAD_REQUEST;
import static stubs.backend.StandInBackend.CODE_NOT_FOUND;
import static stubs.backend.StandInBackend.CODE_WRONG_SMS_CODE;
import static stubs.backend.StandInBackend.ok;
import static stubs.backend.StandInBackend.string;

/**
 * The account and identity endpoints of the stand-in backend, which cannot be had here: checking an
 * SMS code, passwords, reactivating a cancelled account, changing the number, WeChat (third-party)
 * login, the face check of an account recovery, identity verification (ID number, liveness data,
 * OCR of an ID card, manual review, audit), share and invite links and the WeChat id of an account.
 * It is an area of {@link StandInBackend}: the same server, accounts, users and signature check.
 * State is in memory; every answer is worked out from it and the request.
 *
 * <p>Liveness data is what the MegLive stand-in hands the app after its detect flow: Base64 of
 * {@code {"biz_token": <token>, "liveness": "PASS"}}; it passes only for a token this server issued.
 */
public final class AccountBackend implements StandInBackend.Routes {

    public static final int CODE_WRONG_PASSWORD = -1106;
    public static final int CODE_PHONE_TAKEN = -1119;
    public static final int CODE_ID_CARD_INVALID = -1201;
    public static final int CODE_UNDERAGE = -1202;
    public static final int CODE_LIVENESS_FAILED = -1203;
    public static final int CODE_REWARD_TAKEN = -8002;
    /** Manual reviews a user may submit. */
    public static final int ARTIFICIAL_TIMES = 3;

    private final StandInBackend backend;
    /** phone key -> password */
    private final Map<String, String> passwords = new HashMap<>();
    /** "type:thirdPartyID" -> user id */
    private final Map<String, Long> thirdParties = new HashMap<>();
    /** third-party token -> "type:thirdPartyID" */
    private final Map<String, String> thirdPartyTokens = new HashMap<>();
    /** face or identity token -> the user (or 0) and the identity it was issued for */
    private final Map<String, JsonObject> bizTokens = new HashMap<>();
    /** face tokens whose liveness passed -> user id */
    private final Map<String, Long> passedFaceTokens = new HashMap<>();
    /** user id -> the identity it last asked to verify */
    private final Map<Long, JsonObject> typed = new HashMap<>();
    /** user id -> the ID card its last OCR read */
    private final Map<Long, JsonObject> cards = new HashMap<>();
    /** user id -> the manual reviews submitted */
    private final Map<Long, List<JsonObject>> reviews = new HashMap<>();
    private final Map<Long, Integer> audits = new HashMap<>();
    /** user id -> the share link's token */
    private final Map<Long, String> links = new HashMap<>();
    /** invitee id -> inviter id, one reward each */
    private final Map<Long, Long> rewards = new HashMap<>();

    AccountBackend(StandInBackend backend) {
        this.backend = backend;
    }

    // ---- what tests may read, as the operators' console would ----

    /** The inviter whose link rewarded this user, or null. */
    public synchronized Long inviterOf(long inviteeId) {
        return rewards.get(inviteeId);
    }

    public synchronized List<JsonObject> reviewsOf(long userId) {
        return new ArrayList<>(reviews.getOrDefault(userId, new ArrayList<>()));
    }

    public synchronized Integer auditsOf(long userId) {
        return audits.get(userId);
    }

    /** The identity service's pass of a user's ID verification, recorded as its endpoints record one: only a test calls this. */
    public synchronized void markVerified(long userId, String name, String number) {
        setIdentity(userId, name, number, "verified", "id-card");
    }

    // ---- used by StandInBackend's login ----

    synchronized boolean passwordMatches(String phoneKey, String password) {
        return password.equals(passwords.get(phoneKey));
    }

    @Override
    public synchronized Reply route(Request r) throws ApiError {
        Matcher m;
        if (r.is("account", "GET", "/v1/phone-code")) return checkCode(r.query);
        if (r.is("account", "POST", "/v1/password")) return setPassword(r.json());
        if ((m = r.match("account", "PUT", "/v1/activate/(-?\\d+)")) != null) return activate(r, Long.parseLong(m.group(1)));
        if (r.is("account", "POST", "/v1/change-phone")) return changePhone(r.json(), false);
        if (r.is("account", "POST", "/v1/force-change-phone")) return changePhone(r.json(), true);
        if (r.is("account", "POST", "/v1/third-party/tokens")) return thirdPartyInfo(r.json());
        if (r.is("account", "POST", "/v1/oauth/third-party/tokens")) return thirdPartyLogin(r.json());
        if ((m = r.match("account", "GET", "/v1/thirdParties/(-?\\d+)")) != null) return thirdPartyUser(r, Long.parseLong(m.group(1)), r.query.get("type"));
        if (r.is("account", "POST", "/v1/faceid-tokens")) return faceToken(r);
        if (r.is("account", "PUT", "/v1/faceid-live-data")) return faceLiveData(r.json());
        if (r.is("core", "POST", "/v1/identity-token")) return identityToken(r);
        if (r.is("core", "PUT", "/v1/identity-live-data")) return identityLiveData(r);
        if (r.is("core", "GET", "/v1/users/me/verifications")) return verifications(backend.caller(r.exchange));
        if (r.is("core", "POST", "/v1/ocr-idcard")) return ocr(r);
        if (r.is("core", "POST", "/v1/artificial-identity")) return artificial(r);
        if (r.is("core", "GET", "/v1/audit-result")) return auditResult(backend.caller(r.exchange));
        if (r.is("core", "POST", "/v1/submit-audit")) return submitAudit(r);
        if ((m = r.match("core", "POST", "/v1/links/(-?\\d+)")) != null) return postLink(r, Long.parseLong(m.group(1)));
        if ((m = r.match("core", "GET", "/v1/links/([^/]+)")) != null) return userByLink(r, m.group(1));
        if (r.is("core", "POST", "/v1/link_reward")) return linkReward(r);
        if (r.is("core", "PATCH", "/v1/user-account")) return userAccount(r);
        return null;
    }

    // ---- codes, passwords, tokens ----

    private String phoneKey(String countryCode, String phone) {
        return (countryCode == null ? "86" : countryCode) + "-" + phone;
    }

    private void checkPending(String key, String code, boolean use) throws ApiError {
        String expected = backend.pendingCodes.get(key);
        if (code == null || expected == null || !expected.equals(code)) {
            throw new ApiError(400, CODE_WRONG_SMS_CODE, "验证码错误");
        }
        if (use) {
            backend.pendingCodes.remove(key);
        }
    }

    private Reply checkCode(Map<String, String> q) throws ApiError {
        checkPending(phoneKey(q.get("countryCode"), q.get("phone")), q.get("code"), false);
        JsonObject resp = new JsonObject();
        resp.addProperty("countryCode", q.getOrDefault("countryCode", "86"));
        resp.addProperty("mobileNumber", q.get("phone"));
        resp.addProperty("smsCode", q.get("code"));
        return ok(resp);
    }

    /** A new access token for the user, as a login answers it. */
    private Reply session(long userId) {
        byte[] bytes = new byte[24];
        backend.random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        backend.tokens.put(userId, token);
        JsonObject resp = new JsonObject();
        resp.addProperty("accessToken", token);
        resp.addProperty("expireTime", StandInBackend.iso(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        resp.addProperty("userID", userId);
        resp.addProperty("dualCheck", false);
        return ok(resp);
    }

    private long accountFor(String key) {
        Long id = backend.accounts.get(key);
        if (id == null) {
            id = backend.nextUserId.getAndIncrement();
            backend.accounts.put(key, id);
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("status", "active");
            backend.users.put(id, user);
        }
        return id;
    }

    private Reply setPassword(JsonObject req) throws ApiError {
        String key = phoneKey(string(req, "countryCode"), string(req, "phone"));
        String password = string(req, "password");
        if (password == null || password.length() < 6 || password.length() > 16) {
            throw new ApiError(400, CODE_BAD_REQUEST, "密码需为6-16位");
        }
        Long id = backend.accounts.get(key);
        if (id == null) {
            throw new ApiError(404, CODE_NOT_FOUND, "该手机号未注册");
        }
        checkPending(key, string(req, "code"), true);
        passwords.put(key, password);
        return session(id);
    }

    private Reply activate(Request r, long userId) throws ApiError {
        if (backend.caller(r.exchange) != userId || !backend.users.containsKey(userId)) {
            throw new ApiError(403, StandInBackend.CODE_AUTH_FAILED, "无权操作");
        }
        backend.users.get(userId).addProperty("status", "active");
        return ok(new JsonObject());
    }

    /** The account a change of number is for: the signed-in session's token or a passed face check's. */
    private long accountOfBizToken(String bizToken) throws ApiError {
        Long faced = passedFaceTokens.get(bizToken);
        if (faced != null) {
            return faced;
        }
        for (Map.Entry<Long, String> e : backend.tokens.entrySet()) {
            if (e.getValue().equals(bizToken)) {
                return e.getKey();
            }
        }
        throw new ApiError(401, StandInBackend.CODE_AUTH_FAILED, "登录已失效");
    }

    private Reply changePhone(JsonObject req, boolean force) throws ApiError {
        long me = accountOfBizToken(String.valueOf(string(req, "bizToken")));
        String key = phoneKey(string(req, "countryCode"), string(req, "phone"));
        checkPending(key, string(req, "code"), false);
        Long holder = backend.accounts.get(key);
        if (holder != null && holder != me) {
            if (!force) {
                throw new ApiError(400, CODE_PHONE_TAKEN, "该手机号已被注册");
            }
            backend.users.get(holder).addProperty("status", "logout");
            backend.tokens.remove(holder);
        }
        backend.pendingCodes.remove(key);
        backend.accounts.values().removeIf(id -> id == me);
        backend.accounts.put(key, me);
        passedFaceTokens.values().removeIf(id -> id == me);
        return session(me);
    }

    // ---- third-party (WeChat) login ----

    /** WeChat's auth code names the WeChat account here; the server keeps tokens for it. */
    private Reply thirdPartyInfo(JsonObject req) throws ApiError {
        String code = string(req, "authCode");
        String type = string(req, "type");
        if (code == null || code.isEmpty() || type == null) {
            throw new ApiError(400, CODE_BAD_REQUEST, "授权失败");
        }
        // The third-party id is derived from the auth code's hash, so it follows the code, not the
        // account. WeChat's own auth codes are single-use and are exchanged with WeChat for a
        // stable openid, which this stub never asks for.
        String thirdPartyId = Integer.toHexString(code.hashCode());
        String token = "tp-" + backend.random.nextLong();
        thirdPartyTokens.put(token, type + ":" + thirdPartyId);
        JsonObject resp = new JsonObject();
        resp.addProperty("containMobile", thirdParties.containsKey(type + ":" + thirdPartyId));
        resp.addProperty("thirdPartyID", thirdPartyId);
        resp.addProperty("thirdPartyRefreshToken", "tpr-" + backend.random.nextLong());
        resp.addProperty("thirdPartyToken", token);
        return ok(resp);
    }

    private Reply thirdPartyLogin(JsonObject req) throws ApiError {
        String bound = thirdPartyTokens.get(String.valueOf(string(req, "thirdPartyToken")));
        String type = string(req, "type");
        if (bound == null || !bound.equals(type + ":" + string(req, "thirdPartyID"))) {
            throw new ApiError(401, StandInBackend.CODE_AUTH_FAILED, "授权已失效");
        }
        Long id = thirdParties.get(bound);
        if (string(req, "phone") != null) {
            String key = phoneKey(string(req, "countryCode"), string(req, "phone"));
            checkPending(key, string(req, "code"), true);
            id = accountFor(key);
            thirdParties.put(bound, id);
        } else if (id == null) {
            throw new ApiError(400, StandInBackend.CODE_MISSING_PHONE, "请绑定手机号");
        }
        return session(id);
    }

    private Reply thirdPartyUser(Request r, long userId, String type) throws ApiError {
        if (backend.caller(r.exchange) != userId) {
            throw new ApiError(403, StandInBackend.CODE_AUTH_FAILED, "无权操作");
        }
        for (Map.Entry<String, Long> e : thirdParties.entrySet()) {
            if (e.getValue() == userId && e.getKey().startsWith(type + ":")) {
                JsonObject resp = new JsonObject();
                JsonObject info = StandInBackend.info(backend.users.get(userId));
                resp.addProperty("id", userId);
                resp.addProperty("name", info == null ? null : string(info, "name"));
                return ok(resp);
            }
        }
        throw new ApiError(404, CODE_NOT_FOUND, "未绑定");
    }

    // ---- face check (account recovery, new device) and identity verification ----

    private String issueBizToken(long userId, String name, String number) {
        String token = "biz-" + Long.toHexString(backend.random.nextLong());
        JsonObject t = new JsonObject();
        t.addProperty("userID", userId);
        t.addProperty("idCardName", name);
        t.addProperty("idCardNumber", number);
        bizTokens.put(token, t);
        return token;
    }

    /** The face check of a recovery names the verified identity of the account; else the signed-in caller. */
    private Reply faceToken(Request r) throws ApiError {
        JsonObject req = r.json();
        String name = string(req, "idCardName");
        String number = string(req, "idCardNumber");
        long owner = 0;
        if (name != null && number != null) {
            for (JsonObject user : backend.users.values()) {
                JsonObject identity = user.has("identity") ? user.getAsJsonObject("identity") : null;
                if (identity != null && number.equals(string(identity, "idCardNumber")) && name.equals(string(identity, "idCardName"))) {
                    owner = user.get("id").getAsLong();
                }
            }
            if (owner == 0) {
                throw new ApiError(404, CODE_NOT_FOUND, "未找到该身份信息的账号");
            }
        } else {
            owner = backend.caller(r.exchange);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("bizToken", issueBizToken(owner, name, number));
        resp.addProperty("expiredTime", StandInBackend.iso(new Date(System.currentTimeMillis() + 600_000)));
        resp.addProperty("userID", owner);
        return ok(resp);
    }

    /** Checks the liveness data against the token it must have been made for; returns that token's record. */
    private JsonObject live(String token, String data) throws ApiError {
        JsonObject issued = token == null ? null : bizTokens.get(token);
        JsonObject live;
        try {
            live = StandInBackend.json(Base64.getDecoder().decode(String.valueOf(data)));
        } catch (RuntimeException e) {
            live = new JsonObject();
        }
        if (issued == null || !token.equals(string(live, "biz_token")) || !"PASS".equals(string(live, "liveness"))) {
            throw new ApiError(400, CODE_LIVENESS_FAILED, "活体检测未通过");
        }
        bizTokens.remove(token);
        return issued;
    }

    private Reply faceLiveData(JsonObject req) throws ApiError {
        String token = string(req, "bizToken");
        JsonObject issued = live(token, string(req, "data"));
        passedFaceTokens.put(token, issued.get("userID").getAsLong());
        return ok(new JsonObject());
    }

    /** The age of a valid 18-digit ID number (its check digit right), else -1. */
    static int ageOf(String number) {
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(number.charAt(17))) {
            return -1;
        }
        return age(Integer.parseInt(number.substring(6, 10)), Integer.parseInt(number.substring(10, 14)));
    }

    /** Full years today since a birth day, given as its year and month * 100 + day. */
    static int age(int year, int monthDay) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }

    private Reply identityToken(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        JsonObject req = r.json();
        String name = string(req, "idCardName");
        String number = string(req, "idCardNumber");
        int age = ageOf(number);
        if (name == null || name.isEmpty() || age < 0) {
            throw new ApiError(400, CODE_ID_CARD_INVALID, "身份信息有误");
        }
        if (age < 18) {
            throw new ApiError(400, CODE_UNDERAGE, "未满18岁");
        }
        JsonObject identity = new JsonObject();
        identity.addProperty("idCardName", name);
        identity.addProperty("idCardNumber", number);
        typed.put(me, identity);
        JsonObject resp = new JsonObject();
        resp.addProperty("id", String.valueOf(me));
        resp.addProperty("idCardName", name);
        resp.addProperty("idCardNumber", number);
        resp.addProperty("value", issueBizToken(me, name, number));
        resp.addProperty("expiredTime", StandInBackend.iso(new Date(System.currentTimeMillis() + 600_000)));
        return ok(resp);
    }

    private void setIdentity(long userId, String name, String number, String status, String type) {
        JsonObject user = backend.users.get(userId);
        JsonObject identity = new JsonObject();
        identity.addProperty("idCardName", name);
        identity.addProperty("idCardNumber", number);
        identity.addProperty("status", status);
        identity.addProperty("type", type);
        user.add("identity", identity);
        JsonObject verifications = user.has("verifications") ? user.getAsJsonObject("verifications") : new JsonObject();
        if ("verified".equals(status)) {
            verifications.addProperty("identityVerified", true);
            JsonObject info = StandInBackend.info(user);
            if (info == null) {
                info = new JsonObject();
                user.add("info", info);
            }
            info.addProperty("realName", name);
            info.addProperty("idCard", number);
        }
        user.add("verifications", verifications);
    }

    private Reply identityLiveData(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        JsonObject req = r.json();
        JsonObject issued = live(string(req, "token"), string(req, "data"));
        if (issued.get("userID").getAsLong() != me) {
            throw new ApiError(400, CODE_LIVENESS_FAILED, "活体检测未通过");
        }
        setIdentity(me, string(issued, "idCardName"), string(issued, "idCardNumber"), "verified", "id-card");
        return verifications(me);
    }

    private Reply verifications(long me) {
        JsonObject user = backend.users.get(me);
        JsonObject resp = new JsonObject();
        resp.addProperty("id", me);
        if (user.has("identity")) {
            resp.add("identity", user.get("identity").deepCopy());
        }
        return ok(resp);
    }

    private void requireFile(String url) throws ApiError {
        if (url == null || backend.file(url) == null || FaceDetector.imageSize(backend.file(url)) == null) {
            throw new ApiError(400, CODE_BAD_REQUEST, "图片无效");
        }
    }

    /**
     * Reads the ID card photo: it must be an uploaded image; the name and number read are those
     * the caller last asked to verify (no text can be read from a photo here), else the card can't
     * be read.
     */
    private Reply ocr(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        String url = string(r.json(), "imgIDCard");
        requireFile(url);
        JsonObject t = typed.get(me);
        if (t == null) {
            throw new ApiError(400, CODE_ID_CARD_INVALID, "无法识别身份证，请重新拍摄");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("IDCardName", string(t, "idCardName"));
        resp.addProperty("IDCardNumber", string(t, "idCardNumber"));
        JsonObject card = resp.deepCopy();
        card.addProperty("imgIDCard", url);
        cards.put(me, card);
        return ok(resp);
    }

    private Reply artificial(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        JsonObject req = r.json();
        String url = string(req, "imgArtificialAva");
        requireFile(url);
        List<JsonObject> mine = reviews.computeIfAbsent(me, k -> new ArrayList<>());
        if (mine.size() >= ARTIFICIAL_TIMES) {
            throw new ApiError(403, CODE_BAD_REQUEST, "人工认证次数已用完");
        }
        JsonObject card = cards.get(me);
        if (card == null) {
            throw new ApiError(400, CODE_ID_CARD_INVALID, "请先上传身份证");
        }
        JsonObject review = card.deepCopy();
        review.addProperty("imgArtificialAva", url);
        mine.add(review);
        setIdentity(me, string(card, "IDCardName"), string(card, "IDCardNumber"), "pending", "artificial");
        JsonObject resp = new JsonObject();
        resp.addProperty("idCardNumber", string(card, "IDCardNumber"));
        resp.addProperty("idCardName", string(card, "IDCardName"));
        resp.addProperty("status", "pending");
        resp.addProperty("type", "artificial");
        return ok(resp);
    }

    private Reply auditResult(long me) {
        JsonObject resp = new JsonObject();
        resp.addProperty("id", me);
        resp.addProperty("artificialRemainTimes", ARTIFICIAL_TIMES - reviews.getOrDefault(me, new ArrayList<>()).size());
        return ok(resp);
    }

    private Reply submitAudit(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        audits.merge(me, 1, Integer::sum);
        return ok(new JsonObject());
    }

    // ---- share and invite links ----

    private Reply postLink(Request r, long userId) throws ApiError {
        if (backend.caller(r.exchange) != userId) {
            throw new ApiError(403, StandInBackend.CODE_AUTH_FAILED, "无权操作");
        }
        String token = links.computeIfAbsent(userId, k -> Long.toHexString(backend.random.nextLong() & Long.MAX_VALUE));
        JsonObject resp = new JsonObject();
        resp.addProperty("id", userId);
        resp.addProperty("encID", token);
        resp.addProperty("linkType", 0);
        return ok(resp);
    }

    private Reply userByLink(Request r, String token) throws ApiError {
        backend.caller(r.exchange);
        long uid = Long.parseLong(r.query.getOrDefault("uid", "0"));
        if (!token.equals(links.get(uid)) || !backend.users.containsKey(uid)) {
            throw new ApiError(404, CODE_NOT_FOUND, "链接已失效");
        }
        return ok(backend.users.get(uid));
    }

    private Reply linkReward(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        JsonObject req = r.json();
        long inviter = req.has("id") ? req.get("id").getAsLong() : 0;
        if (inviter == me || !String.valueOf(string(req, "encID")).equals(links.get(inviter))) {
            throw new ApiError(404, CODE_NOT_FOUND, "邀请码无效");
        }
        if (rewards.containsKey(me)) {
            throw new ApiError(403, CODE_REWARD_TAKEN, "奖励已领取");
        }
        rewards.put(me, inviter);
        return ok(new JsonObject());
    }

    private Reply userAccount(Request r) throws ApiError {
        long me = backend.caller(r.exchange);
        String wechat = string(r.json(), "wechat");
        JsonObject user = backend.users.get(me);
        JsonObject account = user.has("account") ? user.getAsJsonObject("account") : new JsonObject();
        account.addProperty("wechat", wechat);
        user.add("account", account);
        return ok(user);
    }
}
