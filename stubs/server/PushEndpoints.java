import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in endpoints: push jobs. The device's FCM token, reported after the game is entered
 * (game_message/collect_token), and the count of opened push notifications (game_message/open_times).
 */
class PushEndpoints {

    /** The game as the server knows it (SDKConfig.PRODUCTID). */
    static final String GAME_ID = "100";

    /** The token on file per user: "loginAccount/userId" -> firebaseToken. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    /** How often each user's token was reported, and how often each push was opened. */
    static final Map<String, Integer> TOKEN_UPLOADS = new ConcurrentHashMap<>();
    static final Map<String, Integer> OPEN_TIMES = new ConcurrentHashMap<>();

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("events.example/game_message/collect_token", PushEndpoints::collectToken);
        routes.put("events.example/game_message/open_times", PushEndpoints::openTimes);
    }

    /** A device token for the user; a new token replaces the one on file. */
    static GameServer.Response collectToken(GameServer.Request request) {
        if (!GAME_ID.equals(request.param("gameId"))) {
            return GameServer.fail("unknown game");
        }
        if (!"android".equals(request.param("devicePlate"))) {
            return GameServer.fail("unknown device plate");
        }
        String account = request.param("loginAccount");
        String token = request.param("firebaseToken");
        if (account.isEmpty() || token.isEmpty() || request.param("firebaseProjectId").isEmpty()) {
            return GameServer.fail("missing loginAccount, firebaseToken or firebaseProjectId");
        }
        String user = account + "/" + request.param("userId");
        String previous = TOKENS.put(user, token);
        int uploads = TOKEN_UPLOADS.merge(user, 1, Integer::sum);
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"replaced\":"
                + (previous != null && !previous.equals(token)) + ",\"uploads\":" + uploads + "}}");
    }

    /** One more open of the push sent with SEND_ID. */
    static GameServer.Response openTimes(GameServer.Request request) {
        String sendId = request.param("SEND_ID");
        if (sendId.isEmpty()) {
            return GameServer.fail("missing SEND_ID");
        }
        int opens = OPEN_TIMES.merge(sendId, 1, Integer::sum);
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"SEND_ID\":"
                + GameServer.quote(sendId) + ",\"OPEN_TIMES\":" + opens + "}}");
    }
}
