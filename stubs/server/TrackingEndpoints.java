import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/** Stand-in endpoints: tracking jobs. */
class TrackingEndpoints {

    /** The game's secret key as the server knows it (SDKConfig.SECRETKEY). */
    static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /** Accepted install/active reports, by gameId. */
    static final Map<String, AtomicInteger> INSTALL_REPORTS = new ConcurrentHashMap<>();

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("passport.gamehost.example/installInfo", TrackingEndpoints::installInfo);
    }

    /** Install/active report: the sign is md5(gameId + gameCode + timeStamp + secret key). */
    static GameServer.Response installInfo(GameServer.Request request) {
        String gameId = request.param("gameId");
        String gameCode = request.param("gameCode");
        String timeStamp = request.param("timeStamp");
        String sign = request.param("sign");
        if (gameId.isEmpty() || gameCode.isEmpty() || timeStamp.isEmpty()) {
            return GameServer.Response.json("{\"result\":0,\"msg\":\"missing parameters\"}");
        }
        if (!GameServer.md5(gameId + gameCode + timeStamp + SECRET_KEY).equals(sign)) {
            return GameServer.Response.json("{\"result\":0,\"msg\":\"sign error\"}");
        }
        int count = INSTALL_REPORTS.computeIfAbsent(gameId, k -> new AtomicInteger()).incrementAndGet();
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"reports\":" + count + "}}");
    }

}
