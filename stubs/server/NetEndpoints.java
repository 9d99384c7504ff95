import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Stand-in endpoints: the network layer's own checks (a JSON config answer and the click beacon). */
class NetEndpoints {

    /** The game as the server knows it (SDKConfig.PRODUCTID, GAMECODE, SECRETKEY). */
    static final String GAME_ID = "100";
    static final String GAME_CODE = "dldl";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /** Whether the game shows the privacy page (ZA_STATE), as configured on the server. */
    static final int ZA_STATE = 1;

    /** A 1x1 transparent GIF, the beacon's answer. */
    static final byte[] PIXEL = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /** Click beacons received: "gid/la/ext/e1/e2". */
    static final List<String> CLICKS = new CopyOnWriteArrayList<>();

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("accounts.example/config_info", NetEndpoints::configInfo);
        routes.put("collect.gameportal.example/ps.gif", NetEndpoints::clickBeacon);
    }

    /** Game config: the sign is md5(gameId + gameCode + timeStamp + secret key). */
    static GameServer.Response configInfo(GameServer.Request request) {
        String gameId = request.param("gameId");
        String gameCode = request.param("gameCode");
        String timeStamp = request.param("timeStamp");
        if (gameId.isEmpty() || gameCode.isEmpty() || timeStamp.isEmpty()) {
            return GameServer.Response.json("{\"result\":0,\"msg\":\"missing parameters\"}");
        }
        if (!GAME_ID.equals(gameId) || !GAME_CODE.equals(gameCode)) {
            return GameServer.Response.json("{\"result\":0,\"msg\":\"unknown game\"}");
        }
        if (!GameServer.md5(gameId + gameCode + timeStamp + SECRET_KEY).equals(request.param("sign"))) {
            return GameServer.Response.json("{\"result\":0,\"msg\":\"sign error\"}");
        }
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"ZA_STATE\":" + ZA_STATE + "}}");
    }

    /** Float-menu click beacon: recorded, answered with the pixel (not JSON). */
    static GameServer.Response clickBeacon(GameServer.Request request) {
        CLICKS.add(request.param("gid") + "/" + request.param("la") + "/" + request.param("ext")
                + "/" + request.param("e1") + "/" + request.param("e2"));
        GameServer.Response response = new GameServer.Response();
        response.contentType = "image/gif";
        response.body = PIXEL;
        return response;
    }

}
