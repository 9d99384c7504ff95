import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in endpoints: purchase jobs. The shop hands out order ids (google_play/submit) and keeps
 * each order's product, price and account; a delivery (google_play/callback, and the resupply host
 * mstore.shop.example) is taken for a known order of the same product, or for a pre-register
 * reward, once per store purchase token; a second delivery of the same purchase is answered as
 * done again, so a retried resupply ends.
 */
class PurchaseEndpoints {

    /** The game as the server knows it (SDKConfig.PRODUCTID, GAMECODE, SECRETKEY). */
    static final String GAME_ID = "100";
    static final String GAME_CODE = "dldl";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /** One order the shop handed out. */
    static class Order {
        final String productId;
        final String localMoney;
        final String loginAccount;

        Order(String productId, String localMoney, String loginAccount) {
            this.productId = productId;
            this.localMoney = localMoney;
            this.loginAccount = loginAccount;
        }
    }

    /** Orders by order id. */
    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    /** Delivered store purchases: purchase token -> order id. */
    static final Map<String, String> DELIVERED = new ConcurrentHashMap<>();

    static final AtomicLong NEXT_ORDER = new AtomicLong(1);

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("shop.example/google_play/submit", PurchaseEndpoints::submit);
        routes.put("shop.example/google_play/callback", PurchaseEndpoints::deliver);
        routes.put("mstore.shop.example/google_play/callback", PurchaseEndpoints::deliver);
    }

    /**
     * sign = md5(secret key + gameId + serverId + loginAccount + productId + cpOrderId + localMoney
     * + localCurrency + timeStamp); answers a new order id.
     */
    static GameServer.Response submit(GameServer.Request request) {
        String error = checkGame(request);
        if (error == null && (request.param("productId").isEmpty() || request.param("loginAccount").isEmpty())) {
            error = "missing productId or loginAccount";
        }
        String expected = GameServer.md5(SECRET_KEY + request.param("gameId") + request.param("serverId") + request.param("loginAccount")
                + request.param("productId") + request.param("cpOrderId") + request.param("localMoney")
                + request.param("localCurrency") + request.param("timeStamp"));
        if (error == null && !expected.equals(request.param("sign"))) {
            error = "sign error";
        }
        if (error != null) {
            return fail(error);
        }
        String orderId = "GP" + request.param("timeStamp") + String.format(Locale.US, "%04d", NEXT_ORDER.getAndIncrement());
        ORDERS.put(orderId, new Order(request.param("productId"), request.param("localMoney"), request.param("loginAccount")));
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"orderId\":" + GameServer.quote(orderId) + "}}");
    }

    /**
     * sign = md5(secret key + purchaseData + dataSignature + orderId + timeStamp). A request
     * without the purchase, its signature or the sign, or without an order id for a purchase that
     * is not a reward (isReward=1, which has no shop order), is refused with HTTP 400.
     */
    static GameServer.Response deliver(GameServer.Request request) {
        String purchaseData = request.param("purchaseData");
        String orderId = request.param("orderId");
        boolean reward = "1".equals(request.param("isReward"));
        if (purchaseData.isEmpty() || request.param("dataSignature").isEmpty() || request.param("sign").isEmpty()
                || (orderId.isEmpty() && !reward)) {
            GameServer.Response response = fail("missing purchaseData, dataSignature, orderId or sign");
            response.status = 400;
            return response;
        }
        String error = checkGame(request);
        String expected = GameServer.md5(SECRET_KEY + purchaseData + request.param("dataSignature") + orderId + request.param("timeStamp"));
        if (error == null && !expected.equals(request.param("sign"))) {
            error = "sign error";
        }
        String productId = request.param("productId");
        String token = GameServer.field(purchaseData, "purchaseToken");
        if (error == null && (token.isEmpty() || !productId.equals(GameServer.field(purchaseData, "productId")))) {
            error = "purchaseData does not match productId " + productId;
        }
        Order order = ORDERS.get(orderId);
        if (error == null && !reward && (order == null || !order.productId.equals(productId))) {
            error = "unknown order " + orderId + " for " + productId;
        }
        if (error != null) {
            return fail(error);
        }
        String deliveredOrder = DELIVERED.putIfAbsent(token, orderId);
        String msg = deliveredOrder == null ? "ok" : "already delivered";
        return GameServer.Response.json("{\"result\":1,\"msg\":" + GameServer.quote(msg) + ",\"data\":{\"orderId\":" + GameServer.quote(orderId)
                + ",\"productId\":" + GameServer.quote(productId) + ",\"money\":" + GameServer.quote(money(reward ? null : order)) + "}}");
    }

    /** The order's price in currency units (localMoney is in micros); a reward is worth 0. */
    static String money(Order order) {
        if (order == null) {
            return "0";
        }
        try {
            return String.format(Locale.US, "%.2f", Long.parseLong(order.localMoney) / 1000000.0);
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    static String checkGame(GameServer.Request request) {
        if (!GAME_ID.equals(request.param("gameId")) || !GAME_CODE.equals(request.param("gameCode"))) {
            return "unknown game " + request.param("gameId") + "/" + request.param("gameCode");
        }
        return null;
    }

    static GameServer.Response fail(String msg) {
        return GameServer.Response.json("{\"result\":0,\"msg\":" + GameServer.quote(msg) + ",\"data\":{}}");
    }

}
