import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in endpoints: SDK init jobs. startup_login_cv answers the game's current version (an
 * installed version below it gets the update dialog); the review config (river_sdk/execute
 * get_review_config, dispatched by FloatMenuEndpoints) says after which game event the review
 * dialog shows, and is sent only to a client that does not hold its version yet.
 */
class InitEndpoints {

    /** The game's current version on the store, and where to get it. */
    static final int CURRENT_VERSION_CODE = 1;
    static final String STORE_URL = "https://apps.vendor.example/dldl";

    static final String REVIEW_VERSION = "1";
    static final String REVIEW_CONFIG = "{\"version\":\"" + REVIEW_VERSION + "\",\"event_key\":\"level_up\",\"event_value\":\"10\","
            + "\"dialog\":{\"titleParams\":{\"text\":\"Enjoying the game?\"},"
            + "\"contentParams\":{\"text\":\"Please rate us on the store.\"},"
            + "\"confirmBtnParams\":{\"text\":\"Rate\",\"action\":\"openWebview\",\"link\":\"" + STORE_URL + "/review\"},"
            + "\"cancelBtnParams\":{\"text\":\"Later\",\"action\":\"close\"}}}";

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("passport.gamehost.example/startup_login_cv", InitEndpoints::currentVersion);
    }

    static GameServer.Response currentVersion(GameServer.Request request) {
        if (!NetEndpoints.GAME_ID.equals(request.param("gameId")) || request.param("versionCode").isEmpty()) {
            return GameServer.Response.json("{\"result\":0,\"msg\":\"missing parameters\"}");
        }
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"version_code\":" + CURRENT_VERSION_CODE
                + ",\"url\":\"" + STORE_URL + "\"}}");
    }

    static GameServer.Response reviewConfig(String clientVersion) {
        if (REVIEW_VERSION.equals(clientVersion)) {
            return GameServer.Response.json("{\"result\":1,\"msg\":\"unchanged\"}");
        }
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":" + REVIEW_CONFIG + "}");
    }
}
