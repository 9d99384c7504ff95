import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in endpoints: login jobs. The passport keeps the accounts registered (name and password)
 * and every account that logged in (registered, guest or Facebook) with its user id; a login
 * answers that id, the account name and a game token made from the id and the request's time
 * stamp. The enter-server report is taken only for an account the passport knows.
 */
class LoginEndpoints {

    /** The game as the server knows it (SDKConfig.PRODUCTID, GAMECODE, SECRETKEY). */
    static final String GAME_ID = "100";
    static final String GAME_CODE = "dldl";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /** Registered accounts: login name -> password. */
    static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();

    /** Every account that logged in: login account -> user id. */
    static final Map<String, String> USER_IDS = new ConcurrentHashMap<>();

    static final AtomicLong NEXT_USER_ID = new AtomicLong(100001);

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("passport.example/register", LoginEndpoints::register);
        routes.put("passport.example/login", LoginEndpoints::login);
        routes.put("passport.example/direct_login", LoginEndpoints::directLogin);
        routes.put("passport.example/facebook", LoginEndpoints::facebook);
        routes.put("accounts.example/addServer", LoginEndpoints::addServer);
    }

    /** sign = md5(loginName + loginPwd + gameCode + timeStamp + secret key); a taken name fails. */
    static GameServer.Response register(GameServer.Request request) {
        String name = request.param("loginName");
        String error = checkAccountRequest(request);
        if (error == null && PASSWORDS.putIfAbsent(name, request.param("loginPwd")) != null) {
            error = "The account " + name + " already exists.";
        }
        return error != null ? GameServer.fail(error) : loggedIn(name, request);
    }

    /** Same sign as register; an unknown name or another password fails. */
    static GameServer.Response login(GameServer.Request request) {
        String name = request.param("loginName");
        String error = checkAccountRequest(request);
        if (error == null) {
            String password = PASSWORDS.get(name);
            if (password == null) {
                error = "The account " + name + " does not exist.";
            } else if (!password.equals(request.param("loginPwd"))) {
                error = "Wrong password.";
            }
        }
        return error != null ? GameServer.fail(error) : loggedIn(name, request);
    }

    /** Guest login: sign = md5(gpid + gameCode + timeStamp + secret key); one account per gpid. */
    static GameServer.Response directLogin(GameServer.Request request) {
        String gpid = request.param("gpid");
        String error = checkGame(request);
        if (error == null && gpid.isEmpty()) {
            error = "missing gpid";
        }
        if (error == null && !GameServer.md5(gpid + GAME_CODE + request.param("timeStamp") + SECRET_KEY).equals(request.param("sign"))) {
            error = "sign error";
        }
        return error != null ? GameServer.fail(error) : loggedIn("guest_" + GameServer.md5(gpid).substring(0, 10), request);
    }

    /**
     * Facebook login: sign = md5(appId + accessToken + businessToken + timeStamp + secret key); one
     * account per business token. Without an access token the answer carries ERROR_CODE 190 (the
     * Facebook session is not valid).
     */
    static GameServer.Response facebook(GameServer.Request request) {
        String accessToken = request.param("accessToken");
        String businessToken = request.param("businessToken");
        String error = checkGame(request);
        if (error == null && !GameServer.md5(request.param("appId") + accessToken + businessToken + request.param("timeStamp") + SECRET_KEY)
                .equals(request.param("sign"))) {
            error = "sign error";
        }
        if (error != null) {
            return GameServer.fail(error);
        }
        if (accessToken.isEmpty()) {
            return GameServer.Response.json("{\"result\":0,\"msg\":\"The Facebook session is not valid.\",\"data\":{\"ERROR_CODE\":\"190\"}}");
        }
        return loggedIn("fb_" + GameServer.md5(businessToken.isEmpty() ? accessToken : businessToken).substring(0, 10), request);
    }

    /** Enter-server report of a known account; the web stand-in checks and records it. */
    static GameServer.Response addServer(GameServer.Request request) {
        if (!USER_IDS.containsKey(request.param("loginName"))) {
            return GameServer.fail("The account " + request.param("loginName") + " has not logged in.");
        }
        return WebEndpoints.addServer(request);
    }

    static String checkAccountRequest(GameServer.Request request) {
        String name = request.param("loginName");
        String password = request.param("loginPwd");
        String error = checkGame(request);
        if (error == null && (name.isEmpty() || password.isEmpty())) {
            error = "missing loginName or loginPwd";
        }
        if (error == null && !GameServer.md5(name + password + GAME_CODE + request.param("timeStamp") + SECRET_KEY).equals(request.param("sign"))) {
            error = "sign error";
        }
        return error;
    }

    static String checkGame(GameServer.Request request) {
        if (request.param("gameId").isEmpty() || request.param("gameCode").isEmpty() || request.param("timeStamp").isEmpty()) {
            return "missing parameters";
        }
        if (!GAME_ID.equals(request.param("gameId")) || !GAME_CODE.equals(request.param("gameCode"))) {
            return "unknown game";
        }
        return null;
    }

    /** The login answer: user id of the account, game token = md5(id + timeStamp + secret key). */
    static GameServer.Response loggedIn(String account, GameServer.Request request) {
        String userId = USER_IDS.computeIfAbsent(account, a -> String.valueOf(NEXT_USER_ID.getAndIncrement()));
        String timeStamp = request.param("timeStamp");
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"ID\":" + GameServer.quote(userId)
                + ",\"LOGIN_ACCOUNT\":" + GameServer.quote(account) + ",\"GAME_TOKEN\":" + GameServer.quote(GameServer.md5(userId + timeStamp + SECRET_KEY))
                + ",\"TIMESTAMP\":" + GameServer.quote(timeStamp) + ",\"REMARK\":\"\"}}");
    }

}
