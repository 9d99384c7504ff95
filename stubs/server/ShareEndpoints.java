import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in endpoints: share jobs. The social hosts (share content and award for Kakao and Facebook,
 * requests signed with the game's secret key) and the few Facebook Graph calls of the share area,
 * under graph.gamehost.example (a test points the Facebook SDK's domain there).
 */
class ShareEndpoints {

    /** Social hosts and the secret key each one knows. */
    static final Map<String, String> SOCIAL_HOSTS = new TreeMap<>();

    static {
        SOCIAL_HOSTS.put("fbapps.gamehost.example", "YOUR_SECRET_KEY");
        SOCIAL_HOSTS.put("mfbapps.gameportal.example", "YOUR_SECRET_KEY");
        SOCIAL_HOSTS.put("social-apps.example", "YOUR_SECRET_KEY");
        SOCIAL_HOSTS.put("mfbapps.gameplatform.example", "YOUR_FB_SECRET_KEY");
    }

    static final String GRAPH_HOST = "graph.gamehost.example";

    /** Seconds a signed request's timestamp may differ from the server clock. */
    static final long MAX_CLOCK_SKEW = 300;

    /** Share tokens handed out with content and not yet used: token -> share key. */
    static final Map<String, String> OPEN_TOKENS = new ConcurrentHashMap<>();

    /** Awards already granted: platform|gameCode|serverId|roleId|awardId. */
    static final Set<String> GRANTED = ConcurrentHashMap.newKeySet();

    /** Facebook users by access token, in the order they were first seen. */
    static final Map<String, String[]> GRAPH_USERS = new ConcurrentHashMap<>();
    static final List<String> GRAPH_TOKENS = new ArrayList<>();

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        for (Map.Entry<String, String> host : SOCIAL_HOSTS.entrySet()) {
            String name = host.getKey();
            String key = host.getValue();
            routes.put(name + "/common/time", request -> time(request, key));
            routes.put(name + "/ingame/get_kakao_content", request -> content(request, key, "kakao"));
            routes.put(name + "/ingame/get_kakao_reward", request -> reward(request, key, "kakao"));
            routes.put(name + "/ingame/get_fb_content", request -> content(request, key, "facebook"));
            routes.put(name + "/ingame/get_fb_reward", request -> reward(request, key, "facebook"));
        }
        routes.put(GRAPH_HOST + "/v5.0/me", ShareEndpoints::graphMe);
        routes.put(GRAPH_HOST + "/v5.0/me/friends", ShareEndpoints::graphFriends);
    }

    /** The server clock in seconds. */
    static GameServer.Response time(GameServer.Request request, String key) {
        if (!signed(request, key)) {
            return GameServer.fail("sign error");
        }
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"time\":" + now() + "}}");
    }

    /** Share content for the role, with a one-time token for the award request. */
    static GameServer.Response content(GameServer.Request request, String key, String platform) {
        String error = check(request, key);
        if (error != null) {
            return GameServer.fail(error);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        OPEN_TOKENS.put(token, shareKey(request, platform));
        String base = "https://" + request.host + "/share/" + request.param("gameCode");
        String roleName = request.param("roleName");
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{"
                + "\"TITLE\":" + GameServer.quote(roleName + " invites you to play")
                + ",\"LINK\":" + GameServer.quote(base + "?sid=" + request.param("serverId") + "&role=" + request.param("roleId"))
                + ",\"THUMB\":" + GameServer.quote(base + ".png")
                + ",\"DESCRIPTION\":" + GameServer.quote("Join " + roleName + " on server " + request.param("serverId"))
                + ",\"TOKEN\":" + GameServer.quote(token) + "}}");
    }

    /** Grants the award once per role and award id, for a token given out to the same share. */
    static GameServer.Response reward(GameServer.Request request, String key, String platform) {
        String error = check(request, key);
        if (error != null) {
            return GameServer.fail(error);
        }
        String shareKey = OPEN_TOKENS.get(request.param("token"));
        if (shareKey == null || !shareKey.equals(shareKey(request, platform))) {
            return GameServer.fail("invalid share token");
        }
        OPEN_TOKENS.remove(request.param("token"));
        String award = platform + "|" + request.param("gameCode") + "|" + request.param("serverId") + "|"
                + request.param("roleId") + "|" + request.param("awardId");
        if (!GRANTED.add(award)) {
            return GameServer.fail("award already received");
        }
        String awardId = request.param("awardId");
        return GameServer.Response.json("{\"result\":1,\"msg\":" + GameServer.quote("award " + (awardId.isEmpty() ? "" : awardId + " ")
                + "sent to " + request.param("roleName")) + "}");
    }

    /** The user of the access token; a token seen for the first time is a new player. */
    static GameServer.Response graphMe(GameServer.Request request) {
        String[] user = graphUser(request.param("access_token"));
        if (user == null) {
            return graphError();
        }
        return GameServer.Response.json(graphUserJson(user, true));
    }

    /** The other players seen so far, as the friends who play the game. */
    static GameServer.Response graphFriends(GameServer.Request request) {
        String token = request.param("access_token");
        if (graphUser(token) == null) {
            return graphError();
        }
        // Every other player seen here is listed as a friend. The real Graph API lists only
        // friends who also use the app and granted the user_friends permission.
        StringBuilder data = new StringBuilder();
        synchronized (GRAPH_TOKENS) {
            for (String other : GRAPH_TOKENS) {
                if (!other.equals(token)) {
                    data.append(data.length() == 0 ? "" : ",").append(graphUserJson(GRAPH_USERS.get(other), false));
                }
            }
        }
        return GameServer.Response.json("{\"data\":[" + data + "],\"summary\":{\"total_count\":"
                + (GRAPH_TOKENS.size() - 1) + "}}");
    }

    /**
     * Any non-empty access token is accepted here and gets a made-up user, with ids counting up
     * from 100001 for the first token seen. The real Graph API answers an unknown or expired token
     * with an OAuthException error instead.
     */
    static String[] graphUser(String token) {
        if (token.isEmpty()) {
            return null;
        }
        synchronized (GRAPH_TOKENS) {
            return GRAPH_USERS.computeIfAbsent(token, t -> {
                GRAPH_TOKENS.add(t);
                String id = String.valueOf(100000 + GRAPH_TOKENS.size());
                return new String[]{id, "Player " + id};
            });
        }
    }

    static String graphUserJson(String[] user, boolean withBusinessToken) {
        return "{\"id\":" + GameServer.quote(user[0]) + ",\"name\":" + GameServer.quote(user[1])
                + ",\"picture\":{\"data\":{\"url\":" + GameServer.quote("https://" + GRAPH_HOST + "/" + user[0] + "/picture") + "}}"
                + (withBusinessToken ? ",\"token_for_business\":" + GameServer.quote(GameServer.md5("business" + user[0])) : "") + "}";
    }

    static GameServer.Response graphError() {
        GameServer.Response response = GameServer.Response.json(
                "{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\",\"code\":2500}}");
        response.status = 400;
        return response;
    }

    /** Error text of a signed share request, or null when it may go on. */
    static String check(GameServer.Request request, String key) {
        if (!signed(request, key)) {
            return "sign error";
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(request.param("timestamp"));
        } catch (NumberFormatException e) {
            return "timestamp missing";
        }
        if (Math.abs(timestamp - now()) > MAX_CLOCK_SKEW) {
            return "timestamp expired";
        }
        if (request.param("roleId").isEmpty() || request.param("serverId").isEmpty()) {
            return "role required";
        }
        return null;
    }

    /** md5 of the "key=value" pairs sorted by key, joined with '&', then the secret key. */
    static boolean signed(GameServer.Request request, String key) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(request.params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return GameServer.md5(content + key).equals(request.param("sign"));
    }

    static String shareKey(GameServer.Request request, String platform) {
        return platform + "|" + request.param("gameCode") + "|" + request.param("userId") + "|"
                + request.param("serverId") + "|" + request.param("roleId") + "|" + request.param("awardId");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

}
