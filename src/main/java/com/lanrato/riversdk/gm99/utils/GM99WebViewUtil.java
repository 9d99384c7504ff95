/*
 * Builds the addresses of the SDK's web pages and opens them either through the inherited browser
 * opener or in WebViewActivity. getUrl asks getParams for a parameter map chosen by WebType, takes
 * its "url" entry as the base and joins the remaining entries to it with the inherited
 * parseMap2URL. The browser and web view openers that take a WebType both go through getUrl.
 * wrapperSessionRequestURL nests such a page address inside a passport login address, signed with
 * an MD5 token built from the current user's server token, a timestamp and the configured passport
 * key.
 */
package com.lanrato.riversdk.gm99.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkState;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99URLConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * webview util
 */

public class GM99WebViewUtil extends WebViewUtil {
    public static final String TAG = GM99WebViewUtil.class.getSimpleName();


    /**
     * Resolves the page for the given type and hands it to the inherited String-based openBrowser.
     */
    public static void openBrowser(final Activity context, WebType type, Bundle extendsBundle) {
        String url = getUrl(context, type, extendsBundle);
        openBrowser(context, url);
    }

    public static void openWebView(final Activity context, WebType type, Bundle extendsBundle) {
        String url = getUrl(context, type, extendsBundle);
        openWebView(context, url);
    }

    /**
     * 打开WebView
     */
    public static void openWebView(final Activity context, String url) {
        // getUrl returns "" when the type has no parameter map, so those types end here with only
        // a log line and no activity start.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }

        // WebViewActivity receives the web view, JS bridge, presenter and toolbar as fully
        // qualified class-name strings, so these strings must match the real class names if those
        // classes are renamed or moved.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEBVIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99SDKWebview");

        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99JSMethod");

        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter");

        // 注入js调用javabean提供一个名称
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");

        intent.putExtra("EXTEND_VIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar");

        // 用于控制当前webview加载的url
        intent.putExtra("URL", url);

        context.startActivity(intent);
    }

    /**
     * 获取对应webview的参数
     */
    public static Map<String, Object> getParams(final Activity context, WebType type, Bundle extendsBundle) {
        Map<String, Object> params = null;
        // Types without a case, and any case whose wrapper returns null, leave params null. A null
        // type makes the enum switch throw NullPointerException.
        switch (type) {
            case FAQ:
                params = GM99WebParamsWrapper.getFAQMap(context);
                break;
            case RECHARGE:
                params = GM99WebParamsWrapper.getRechargeMap(context);
                break;
            case UPDATE:
                params = GM99WebParamsWrapper.getUpdateMap(context);
                break;
            case ACCOUNT:
                params = GM99WebParamsWrapper.getUserCenterMap(context);
                break;
            case AUTOCHAT:
                params = GM99WebParamsWrapper.getAutoOnlineChatInfo(context);
                break;
            case FIND_PWD:
                params = GM99WebParamsWrapper.getRetrievePasswordMap();
                break;
            case CHATVIP:
                params = GM99WebParamsWrapper.getChatInfo(context, "4");
                break;
            case ANNOUNCEMENT:
                params = GM99WebParamsWrapper.getACParamsMap(context, extendsBundle);
                break;
            case FLOATVIEW_MENU:
                params = GM99WebParamsWrapper.getFloatViewMenuMap(context, extendsBundle);
                break;
            case NOTIFICATION_FUNCTION:
                params = GM99WebParamsWrapper.getNotificationFunctionMap(context, extendsBundle);
                break;
            case CUSTOM:
                params = GM99WebParamsWrapper.getCustomMap(extendsBundle);
                break;
            default:
                break;

        }
        return params;
    }

    /**
     * 获取对应webview请求url地址
     */
    public static String getUrl(final Activity context, WebType type, Bundle extendsBundle) {
        String url = "";
        Map<String, Object> params = getParams(context, type, extendsBundle);
        if (params != null && !params.isEmpty()) {
            // Removing "url" keeps the base address out of the query parameters. Any non-empty map
            // must contain this key, since a missing key makes remove return null and toString
            // throw.
            url = params.remove("url").toString();
            url = parseMap2URL(url, params);
        }
        return url;
    }


    public static String wrapperSessionRequestURL(final Activity activity, WebType type, Bundle extendsBundle) {
        String forwordURL = GM99WebViewUtil.getUrl(activity, type, extendsBundle);
        String name = UserInfo.getInstance().getServerToken();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String key = SdkState.getInstance().getConfigMap().getStringData("PASSPORTKEY");

        // pid
        String pid = SdkState.getInstance().getConfigMap().getStringData("PRODUCTID");
        String sid = UserInfo.getInstance().getServerCode();

        // The same timestamp is sent in both the login map and the forward map, so the token can
        // be checked in either place. For example, with server token "abc" and timestamp "123",
        // the digest covers "abc123" followed by the key.
        String token = MD5Util.getMd5(name + timeStamp + key);

        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put("loginName", name);
        tempMap.put("token", token);
        tempMap.put("timeStamp", timeStamp);

        tempMap.put("gameId", pid);
        tempMap.put("serverId", sid);

        // Reports "1" on Lollipop (API 21) and newer, and "0" on older devices.
        String version = "1";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            version = "0";
        }

        Map<String, Object> forwardMap = new HashMap<>();
        forwardMap.put("mtimestamp", timeStamp);
        forwardMap.put("mtoken", token);
        forwardMap.put("version", version);

        // The forward address must be fully built before it is added to tempMap. It then travels
        // as the single "forward" parameter when tempMap is encoded into the login address below.
        String forward = WebViewUtil.parseMap2URL(forwordURL, forwardMap);
        tempMap.put("forward", forward);

        // The login endpoint is the passport host plus the DIRLOGIN path constant. The user,
        // signature and forward parameters are then added to it.
        String sessionURL = "https://passport.gameportal.example/" + GM99URLConstant.DIRLOGIN; // 取登陆地址
        sessionURL = WebViewUtil.parseMap2URL(sessionURL, tempMap);

        return sessionURL;
    }

}
