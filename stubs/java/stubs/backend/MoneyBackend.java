package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the money and chat-helper endpoints of the app's core host (the wallet, gifts, the
 * receipts and bills of orders, the automatic greeting), which cannot be had here. It is a plain HTTP
 * server on 127.0.0.1 at a port of its own choosing that keeps its state in memory: each user's coin
 * balance and coin history, the profiles bought with coins, orders with their receipts and bills, and
 * each user's greeting. Every answer is worked out from that state and the request.
 *
 * <p>The caller is the user id of the request's Authorization header ({@code HMAC-SHA256 id=..,ts=..,sig=..});
 * the signature is not checked here, since the tokens belong to the account host. A request without
 * one is refused with 401.
 *
 * <p>No order is ever paid through this server: orders (made by the order endpoint for a product of
 * the catalogue, or by a test) start unpaid, and only a test's own call ({@link #markPaid}) sets one
 * paid. The order status endpoint answers "pending" until then. Receipts and bills are issued only
 * for paid orders. The product catalogue is empty until a test adds products, as the operators'
 * console would.
 *
 * <p>The app reaches it through its own setting: {@link #domain()} is the custom domain to store with
 * EnvironmentConfig.persistEnv (core.DOMAIN must resolve to 127.0.0.1, as for {@link StandInBackend}).
 * Errors are answered as the real backend does: an HTTP error status with {@code {"code", "msg"}}.
 */
public final class MoneyBackend implements Closeable {

    public static final int CODE_AUTH_FAILED = 401;
    public static final int CODE_NOT_FOUND = -1000;
    public static final int CODE_BAD_REQUEST = -1;
    public static final int CODE_COINS_TOO_LOW = -8001;
    public static final int CODE_REWARD_TAKEN = -8002;
    public static final int CODE_ORDER_NOT_PAID = -8101;

    /** Coins given once to a newly registered user (fetch-coins, businessType newRegister). */
    public static final long NEW_REGISTER_COINS = 50;

    public static final int RECEIPT_NONE = 0;
    public static final int RECEIPT_DONE = 2;

    private static final Pattern AUTH = Pattern.compile("HMAC-SHA256 id=(-?\\d+),.*");

    private final HttpServer server;
    private long flowerPerCost = 10;
    private long seePerCost = 30;
    private long recoverMatchingCost = 20;

    private final Map<Long, Long> balances = new HashMap<>();
    private final Map<Long, List<JsonObject>> coinDetails = new HashMap<>();
    private final Set<String> rewardsTaken = new HashSet<>();
    private final Map<Long, Set<Long>> seen = new HashMap<>();
    private final Map<Long, Map<Long, Integer>> giftsSent = new HashMap<>();
    /** order number -> the buyer's user id */
    private final Map<Long, Long> orders = new HashMap<>();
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

    private MoneyBackend(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static MoneyBackend start() throws IOException {
        HttpServer server = StandInBackend.listen("money-backend");
        MoneyBackend backend = new MoneyBackend(server);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The custom domain for EnvironmentConfig.persistEnv, with this server's port. */
    public String domain() {
        return StandInBackend.BASE_DOMAIN + ":" + port();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- state that a test may set up, as other clients of the backend would ----

    /** Records an unpaid order of a user, as the order endpoint would. */
    public synchronized void addOrder(long userId, long orderNo) {
        orders.put(orderNo, userId);
    }

    /**
     * Puts a product on sale. A renewType of 1 makes it a renewing product (listed among
     * renewProducts), any other value a one-off one (normalProducts).
     */
    public synchronized void addProduct(int productType, int id, String name, String currentPrice, int renewType) {
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("name", name);
        product.addProperty("currentPrice", currentPrice);
        product.addProperty("productType", productType);
        product.addProperty("renewType", renewType);
        products.computeIfAbsent(productType, t -> new ArrayList<>()).add(product);
    }

    /** Puts a matchmaker service product on sale. */
    public synchronized void addMatchProduct(int id, String name, String currentPrice) {
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("name", name);
        product.addProperty("currentPrice", currentPrice);
        matchProducts.add(product);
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

    /** The payment channel's confirmation: only a test calls this. */
    public synchronized void markPaid(long orderNo) {
        if (orders.containsKey(orderNo)) {
            paidOrders.add(orderNo);
            failedOrders.remove(orderNo);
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

    // ---- HTTP ----

    private static final class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(exchange).toString();
        } catch (ApiError e) {
            status = e.status;
            body = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = error(CODE_BAD_REQUEST, String.valueOf(e.getMessage()));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(int code, String msg) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("msg", msg);
        return err.toString();
    }

    private synchronized JsonElement route(HttpExchange ex) throws IOException, ApiError {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject body = json(readAll(ex.getRequestBody()));
        long me = caller(ex);

        if (method.equals("GET") && path.equals("/v1/wallet/user-balance")) return balance(me);
        if (method.equals("GET") && path.startsWith("/v1/wallet/coin-details/")) return details(me);
        if (method.equals("GET") && path.equals("/v1/wallet/charging-standard")) return chargingStandard();
        if (method.equals("POST") && path.equals("/v1/wallet/fetch-coins")) return fetchCoins(me, body);
        Matcher see = Pattern.compile("/v1/wallet/see/(-?\\d+)").matcher(path);
        if (method.equals("POST") && see.matches()) return buySee(me, Long.parseLong(see.group(1)));
        if (method.equals("POST") && path.equals("/v1/gifts")) return sendGift(me, body);
        if (method.equals("GET") && path.equals("/v1/pay/voucher")) return voucher(me, query.get("kind"), Long.parseLong(query.get("orderNo")));
        if (method.equals("POST") && path.equals("/v1/pay/receipt")) return issue(me, "receipt", body);
        if (method.equals("POST") && path.equals("/v1/pay/bill")) return issue(me, "bill", body);
        if (method.equals("GET") && path.equals("/v1/products")) return productList(Integer.parseInt(query.get("productType")));
        if (method.equals("GET") && (path.equals("/v2/products") || path.equals("/v3/products"))) return productsData(Integer.parseInt(query.get("productType")));
        if (method.equals("GET") && path.equals("/v1/match-products")) return copy(matchProducts);
        if (method.equals("POST") && path.equals("/v1/orders")) return createOrder(me, body);
        Matcher order = Pattern.compile("/v1/orders/(-?\\d+)").matcher(path);
        if (method.equals("GET") && order.matches()) return orderResult(me, Long.parseLong(order.group(1)));
        if (method.equals("GET") && path.equals("/v1/auto-message")) return autoMessage(me);
        if (method.equals("POST") && path.equals("/v1/auto-message")) return setAutoMessage(me, body);
        throw new ApiError(404, CODE_NOT_FOUND, "no such endpoint: " + method + " " + path);
    }

    private static long caller(HttpExchange ex) throws ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = auth == null ? null : AUTH.matcher(auth);
        if (m == null || !m.matches() || Long.parseLong(m.group(1)) <= 0) {
            throw new ApiError(401, CODE_AUTH_FAILED, "not logged in");
        }
        return Long.parseLong(m.group(1));
    }

    // ---- wallet ----

    private JsonObject balance(long me) {
        JsonObject resp = new JsonObject();
        resp.addProperty("userId", me);
        resp.addProperty("coinBalance", balanceOf(me));
        return resp;
    }

    private JsonObject details(long me) {
        JsonArray list = new JsonArray();
        List<JsonObject> mine = coinDetails.getOrDefault(me, new ArrayList<>());
        for (int i = mine.size() - 1; i >= 0; i--) {
            list.add(mine.get(i));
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
        giftsSent.computeIfAbsent(me, k -> new HashMap<>()).merge(other, 1, Integer::sum);
        return new JsonObject();
    }

    // ---- receipts and bills of orders ----

    private JsonObject voucher(long me, String kind, long orderNo) throws ApiError {
        checkOrder(me, orderNo);
        JsonObject resp = new JsonObject();
        resp.addProperty("kind", kind);
        resp.addProperty("orderNo", orderNo);
        resp.addProperty("status", vouchers.containsKey(kind + ":" + orderNo) ? RECEIPT_DONE : RECEIPT_NONE);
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
        JsonObject resp = new JsonObject();
        resp.add("normalProducts", copy(normal));
        resp.add("renewProducts", copy(renew));
        return resp;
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

    // ---- automatic greeting ----

    private JsonObject autoMessage(long me) {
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

    // ---- helpers ----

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
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignored) {
                // skip a malformed pair
            }
        }
        return query;
    }

    private static JsonObject json(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject obj, String key) {
        if (obj == null || !obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        return obj.get(key).getAsString();
    }
}
