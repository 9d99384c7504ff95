import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in endpoints: web jobs. The web pages the SDK opens (plain HTML showing what the page got;
 * the passport session login checks its token and redirects to `forward`), the bind page a guest
 * upgrades on, and the business requests of ServerReportApi: check_bind, isMobileOpen2 and the
 * enter-server report behind LoginEndpoints' addServer route (collect_token and open_times are
 * PushEndpoints').
 */
class WebEndpoints {

    /** The game's passport key (SDKConfig.PASSPORTKEY); its id, code and secret key are NetEndpoints'. */
    static final String PASSPORT_KEY = "YOUR_PASSPORT_KEY";

    /** Accounts bound on the bind page: login account -> bound user name. */
    static final Map<String, String> BOUND = new ConcurrentHashMap<>();

    /** Last server and role each account entered: login account -> "serverId/roleId/roleName". */
    static final Map<String, String> ENTERED = new ConcurrentHashMap<>();

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put("passport.gameportal.example/login/dirLogin", WebEndpoints::dirLogin);
        routes.put("passport.gameportal.example/bind/view", WebEndpoints::bindPage);
        page(routes, "passport.gameportal.example/center/mobile", "User centre");
        page(routes, "passport.gameportal.example/center/m_forgot_pwd", "Forgot password");
        page(routes, "mchatkf.gameportal.example/v2/", "Online chat");
        page(routes, "msupport.gameportal.example/SupportOrder/create", "FAQ and support");
        page(routes, "mstore.gameportal.example/mobile", "Recharge");
        page(routes, "events.gameportal.example/sdk", "Notice");
        page(routes, "mabpassportsdk.gameportal.example/toService.do", "Customer service");
        page(routes, "support.vendor.example/About/termsofuse", "Terms of use");
        page(routes, "service.vendor.example/about/privacypolicy.html", "Privacy policy");

        routes.put("accounts.example/check_bind", WebEndpoints::checkBind);
        routes.put("store.example/isMobileOpen2", WebEndpoints::isMobileOpen2);
    }

    static void page(Map<String, Function<GameServer.Request, GameServer.Response>> routes, String key, String title) {
        routes.put(key, request -> html(200, title, request));
    }

    /**
     * Passport session login of the web pages: token = md5(loginName + timeStamp + passport key);
     * a good token redirects to forward, a bad one gets a 403 page.
     */
    static GameServer.Response dirLogin(GameServer.Request request) {
        String loginName = request.param("loginName");
        String timeStamp = request.param("timeStamp");
        String forward = request.param("forward");
        if (loginName.isEmpty() || timeStamp.isEmpty() || forward.isEmpty()) {
            return html(400, "Login failed: missing parameters", request);
        }
        if (!GameServer.md5(loginName + timeStamp + PASSPORT_KEY).equals(request.param("token"))) {
            return html(403, "Login failed: bad token", request);
        }
        GameServer.Response response = html(302, "Signed in", request);
        response.headers.put("Location", forward);
        return response;
    }

    /** GET shows the bind form for userName; POST binds the account to the given user name. */
    static GameServer.Response bindPage(GameServer.Request request) {
        String account = request.param("userName");
        if (!"POST".equals(request.method)) {
            GameServer.Response response = html(200, "Bind your account", request);
            String form = "<form method=\"post\" action=\"/bind/view\">"
                    + "<input type=\"hidden\" name=\"userName\" value=\"" + escape(account) + "\">"
                    + "<input name=\"bindName\" placeholder=\"e-mail\"><input name=\"bindPwd\" type=\"password\">"
                    + "<button>Bind</button></form></body></html>";
            String body = new String(response.body, StandardCharsets.UTF_8).replace("</body></html>", form);
            response.body = body.getBytes(StandardCharsets.UTF_8);
            return response;
        }
        String bindName = request.param("bindName");
        if (account.isEmpty() || bindName.isEmpty() || request.param("bindPwd").isEmpty()) {
            return html(400, "Bind failed: missing parameters", request);
        }
        if (BOUND.containsKey(account)) {
            return html(409, "Bind failed: already bound to " + BOUND.get(account), request);
        }
        BOUND.put(account, bindName);
        return html(200, "Bound to " + bindName, request);
    }

    /** Bind status of a login account: sign = md5(loginName + gameCode + timeStamp + secret key). */
    static GameServer.Response checkBind(GameServer.Request request) {
        String account = request.param("loginName");
        String error = checkGame(request);
        if (error == null && account.isEmpty()) {
            error = "missing loginName";
        }
        if (error == null && !GameServer.md5(account + request.param("gameCode") + request.param("timeStamp") + NetEndpoints.SECRET_KEY)
                .equals(request.param("sign"))) {
            error = "sign error";
        }
        if (error != null) {
            return GameServer.fail(error);
        }
        // A registered account is its own binding; a guest is bound once it binds on the page.
        String bindingUser = LoginEndpoints.PASSWORDS.containsKey(account) ? account : BOUND.get(account);
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"IS_BINDING\":"
                + (bindingUser == null ? 0 : 1) + ",\"BINDING_USER\":" + GameServer.quote(bindingUser == null ? "" : bindingUser) + "}}");
    }

    /**
     * Enter-server report (routed through LoginEndpoints, which knows the accounts): sign =
     * md5(loginName + gameCode + timeStamp); the role is recorded.
     */
    static GameServer.Response addServer(GameServer.Request request) {
        String account = request.param("loginName");
        String serverId = request.param("gameServerId");
        String error = checkGame(request);
        if (error == null && (account.isEmpty() || serverId.isEmpty())) {
            error = "missing loginName or gameServerId";
        }
        if (error == null && !GameServer.md5(account + request.param("gameCode") + request.param("timeStamp")).equals(request.param("sign"))) {
            error = "sign error";
        }
        if (error != null) {
            return GameServer.fail(error);
        }
        String role = serverId + "/" + request.param("roleId") + "/" + request.param("roleName");
        boolean first = ENTERED.put(account, role) == null;
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"gameServerId\":" + GameServer.quote(serverId)
                + ",\"roleId\":" + GameServer.quote(request.param("roleId")) + ",\"firstEnter\":" + (first ? 1 : 0) + "}}");
    }

    /**
     * Whether a product may be paid on the web store: yes for a known game and a role on a server.
     * The sign covers values the SDK does not send (device and network type), so it is not checked.
     */
    static GameServer.Response isMobileOpen2(GameServer.Request request) {
        String error = checkGame(request);
        if (error == null && (request.param("serverId").isEmpty() || request.param("roleId").isEmpty()
                || request.param("productId").isEmpty())) {
            error = "missing serverId, roleId or productId";
        }
        if (error != null) {
            return GameServer.fail(error);
        }
        return GameServer.Response.json("{\"result\":1,\"msg\":\"ok\",\"data\":{\"productId\":"
                + GameServer.quote(request.param("productId")) + ",\"serverId\":" + GameServer.quote(request.param("serverId")) + "}}");
    }

    static String checkGame(GameServer.Request request) {
        if (request.param("gameId").isEmpty() || request.param("gameCode").isEmpty() || request.param("timeStamp").isEmpty()) {
            return "missing parameters";
        }
        if (!NetEndpoints.GAME_ID.equals(request.param("gameId")) || !NetEndpoints.GAME_CODE.equals(request.param("gameCode"))) {
            return "unknown game";
        }
        return null;
    }

    /** A page: its title and the parameters it was opened with. */
    static GameServer.Response html(int status, String title, GameServer.Request request) {
        StringBuilder body = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1><dl>");
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            body.append("<dt>").append(escape(param.getKey())).append("</dt><dd>").append(escape(param.getValue())).append("</dd>");
        }
        body.append("</dl></body></html>");
        GameServer.Response response = new GameServer.Response();
        response.status = status;
        response.contentType = "text/html; charset=utf-8";
        response.body = body.toString().getBytes(StandardCharsets.UTF_8);
        return response;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
