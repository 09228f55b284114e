package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import stubs.backend.StandInBackend.ApiError;
import stubs.backend.StandInBackend.Reply;
import stubs.backend.StandInBackend.Request;

/**
 * The money and chat-helper endpoints of the stand-in backend's core host (the wallet, gifts, the
 * receipts and bills of orders, products and orders, the automatic greeting), which cannot be had
 * here. It is an area of {@link StandInBackend}: the same server, the same users, the caller known by
 * the request's checked signature. It keeps its state in memory: each user's coin balance and coin
 * history, the profiles bought with coins, orders with their receipts and bills, and each user's
 * greeting. Every answer is worked out from that state and the request.
 *
 * <p>No order is ever paid through this server: orders (made by the order endpoint for a product of
 * the catalogue, or by a test) start unpaid, and only a test's own call ({@link #markPaid}) sets one
 * paid. The order status endpoint answers "pending" until then. Once paid, a coin order books its
 * coins on the buyer and a VIP order grants (or extends) the buyer's membership, which the user
 * endpoints then report. Receipts and bills are issued only for paid orders; their status is told
 * as the app's callers read it (0 applied, 2 refunded, anything else not yet applied). The product
 * catalogue is empty until a test adds products, as the operators' console would.
 */
public final class MoneyBackend implements StandInBackend.Routes {

    public static final int CODE_NOT_FOUND = StandInBackend.CODE_NOT_FOUND;
    public static final int CODE_BAD_REQUEST = StandInBackend.CODE_BAD_REQUEST;
    public static final int CODE_COINS_TOO_LOW = -8001;
    public static final int CODE_REWARD_TAKEN = -8002;
    public static final int CODE_ORDER_NOT_PAID = -8101;

    /** Coins given once to a newly registered user (fetch-coins, businessType newRegister). */
    public static final long NEW_REGISTER_COINS = 50;

    /** Receipt and bill status as the app's callers read it: 0 already applied, 2 refunded, else none yet. */
    public static final int RECEIPT_APPLIED = 0;
    public static final int RECEIPT_NONE = 1;

    /** Coin history entries per page of coin-details. */
    public static final int DETAILS_PAGE_SIZE = 10;
    /** Product types of the catalogue: coins; VIP, see-who-likes-me, star club (memberships). */
    public static final int TYPE_COINS = 14;
    private static final Map<Integer, String> MEMBERSHIP_OF_TYPE = new HashMap<>();
    private static final long MONTH_MILLIS = 30L * 24 * 3600 * 1000;

    static {
        MEMBERSHIP_OF_TYPE.put(1, "pvip");
        MEMBERSHIP_OF_TYPE.put(2, "svip");
        MEMBERSHIP_OF_TYPE.put(12, "vvip");
    }

    private final StandInBackend backend;
    private long flowerPerCost = 10;
    private long seePerCost = 30;
    private long recoverMatchingCost = 20;

    private final Map<Long, Long> balances = new HashMap<>();
    private final Map<Long, List<JsonObject>> coinDetails = new HashMap<>();
    private final Set<String> rewardsTaken = new HashSet<>();
    private final Map<Long, Set<Long>> seen = new HashMap<>();
    private final Map<Long, Map<Long, Integer>> giftsSent = new HashMap<>();
    /** receiver -> (sender -> how many of the sender's gifts the receiver accepted) */
    private final Map<Long, Map<Long, Integer>> giftsAccepted = new HashMap<>();
    /** order number -> the buyer's user id */
    private final Map<Long, Long> orders = new HashMap<>();
    /** order number -> the product ordered (orders a test adds have none) */
    private final Map<Long, JsonObject> orderProducts = new HashMap<>();
    private final Set<Long> paidOrders = new HashSet<>();
    /** "receipt:orderNo" or "bill:orderNo" -> what was asked for */
    private final Map<String, JsonObject> vouchers = new HashMap<>();
    private final Map<Long, JsonObject> autoMessages = new HashMap<>();
    /** productType -> the products on sale of that type, in the order added */
    private final Map<Integer, List<JsonObject>> products = new LinkedHashMap<>();
    private final List<JsonObject> matchProducts = new ArrayList<>();
    private final Set<Long> failedOrders = new HashSet<>();
    private long nextOrderNo = 1;
    private int nextDetailId = 1;

    MoneyBackend(StandInBackend backend) {
        this.backend = backend;
    }

    // ---- state that a test may set up, as other clients of the backend would ----

    /** Records an unpaid order of a user, as the order endpoint would. */
    public synchronized void addOrder(long userId, long orderNo) {
        orders.put(orderNo, userId);
    }

    /**
     * Puts a product on sale: nameNum coins for a coin product, else nameNum months of membership.
     * A non-null topPickDesc makes it the recommended one. A renewType of 1 makes it a renewing
     * product (listed among renewProducts), any other value a one-off one (normalProducts). A product
     * put on sale again under its id replaces the one on sale.
     */
    public synchronized void addProduct(int productType, int id, String name, int nameNum, String currentPrice,
                                        String topPickDesc, int renewType) {
        JsonObject product = product(id, name, nameNum, productType == TYPE_COINS ? "金币" : "个月", currentPrice, topPickDesc);
        product.addProperty("productType", productType);
        product.addProperty("renewType", renewType);
        removeProduct(id);
        products.computeIfAbsent(productType, t -> new ArrayList<>()).add(product);
    }

    /** Takes the product with this id off sale. */
    public synchronized void removeProduct(int id) {
        for (List<JsonObject> list : products.values()) {
            list.removeIf(p -> p.get("id").getAsInt() == id);
        }
    }

    /** Puts a matchmaker service product (nameNum months of the mvip membership) on sale. */
    public synchronized void addMatchProduct(int id, String name, int nameNum, String currentPrice, String topPickDesc) {
        JsonObject product = product(id, name, nameNum, "个月", currentPrice, topPickDesc);
        JsonObject info = new JsonObject();
        info.addProperty("title", name);
        info.add("items", new JsonArray());
        product.add("productInfo", info);
        matchProducts.removeIf(p -> p.get("id").getAsInt() == id);
        matchProducts.add(product);
    }

    /** A product with the fields the purchase screens show; its description is the price per unit. */
    private static JsonObject product(int id, String name, int nameNum, String nameUnit, String currentPrice, String topPickDesc) {
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("name", name);
        product.addProperty("nameNum", nameNum);
        product.addProperty("nameUnit", nameUnit);
        product.addProperty("currentPrice", currentPrice);
        product.addProperty("description", String.format(Locale.ROOT, "%.2f/%s",
                Double.parseDouble(currentPrice) / nameNum, nameUnit.replace("个", "")));
        product.addProperty("isTopPick", topPickDesc != null);
        if (topPickDesc != null) {
            product.addProperty("topPickDesc", topPickDesc);
        }
        product.addProperty("onSale", true);
        return product;
    }

    /** The order number of the user's latest order, or null when there is none. */
    public synchronized Long lastOrderOf(long userId) {
        Long last = null;
        for (Map.Entry<Long, Long> order : orders.entrySet()) {
            if (order.getValue() == userId && (last == null || order.getKey() > last)) {
                last = order.getKey();
            }
        }
        return last;
    }

    /** The payment channel's refusal of an order: only a test calls this. */
    public synchronized void markFailed(long orderNo) {
        if (orders.containsKey(orderNo) && !paidOrders.contains(orderNo)) {
            failedOrders.add(orderNo);
        }
    }

    /**
     * The payment channel's confirmation: only a test calls this. The first one books the
     * product's coins or grants its membership on the buyer.
     */
    public synchronized void markPaid(long orderNo) {
        if (orders.containsKey(orderNo) && paidOrders.add(orderNo)) {
            failedOrders.remove(orderNo);
            JsonObject product = orderProducts.get(orderNo);
            long buyer = orders.get(orderNo);
            if (product == null) {
                return;
            }
            int productType = product.has("productType") ? product.get("productType").getAsInt() : -1;
            String membership = matchProducts.contains(product) ? "mvip" : MEMBERSHIP_OF_TYPE.get(productType);
            if (productType == TYPE_COINS) {
                book(buyer, product.get("nameNum").getAsLong(), "recharge: " + string(product, "name"));
            } else if (membership != null) {
                grant(buyer, membership, product.get("nameNum").getAsInt());
            }
        }
    }

    /** Grants a membership of some months, extending one still running, as the user endpoints report it. */
    private void grant(long userId, String name, int months) {
        JsonObject user = backend.users.get(userId);
        if (user == null) {
            return;
        }
        synchronized (backend) {
            if (!user.has("memberships") || !user.get("memberships").isJsonObject()) {
                user.add("memberships", new JsonObject());
            }
            JsonObject memberships = user.getAsJsonObject("memberships");
            long from = System.currentTimeMillis();
            JsonObject current = memberships.has(name) ? memberships.getAsJsonObject(name) : null;
            if (current != null && current.has("active") && current.get("active").getAsBoolean() && current.has("expire")) {
                try {
                    from = Math.max(from, ISO8601Utils.parse(string(current, "expire"), new ParsePosition(0)).getTime());
                } catch (java.text.ParseException ignored) {
                    // an unreadable end: the new period starts now
                }
            }
            long expire = from + months * MONTH_MILLIS;
            JsonObject membership = new JsonObject();
            membership.addProperty("name", name);
            membership.addProperty("expire", StandInBackend.iso(new Date(expire)));
            membership.addProperty("active", true);
            memberships.add(name, membership);
        }
    }

    public synchronized long balanceOf(long userId) {
        Long balance = balances.get(userId);
        return balance == null ? 0 : balance;
    }

    public synchronized int giftsFrom(long userId, long otherUserId) {
        Map<Long, Integer> mine = giftsSent.get(userId);
        Integer n = mine == null ? null : mine.get(otherUserId);
        return n == null ? 0 : n;
    }

    /** How many of the sender's gifts the receiver accepted. */
    public synchronized int giftsAccepted(long receiverId, long senderId) {
        Integer n = giftsAccepted.getOrDefault(receiverId, new HashMap<>()).get(senderId);
        return n == null ? 0 : n;
    }

    /** The sender's gifts: a flower sent alone, or those that came with a note (MessageBackend's POST /v1/notes). */
    synchronized void addGifts(long me, long other, int flowers) {
        giftsSent.computeIfAbsent(me, k -> new HashMap<>()).merge(other, flowers, Integer::sum);
    }

    // ---- HTTP ----

    @Override
    public synchronized Reply route(Request r) throws ApiError {
        if (!r.service.equals("core")) {
            return null;
        }
        JsonElement reply = answer(r);
        return reply == null ? null : StandInBackend.ok(reply);
    }

    private JsonElement answer(Request r) throws ApiError {
        String method = r.method;
        String path = r.path;
        Map<String, String> query = r.query;
        JsonObject body = r.json();
        Matcher see = r.match("core", "POST", "/v1/wallet/see/(-?\\d+)");
        Matcher order = r.match("core", "GET", "/v1/orders/(-?\\d+)");
        Matcher contract = r.match("core", "GET", "/v1/contracts/(-?\\d+)");
        Matcher details = r.match("core", "GET", "/v1/wallet/coin-details/(-?\\d+)");
        boolean known = path.startsWith("/v1/wallet/") || path.equals("/v1/gifts") || path.startsWith("/v1/pay/")
                || path.matches("/v[123]/products") || path.equals("/v1/match-products")
                || path.startsWith("/v1/orders") || path.equals("/v1/auto-message") || contract != null;
        if (!known) {
            return null;
        }
        long me = backend.caller(r.exchange);

        if (method.equals("GET") && path.equals("/v1/wallet/user-balance")) return balance(me);
        if (details != null) return details(me, Long.parseLong(details.group(1)));
        if (method.equals("GET") && path.equals("/v1/wallet/charging-standard")) return chargingStandard();
        if (method.equals("POST") && path.equals("/v1/wallet/fetch-coins")) return fetchCoins(me, body);
        if (see != null) return buySee(me, Long.parseLong(see.group(1)));
        if (method.equals("POST") && path.equals("/v1/gifts")) return sendGift(me, body);
        if (method.equals("GET") && path.equals("/v1/gifts")) return acceptGift(me, Long.parseLong(query.get("otherUserID")));
        if (method.equals("GET") && path.equals("/v1/pay/voucher")) return voucher(me, query.get("kind"), Long.parseLong(query.get("orderNo")));
        if (method.equals("POST") && path.equals("/v1/pay/receipt")) return issue(me, "receipt", body);
        if (method.equals("POST") && path.equals("/v1/pay/bill")) return issue(me, "bill", body);
        if (method.equals("GET") && path.equals("/v1/products")) return productList(Integer.parseInt(query.get("productType")));
        if (method.equals("GET") && (path.equals("/v2/products") || path.equals("/v3/products"))) return productsData(Integer.parseInt(query.get("productType")));
        if (method.equals("GET") && path.equals("/v1/match-products")) return matchProductList(me);
        if (method.equals("POST") && path.equals("/v1/orders")) return createOrder(me, body);
        if (order != null) return orderResult(me, Long.parseLong(order.group(1)));
        if (contract != null) return contractResult(me, Long.parseLong(contract.group(1)));
        if (method.equals("GET") && path.equals("/v1/auto-message")) return autoMessage(me);
        if (method.equals("POST") && path.equals("/v1/auto-message")) return setAutoMessage(me, body);
        return null;
    }

    // ---- wallet ----

    private JsonObject balance(long me) {
        JsonObject resp = new JsonObject();
        resp.addProperty("userId", me);
        resp.addProperty("coinBalance", balanceOf(me));
        return resp;
    }

    /** A page of the history, newest first: from the newest (id 0) or from the entry older than the id given. */
    private JsonObject details(long me, long after) {
        JsonArray list = new JsonArray();
        List<JsonObject> mine = coinDetails.getOrDefault(me, new ArrayList<>());
        for (int i = mine.size() - 1; i >= 0 && list.size() < DETAILS_PAGE_SIZE; i--) {
            if (after <= 0 || mine.get(i).get("id").getAsLong() < after) {
                list.add(mine.get(i));
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("coinDetails", list);
        return resp;
    }

    private JsonObject chargingStandard() {
        JsonObject resp = new JsonObject();
        resp.addProperty("flowerPerCost", flowerPerCost);
        resp.addProperty("seePerCost", seePerCost);
        resp.addProperty("recoverMatchingCost", recoverMatchingCost);
        return resp;
    }

    private void book(long me, long amount, String content) {
        balances.put(me, balanceOf(me) + amount);
        JsonObject detail = new JsonObject();
        long now = System.currentTimeMillis();
        detail.addProperty("id", nextDetailId++);
        detail.addProperty("coinAmount", Math.abs(amount));
        detail.addProperty("content", content);
        detail.addProperty("createdTime", now);
        detail.addProperty("updatedTime", String.valueOf(now));
        detail.addProperty("direction", amount >= 0 ? "add" : "deduct");
        coinDetails.computeIfAbsent(me, k -> new ArrayList<>()).add(detail);
    }

    private void spend(long me, long cost, String content) throws ApiError {
        if (balanceOf(me) < cost) {
            throw new ApiError(400, CODE_COINS_TOO_LOW, "not enough coins: " + cost + " needed");
        }
        book(me, -cost, content);
    }

    /** Charges the caller for recovering an expired match (MessageBackend's PUT /v1/matchings/{id}). */
    synchronized void spendRecoverMatching(long me) throws ApiError {
        spend(me, recoverMatchingCost, "recover matching");
    }

    private JsonObject fetchCoins(long me, JsonObject body) throws ApiError {
        String type = string(body, "businessType");
        if (!"newRegister".equals(type)) {
            throw new ApiError(400, CODE_BAD_REQUEST, "unknown reward: " + type);
        }
        if (!rewardsTaken.add(type + ":" + me)) {
            throw new ApiError(400, CODE_REWARD_TAKEN, "reward already taken");
        }
        book(me, NEW_REGISTER_COINS, "new user reward");
        return new JsonObject();
    }

    private JsonObject buySee(long me, long otherUserId) throws ApiError {
        Set<Long> mine = seen.computeIfAbsent(me, k -> new HashSet<>());
        if (!mine.contains(otherUserId)) {
            spend(me, seePerCost, "see " + otherUserId);
            mine.add(otherUserId);
        }
        return new JsonObject();
    }

    private JsonObject sendGift(long me, JsonObject body) throws ApiError {
        long other = body.get("otherUserID").getAsLong();
        spend(me, flowerPerCost, "gift to " + other);
        addGifts(me, other, 1);
        return new JsonObject();
    }

    /** The caller accepts a gift the other user sent: the oldest one not yet accepted. */
    private JsonObject acceptGift(long me, long other) throws ApiError {
        int accepted = giftsAccepted(me, other);
        if (accepted >= giftsFrom(other, me)) {
            throw new ApiError(404, CODE_NOT_FOUND, "no gift from " + other + " to accept");
        }
        giftsAccepted.computeIfAbsent(me, k -> new HashMap<>()).put(other, accepted + 1);
        return new JsonObject();
    }

    // ---- receipts and bills of orders ----

    private JsonObject voucher(long me, String kind, long orderNo) throws ApiError {
        checkOrder(me, orderNo);
        JsonObject resp = new JsonObject();
        resp.addProperty("kind", kind);
        resp.addProperty("orderNo", orderNo);
        resp.addProperty("status", vouchers.containsKey(kind + ":" + orderNo) ? RECEIPT_APPLIED : RECEIPT_NONE);
        return resp;
    }

    private JsonObject issue(long me, String kind, JsonObject body) throws ApiError {
        long orderNo = body.get("orderNo").getAsLong();
        checkOrder(me, orderNo);
        if (!paidOrders.contains(orderNo)) {
            throw new ApiError(400, CODE_ORDER_NOT_PAID, "order " + orderNo + " is not paid");
        }
        if (kind.equals("bill") && (string(body, "name") == null || string(body, "email") == null
                || !string(body, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            throw new ApiError(400, CODE_BAD_REQUEST, "a bill needs a name and an email address");
        }
        vouchers.put(kind + ":" + orderNo, body);
        return voucher(me, kind, orderNo);
    }

    private void checkOrder(long me, long orderNo) throws ApiError {
        Long buyer = orders.get(orderNo);
        if (buyer == null || buyer != me) {
            throw new ApiError(404, CODE_NOT_FOUND, "no order " + orderNo);
        }
    }

    // ---- products and orders ----

    private static JsonArray copy(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject item : list) {
            array.add(item.deepCopy());
        }
        return array;
    }

    private JsonArray productList(int productType) {
        return copy(products.getOrDefault(productType, new ArrayList<>()));
    }

    private JsonObject productsData(int productType) {
        List<JsonObject> normal = new ArrayList<>();
        List<JsonObject> renew = new ArrayList<>();
        for (JsonObject product : products.getOrDefault(productType, new ArrayList<>())) {
            (product.get("renewType").getAsInt() == 1 ? renew : normal).add(product);
        }
        List<JsonObject> all = new ArrayList<>(normal);
        all.addAll(renew);
        JsonObject resp = new JsonObject();
        resp.add("normalProducts", copy(normal));
        resp.add("renewProducts", copy(renew));
        resp.add("combineProducts", copy(all));
        return resp;
    }

    /** The matchmaker products, the one whose membership the caller holds now marked currentService. */
    private JsonArray matchProductList(long me) {
        JsonArray list = copy(matchProducts);
        JsonObject user = backend.users.get(me);
        boolean member = user != null && user.has("memberships") && user.getAsJsonObject("memberships").has("mvip")
                && user.getAsJsonObject("memberships").getAsJsonObject("mvip").get("active").getAsBoolean();
        Long last = null;
        for (Long orderNo : paidOrders) {
            if (orders.get(orderNo) == me && matchProducts.contains(orderProducts.get(orderNo)) && (last == null || orderNo > last)) {
                last = orderNo;
            }
        }
        for (JsonElement item : list) {
            item.getAsJsonObject().addProperty("currentService", member && last != null
                    && orderProducts.get(last).get("id").equals(item.getAsJsonObject().get("id")));
        }
        return list;
    }

    private JsonObject findProduct(int id) {
        for (List<JsonObject> list : products.values()) {
            for (JsonObject product : list) {
                if (product.get("id").getAsInt() == id) {
                    return product;
                }
            }
        }
        for (JsonObject product : matchProducts) {
            if (product.get("id").getAsInt() == id) {
                return product;
            }
        }
        return null;
    }

    /**
     * Makes an unpaid order for a product on sale, to be paid through the channel asked for
     * (1 WeChat Pay, 2 Alipay). The answer carries what the channel's SDK is handed: the order
     * string and, for WeChat, the prepay fields.
     */
    private JsonObject createOrder(long me, JsonObject body) throws ApiError {
        if (!body.has("productId") || body.get("productId").isJsonNull()) {
            throw new ApiError(400, CODE_BAD_REQUEST, "no product");
        }
        int productId = body.get("productId").getAsInt();
        JsonObject product = findProduct(productId);
        if (product == null) {
            throw new ApiError(404, CODE_NOT_FOUND, "no product " + productId);
        }
        int channel = body.has("payChannel") && !body.get("payChannel").isJsonNull() ? body.get("payChannel").getAsInt() : 0;
        if (channel != 1 && channel != 2) {
            throw new ApiError(400, CODE_BAD_REQUEST, "unknown pay channel " + channel);
        }
        while (orders.containsKey(nextOrderNo)) {
            nextOrderNo++;
        }
        long orderNo = nextOrderNo++;
        orders.put(orderNo, me);
        orderProducts.put(orderNo, product);

        JsonObject resp = new JsonObject();
        resp.addProperty("orderId", orderNo);
        resp.addProperty("payChannel", channel);
        resp.addProperty("payRequestSign", "out_trade_no=" + orderNo + "&product_id=" + productId
                + "&total_amount=" + string(product, "currentPrice"));
        boolean renewing = product.has("renewType") && product.get("renewType").getAsInt() == 1;
        resp.addProperty("contractId", renewing ? orderNo : -1);
        if (channel == 1) {
            JsonObject extras = new JsonObject();
            extras.addProperty("prepayId", "prepay-" + orderNo);
            extras.addProperty("packageValue", "Sign=WXPay");
            extras.addProperty("nonceStr", Long.toHexString(orderNo * 31 + productId));
            extras.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            resp.add("payExtras", extras);
        }
        return resp;
    }

    private JsonObject orderResult(long me, long orderNo) throws ApiError {
        checkOrder(me, orderNo);
        JsonObject resp = new JsonObject();
        resp.addProperty("id", orderNo);
        resp.addProperty("status", paidOrders.contains(orderNo) ? "success"
                : failedOrders.contains(orderNo) ? "failed" : "pending");
        return resp;
    }

    /** A renewing order's contract (its id is the order's): pending until paid, then signing; canceled if refused. */
    private JsonObject contractResult(long me, long contractId) throws ApiError {
        checkOrder(me, contractId);
        JsonObject product = orderProducts.get(contractId);
        if (product == null || !product.has("renewType") || product.get("renewType").getAsInt() != 1) {
            throw new ApiError(404, CODE_NOT_FOUND, "no contract " + contractId);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("contractId", contractId);
        resp.addProperty("status", paidOrders.contains(contractId) ? "signing"
                : failedOrders.contains(contractId) ? "canceled" : "pending");
        return resp;
    }

    // ---- automatic greeting ----

    JsonObject autoMessage(long me) {
        JsonObject stored = autoMessages.get(me);
        if (stored != null) {
            return stored.deepCopy();
        }
        JsonObject off = new JsonObject();
        off.addProperty("switch", false);
        return off;
    }

    private JsonObject setAutoMessage(long me, JsonObject body) {
        JsonObject stored = new JsonObject();
        String content = string(body, "content");
        if (content != null) {
            stored.addProperty("content", content);
        }
        stored.addProperty("switch", body.has("switch") && !body.get("switch").isJsonNull() && body.get("switch").getAsBoolean());
        autoMessages.put(me, stored);
        return new JsonObject();
    }

    private static String string(JsonObject obj, String key) {
        return StandInBackend.string(obj, key);
    }
}
