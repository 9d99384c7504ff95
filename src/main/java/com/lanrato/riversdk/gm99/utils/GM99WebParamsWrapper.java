/*
 * Builds the parameter maps that the SDK's embedded web pages are opened with. Each method returns
 * a new HashMap holding a "url" entry beside the parameters to send, except getCustomMap, which
 * returns an empty map when no url is given. Values are read at call time from the UserInfo and
 * SdkState singletons, the config map, the purchase DAO or caller bundles, and the class keeps no
 * state of its own. The passport-based builders work in two steps: they first encode a destination
 * page and its query into a "forward" string with WebViewUtil.parseMap2URL, then return the
 * passport login address with loginName, timeStamp, zone and an MD5 token. Other builders sign
 * different fields, or copy a Bundle through RequestEntity and drop null values.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;
import com.lanrato.riversdk.gm99.purchase.dao.GM99PurchaseDao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 各webview界面请求拼接参数类
 */

public class GM99WebParamsWrapper {

    public static final String TAG = "GM99WebParamsWrapper";

    /**
     * getChatInfo(客服信息参数)
     */
    public static Map<String, Object> getChatInfo(Activity activity, String domain) {
        // Account token, server code and product id are fetched fresh on every call, so the map
        // reflects whatever login and server are current when the page is opened; nothing is
        // cached between calls.
        String loginAccount = UserInfo.getInstance().getServerToken();
        String severCode = UserInfo.getInstance().getServerCode(); // 同getServerId()
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");

        Map<String, Object> params = new HashMap<>();
        params.put("url", "https://mchatkf.gameportal.example/v2/");
        params.put("loginAccount", loginAccount);
        params.put("gameId", gameId);
        params.put("serverId", severCode);
        params.put("domain", domain);
        params.put("sdkToken", "android-app");
        // The package name comes from the activity passed in, so activity must be non-null here;
        // the rest of this value is fixed text.
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");
        return params;
    }

    /**
     * getAutoOnlineChatInfo(在线客服参数)
     */
    public static Map<String, Object> getAutoOnlineChatInfo(Activity activity) {
        // Same fields as getChatInfo except that no domain entry is added, so the map has six
        // entries instead of seven.
        String loginAccount = UserInfo.getInstance().getServerToken();
        String severCode = UserInfo.getInstance().getServerCode();
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");

        Map<String, Object> params = new HashMap<>();
        params.put("url", "https://mchatkf.gameportal.example/v2/");
        params.put("loginAccount", loginAccount);
        params.put("gameId", gameId);
        params.put("sdkToken", "android-app");
        params.put("serverId", severCode);
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");
        return params;
    }

    /**
     * getUpdateMap(更新网页参数)
     */
    public static Map<String, Object> getUpdateMap(Activity activity) {
        Map<String, Object> params = new HashMap<>();

        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String language = UserInfo.getInstance().getAppLanguage();
        String country = SdkState.getInstance().getCountry();
        String serverId = UserInfo.getInstance().getServerCode();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlat = SdkState.getInstance().getDeviceType();
        String loginName = UserInfo.getInstance().getServerToken();
        String key = SdkState.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        Map<String, Object> tempMap = new HashMap<>();
        // The destination page and its query are assembled first. tempMap is only scratch input
        // for parseMap2URL and is cleared once the string is built, so no caller ever sees it.
        StringBuffer forwadURL = new StringBuffer("https://passport.gameportal.example/bind/view");
        tempMap.put("devicePlate", devicePlat);
        tempMap.put("gameId", gameId);
        tempMap.put("serverId", serverId);
        tempMap.put("zone", language);
        tempMap.put("country", country);
        tempMap.put("userName", loginName);
        String forward = WebViewUtil.parseMap2URL(forwadURL.toString(), tempMap);
        tempMap.clear();

        // The token is the MD5 of a plain concatenation with no separators. For loginName "u1",
        // timeStamp "1000" and key "k", it hashes "u11000k". The same timeStamp value is sent
        // beside it, so the hash and the sent timestamp always come from this single read.
        String token = MD5Util.getMd5(loginName + timeStamp + key);

        // The returned url is the passport login endpoint, not the page itself; the page address
        // travels encoded in the forward entry.
        params.put("url", "https://passport.gameportal.example/" + GM99URLConstant.DIRLOGIN);
        params.put("loginName", loginName);
        params.put("token", token);
        params.put("timeStamp", timeStamp);
        params.put("zone", language);
        params.put("forward", forward);

        return params;
    }

    /**
     * getUserCenterMap(用户中心参数)
     */
    public static Map<String, Object> getUserCenterMap(Activity activity) {
        Map<String, Object> params = new HashMap<>();

        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String language = UserInfo.getInstance().getAppLanguage();
        String country = SdkState.getInstance().getCountry();
        String serverId = UserInfo.getInstance().getServerCode();
        String roleId = UserInfo.getInstance().getRoleId();
        String roleName = UserInfo.getInstance().getRoleName();
        String roleLevel = UserInfo.getInstance().getRoleLevel();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlat = SdkState.getInstance().getDeviceType();
        String loginName = UserInfo.getInstance().getServerToken();
        String key = SdkState.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        // The three parts are joined with "*" separators, so loginName "u1", gameId "7" and
        // serverId "s2" give "u1*7*s2". Because this is string concatenation, a null part appears
        // as the text "null".
        String paramsString = loginName + "*" + gameId + "*" + serverId;

        StringBuffer forwadURL = new StringBuffer("https://passport.gameportal.example/center/mobile");
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put("devicePlate", devicePlat);
        tempMap.put("gameId", gameId);
        tempMap.put("serverId", serverId);
        tempMap.put("roleId", roleId);
        tempMap.put("roleName", roleName);
        tempMap.put("roleLevel", roleLevel);
        tempMap.put("zone", language);
        tempMap.put("country", country);
        tempMap.put("userName", loginName);
        tempMap.put("params", paramsString);
        // Same login-then-forward shape as getUpdateMap, but the destination query also carries
        // role id, name and level plus the joined params string.
        String forward = WebViewUtil.parseMap2URL(forwadURL.toString(), tempMap);
        tempMap.clear();

        // Uses the same token scheme as getUpdateMap, so any change to the hashed fields must be
        // made in every passport-based builder.
        String token = MD5Util.getMd5(loginName + timeStamp + key);

        params.put("url", "https://passport.gameportal.example/" + GM99URLConstant.DIRLOGIN);
        params.put("loginName", loginName);
        params.put("token", token);
        params.put("timeStamp", timeStamp);
        params.put("zone", language);
        params.put("forward", forward);

        return params;
    }

    /**
     * getACParamsMap(公告参数)
     */
    public static Map<String, Object> getACParamsMap(Activity activity, Bundle extendsBundle) {
        // The defaults stay empty strings when no bundle is given. When a bundle is given, a
        // missing key makes getString return null instead of the empty default.
        String roleId = "";
        String roleName = "";
        String serverCode = "";
        if (extendsBundle != null) {
            roleId = extendsBundle.getString("role_id");
            roleName = extendsBundle.getString("roleName");
            serverCode = extendsBundle.getString("sid");
        }

        Map<String, Object> params = new HashMap<>();


        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String userID = UserInfo.getInstance().getAccountId();
        String loginName = UserInfo.getInstance().getServerToken();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String plat = SdkState.getInstance().getDeviceType();
        params.put("url", "https://events.gameportal.example/sdk");

        Bundle bundle = new Bundle();
        bundle.putString("game_id", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("userId", userID);
        bundle.putString("role_id", roleId);
        bundle.putString("sid", serverCode);
        bundle.putString("plat", plat);
        bundle.putString("roleName", roleName);
        bundle.putString("loginAccount", loginName);
        bundle.putString("timeStamp", timeStamp);

        // The bundle is wrapped in RequestEntity, and its entries are copied into params as
        // strings. params therefore ends up with url plus whatever entries RequestEntity exposes
        // for this bundle.
        RequestEntity requestEntity = new RequestEntity(bundle);
        Iterator<Map.Entry<String, String>> it = requestEntity.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            Object v = entry.getValue();
            // Entries with a null value are skipped, so absent fields are left out of the map
            // rather than stored as null.
            if (v != null) {
                params.put(k, v.toString());
            }
        }
        return params;
    }

    /**
     * getFAQMap(常见问题参数)
     */
    public static Map<String, Object> getFAQMap(Activity activity) {
        Map<String, Object> params = new HashMap<>();

        String serverId = UserInfo.getInstance().getServerCode();
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String playerId = UserInfo.getInstance().getAccountId();
        String loginName = UserInfo.getInstance().getServerToken();

        // A flat map with fixed origin and sdkToken markers; unlike the passport builders, it
        // carries no timestamp or signature.
        params.put("url", "https://msupport.gameportal.example/SupportOrder/create");
        params.put("origin", "sdk");
        params.put("gameId", gameId);
        params.put("serverId", serverId);
        params.put("loginAccount", loginName);
        params.put("sdkToken", "android-app");
        params.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");
        return params;
    }

    /**
     * getCSMap(客服中心参数)
     */
    public static Map<String, Object> getCSMap(Activity activity, String func) {
        Map<String, Object> params = new HashMap<>();
        String ptCode = SdkState.getInstance().getConfigMap().getStringData("PTCODE");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        // The signing key is the MD5 of the configured PTCODE value, not the raw value.
        String key = MD5Util.getMd5(ptCode);
        String playerId = UserInfo.getInstance().getAccountId();
        String loginName = UserInfo.getInstance().getServerToken();
        // Language here comes from SdkState, whereas the passport builders send UserInfo's app
        // language as zone.
        String language = SdkState.getInstance().getLanguage();
        String country = SdkState.getInstance().getCountry();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlat = SdkState.getInstance().getDeviceType();

        params.put("url", "https://mabpassportsdk.gameportal.example/toService.do");
        params.put("includeName", func);
        String sign;
        // With no account id, the sign covers only key and timestamp, and no userId entry is
        // added. Otherwise the id sits between them: key "k", id "42" and timeStamp "1000" hash
        // "k421000", and userId is sent too.
        if (StringUtils.isEmpty(playerId)) {
            sign = MD5Util.getMd5(key + timeStamp);
        } else {
            sign = MD5Util.getMd5(key + playerId + timeStamp);
            params.put("userId", playerId);
        }
        params.put("language", language);
        params.put("country", country);
        params.put("gameCode", gameCode);
        params.put("sign", sign);
        params.put("timeStamp", timeStamp);
        params.put("devicePlate", devicePlat);
        params.put("userName", loginName);

        return params;
    }

    /**
     * getRechargeMap(充值参数)
     */
    public static Map<String, Object> getRechargeMap(Activity activity) {
        // Server and role fields come from the purchase DAO, read through the activity, rather
        // than from UserInfo as in the other builders.
        PurchaseDao purchaseDao = GM99PurchaseDao.getInstance();
        Map<String, Object> params = new HashMap<>();

        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String serverID = purchaseDao.getServerId(activity);
        String roleID = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity);
        String userID = UserInfo.getInstance().getAccountId();
        String loginName = UserInfo.getInstance().getServerToken();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        // The sign is the MD5 of gameCode, serverID, userID and timeStamp concatenated in that
        // order. For example, "g1", "s2", "42" and "1000" hash "g1s2421000", and reordering any
        // part changes the hash.
        String sign = MD5Util.getMd5(gameCode + serverID + userID + timeStamp);

        params.put("url", "https://mstore.gameportal.example/mobile");

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", serverID);
        bundle.putString("userId", userID);
        bundle.putString("roleId", roleID);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("loginAccount", loginName);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        // Copied the same way as in getACParamsMap: null values are dropped and every kept value
        // is stored as a string.
        RequestEntity requestEntity = new RequestEntity(bundle);
        Iterator<Map.Entry<String, String>> it = requestEntity.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            Object v = entry.getValue();
            if (v != null) {
                params.put(k, v.toString());
            }
        }
        return params;
    }

    /**
     * getRetrievePasswordMap(找回密码参数)
     */
    public static Map<String, Object> getRetrievePasswordMap() {
        Map<String, Object> params = new HashMap<>();

        // Needs no session data; only the address and an origin marker are returned.
        params.put("url", "https://passport.gameportal.example/center/m_forgot_pwd");
        params.put("origin", "sdk");

        return params;
    }

    /**
     * getCustomMap(自定义链接参数): the caller's url, with its roleId as a parameter; empty without
     * a url.
     */
    public static Map<String, Object> getCustomMap(Bundle bundle) {
        Map<String, Object> params = new HashMap<>();
        if (bundle != null && StringUtils.isNotEmpty(bundle.getString("url"))) {
            params.put("url", bundle.getString("url"));
            // roleId is null when the bundle lacks it, and HashMap stores that null value as is.
            params.put("roleId", bundle.getString("roleId"));
        }
        return params;
    }

    /**
     * getFloatViewMenuMap(悬浮窗参数)
     */
    public static Map<String, Object> getFloatViewMenuMap(Activity activity, Bundle bundle) {
        Map<String, Object> params = new HashMap<>();

        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String language = UserInfo.getInstance().getAppLanguage();
        String country = SdkState.getInstance().getCountry();

        // bundle must be non-null because its values are read without checks; serverId and the
        // role fields may come back null and are passed on as such.
        String serverId = bundle.getString("serverId");
        String roleId = bundle.getString("roleId");
        String roleLevel = bundle.getString("roleLevel");
        String roleName = bundle.getString("roleName");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlat = SdkState.getInstance().getDeviceType();
        String loginName = UserInfo.getInstance().getServerToken();
        String key = SdkState.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        String paramsString = loginName + "*" + gameId + "*" + serverId;
        String userId = UserInfo.getInstance().getAccountId();

        String url = bundle.getString("url");

        // The destination is the caller's url. StringBuffer's constructor throws
        // NullPointerException on a null string, so the bundle must carry a url.
        StringBuffer forwadURL = new StringBuffer(url);
        Map<String, Object> tempMap = new HashMap<>();
        // The destination query merges the fields the other builders send, under both spellings
        // where they differ (gameId and game_id, serverId and sid, userName and loginAccount,
        // roleId as role_id), plus fixed cid and scid markers.
        tempMap.put("devicePlate", devicePlat);
        tempMap.put("plat", devicePlat);
        tempMap.put("gameId", gameId);
        tempMap.put("serverId", serverId);
        tempMap.put("zone", language);
        tempMap.put("country", country);
        tempMap.put("userName", loginName);

        tempMap.put("origin", "sdk");
        tempMap.put("loginAccount", loginName);
        tempMap.put("sdkToken", "android-app");
        tempMap.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");

        tempMap.put("params", paramsString);
        tempMap.put("game_id", gameId);
        tempMap.put("gameCode", gameCode);
        tempMap.put("userId", userId);
        tempMap.put("sid", serverId);
        tempMap.put("plat", devicePlat);
        tempMap.put("roleName", roleName);
        tempMap.put("roleLevel", roleLevel);
        tempMap.put("role_id", roleId);
        tempMap.put("timeStamp", timeStamp);

        tempMap.put("cid", "sdk");
        tempMap.put("scid", "sdk");
        // parseMap2URL appends this query to the caller's url. The timeStamp in the query is the
        // same value that is hashed into the token below.
        String forward = WebViewUtil.parseMap2URL(forwadURL.toString(), tempMap);
        tempMap.clear();

        // Same token scheme as the other passport builders: MD5 of loginName, timeStamp and the
        // configured passport key, with no separators.
        String token = MD5Util.getMd5(loginName + timeStamp + key);

        params.put("url", "https://passport.gameportal.example/" + GM99URLConstant.DIRLOGIN);
        params.put("loginName", loginName);
        params.put("token", token);
        params.put("timeStamp", timeStamp);
        params.put("zone", language);
        params.put("forward", forward);

        return params;
    }

    /**
     * getNotificationFunctionMap(通知功能参数)
     */
    public static Map<String, Object> getNotificationFunctionMap(Activity activity, Bundle bundle) {
        // Builds the same map as getFloatViewMenuMap from the same inputs, so the two must be
        // edited together to stay alike.
        Map<String, Object> params = new HashMap<>();

        String gameId = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SdkState.getInstance().getConfigMap().getStringData("GAMECODE");
        String language = UserInfo.getInstance().getAppLanguage();
        String country = SdkState.getInstance().getCountry();

        // As in getFloatViewMenuMap, bundle must be non-null, and missing role or server values
        // pass through as null.
        String serverId = bundle.getString("serverId");
        String roleId = bundle.getString("roleId");
        String roleLevel = bundle.getString("roleLevel");
        String roleName = bundle.getString("roleName");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String devicePlat = SdkState.getInstance().getDeviceType();
        String loginName = UserInfo.getInstance().getServerToken();
        String key = SdkState.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        String paramsString = loginName + "*" + gameId + "*" + serverId;
        String userId = UserInfo.getInstance().getAccountId();

        String url = bundle.getString("url");

        // The bundle must carry a url, because a null value makes this constructor throw.
        StringBuffer forwadURL = new StringBuffer(url);
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put("devicePlate", devicePlat);
        tempMap.put("plat", devicePlat);
        tempMap.put("gameId", gameId);
        tempMap.put("serverId", serverId);
        tempMap.put("zone", language);
        tempMap.put("country", country);
        tempMap.put("userName", loginName);

        tempMap.put("origin", "sdk");
        tempMap.put("loginAccount", loginName);
        tempMap.put("sdkToken", "android-app");
        tempMap.put("sdkTokenData", activity.getPackageName() + "/http/www.gameportal.example/kfchat");

        tempMap.put("params", paramsString);
        tempMap.put("game_id", gameId);
        tempMap.put("gameCode", gameCode);
        tempMap.put("userId", userId);
        tempMap.put("sid", serverId);
        tempMap.put("plat", devicePlat);
        tempMap.put("roleName", roleName);
        tempMap.put("roleLevel", roleLevel);
        tempMap.put("role_id", roleId);
        tempMap.put("timeStamp", timeStamp);

        tempMap.put("cid", "sdk");
        tempMap.put("scid", "sdk");
        // The destination and its full query are encoded into forward, and tempMap is cleared
        // right after, as in the other passport builders.
        String forward = WebViewUtil.parseMap2URL(forwadURL.toString(), tempMap);
        tempMap.clear();

        // The token hashes the same timeStamp that goes into both the forward query and the
        // returned map, so all three stay consistent.
        String token = MD5Util.getMd5(loginName + timeStamp + key);

        params.put("url", "https://passport.gameportal.example/" + GM99URLConstant.DIRLOGIN);
        params.put("loginName", loginName);
        params.put("token", token);
        params.put("timeStamp", timeStamp);
        params.put("zone", language);
        params.put("forward", forward);

        return params;
    }
}
