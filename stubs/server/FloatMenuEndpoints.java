import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in endpoints: float menu jobs. river_sdk/execute on the events host answers the float
 * view's actions: get_sdk_param (the game's menu for the asking device, red dots per user),
 * clear_red_point (remembers the items a user has opened) and fb_share (the share award, once per
 * role). The menu icons are served under river_sdk/icon. The click beacon (ps.gif) is NetEndpoints'.
 */
class FloatMenuEndpoints {

    static final String HOST = "events.gameportal.example";
    static final String ICON_URL = "https://" + HOST + "/river_sdk/icon?name=";

    /**
     * The game's menu as configured on the server: config id, type, name, link, open mode,
     * Android state, iOS state, whether it shows a red dot until opened.
     */
    static final String[][] MENU = {
            {"101", "notice", "Notice", "https://events.gameportal.example/sdk", "webview", "1", "1", "1"},
            {"102", "chat", "Chat", "https://mchatkf.gameportal.example/v2/", "browser", "1", "1", "0"},
            {"103", "fb_share", "Share", "https://events.gameportal.example/sdk", "webview", "1", "1", "1"},
            {"104", "fb_social", "Community", "", "webview", "1", "1", "0"},
            {"105", "app_store", "Rate us", "https://apps.vendor.example/rate", "browser", "0", "1", "0"},
            {"106", "support", "Support", "https://msupport.gameportal.example/SupportOrder/create", "webview", "1", "1", "1"},
            {"107", "recharge", "Recharge", "https://mstore.gameportal.example/mobile", "webview", "1", "1", "0"},
    };

    /** Items each user has opened: user -> config ids. */
    static final Map<String, Set<String>> CLEARED = new ConcurrentHashMap<>();

    /** Share awards granted: user|serverId|roleId. */
    static final Set<String> SHARE_AWARDS = ConcurrentHashMap.newKeySet();

    static void register(Map<String, Function<GameServer.Request, GameServer.Response>> routes) {
        routes.put(HOST + "/river_sdk/execute", FloatMenuEndpoints::execute);
        routes.put(HOST + "/river_sdk/icon", FloatMenuEndpoints::icon);
    }

    /** game_id and action at top level, the rest JSON-encoded in params. */
    static GameServer.Response execute(GameServer.Request request) {
        if (!NetEndpoints.GAME_ID.equals(request.param("game_id"))) {
            return fail(1001, "unknown game");
        }
        String params = request.param("params");
        String user = GameServer.field(params, "user");
        if (user.isEmpty()) {
            return fail(1002, "user required");
        }
        switch (request.param("action")) {
            case "get_sdk_param":
                return sdkParam(GameServer.field(params, "device"), user);
            case "clear_red_point":
                return clearRedPoint(user, GameServer.field(params, "config_id"));
            case "fb_share":
                return shareAward(user, GameServer.field(params, "sid"), GameServer.field(params, "role_id"));
            case "get_review_config":
                return InitEndpoints.reviewConfig(request.param("version"));
            default:
                return fail(1003, "unknown action");
        }
    }

    /** The items enabled for the device, each with a red dot while the user has not opened it. */
    static GameServer.Response sdkParam(String device, String user) {
        boolean ios = "ios".equalsIgnoreCase(device);
        Set<String> cleared = CLEARED.getOrDefault(user, Set.of());
        StringBuilder list = new StringBuilder();
        for (String[] item : MENU) {
            if (!"1".equals(ios ? item[6] : item[5])) {
                continue;
            }
            String red = "1".equals(item[7]) && !cleared.contains(item[0]) ? "1" : "0";
            list.append(list.length() == 0 ? "" : ",").append("{\"ID\":\"").append(item[0])
                    .append("\",\"GAME_ID\":\"").append(NetEndpoints.GAME_ID)
                    .append("\",\"FUNCTION_CONFIG_ID\":\"").append(item[0])
                    .append("\",\"FUNCTION_TYPE\":\"").append(item[1])
                    .append("\",\"FUNCTION_NAME\":\"").append(item[2])
                    .append("\",\"FORWARD_LINK\":\"").append(item[3])
                    .append("\",\"FUNCTION_OPEN\":\"").append(item[4])
                    .append("\",\"ANDROID_STATE\":\"").append(item[5])
                    .append("\",\"IOS_STATE\":\"").append(item[6])
                    .append("\",\"FUNCTION_ICON\":\"").append(ICON_URL).append(item[1])
                    .append("\",\"SHOW_RED_POINT\":\"").append(item[7])
                    .append("\",\"HAS_RED_POINT\":\"").append(red).append("\"}");
        }
        return GameServer.Response.json("{\"result\":1,\"code\":1,\"msg\":\"ok\",\"data\":{\"device\":" + GameServer.quote(device)
                + ",\"sdk_url\":\"https://events.gameportal.example/sdk\",\"sdk_state\":\"1\",\"sdk_icon\":\""
                + ICON_URL + "logo\",\"function_lists\":[" + list + "]}}");
    }

    /** Marks the item opened for the user; its red dot stays off from then on. */
    static GameServer.Response clearRedPoint(String user, String configId) {
        for (String[] item : MENU) {
            if (item[0].equals(configId)) {
                boolean first = CLEARED.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(configId);
                return GameServer.Response.json("{\"result\":1,\"code\":1,\"msg\":\"ok\",\"data\":{\"config_id\":\""
                        + configId + "\",\"already_cleared\":" + !first + "}}");
            }
        }
        return fail(1004, "unknown config_id");
    }

    /** The share award: granted to a role once. */
    static GameServer.Response shareAward(String user, String serverId, String roleId) {
        if (serverId.isEmpty() || roleId.isEmpty()) {
            return fail(1005, "role required");
        }
        if (!SHARE_AWARDS.add(user + "|" + serverId + "|" + roleId)) {
            return fail(1006, "award already received");
        }
        return GameServer.Response.json("{\"result\":1,\"code\":1,\"msg\":\"ok\",\"data\":{\"sid\":" + GameServer.quote(serverId)
                + ",\"role_id\":" + GameServer.quote(roleId) + ",\"award\":\"share_gift\"}}");
    }

    /** A 48x48 icon in a colour of its own for each name. */
    static GameServer.Response icon(GameServer.Request request) {
        String name = request.param("name");
        if (name.isEmpty()) {
            return GameServer.Response.status(404, "no such icon");
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return GameServer.Response.status(500, e.toString());
        }
        GameServer.Response response = new GameServer.Response();
        response.contentType = "image/png";
        response.body = png.toByteArray();
        return response;
    }

    static GameServer.Response fail(int code, String msg) {
        return GameServer.Response.json("{\"result\":0,\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }
}
