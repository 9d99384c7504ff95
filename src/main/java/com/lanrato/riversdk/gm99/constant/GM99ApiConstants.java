/*
 * Channel server hosts, relative API paths, keys and request codes, added to ApiPath. Each host
 * constant carries its scheme and a trailing slash, and most paths have no leading slash, so a
 * full URL is host plus path, as PRIVACY_POLICY_URL shows. COLLECT_DATA_URL is already a complete
 * URL. The last four fields are static but not final, so any code can reassign them at runtime.
 */
package com.lanrato.riversdk.gm99.constant;

import com.lanrato.riversdk.core.constant.ApiPath;

public class GM99ApiConstants extends ApiPath {

    /** 渠道主机 **/

    public static final String DOMAIN = "gameportal.example";

    /**
     * FirebaseManager.recordPermissionPrompt also sends this host as FBSOCIAL_APP_HOST.
     */
    public static final String MFB_APPS_HOST = "https://mfbapps.gameportal.example/";

    public static final String PASSPORT_HOST = "https://passport.gameportal.example/";

    public static final String PASSPORT_SDK_HOST = "https://mabpassportsdk.gameportal.example/";

    public static final String STORE_HOST = "https://mstore.gameportal.example/";

    public static final String SUPPORT_HOST = "https://msupport.gameportal.example/";

    public static final String EVENTS_API_HOST = "https://eventsapi.gameportal.example/";

    public static final String SERVICE_HOST = "https://service.gameportal.example/";

    public static final String EVENTS_HOST = "https://events.gameportal.example/";

    /** 渠道端 API Path */

    public static final String INSTALL_INFO_PATH = "installInfo";

    public static final String REGISTER_PATH = "register";

    public static final String LOGIN_PATH = "login";

    /**
     * A type value, not a path; MOBILE_TYPE below is the same kind.
     */
    public static final String FACEBOOK_TYPE = "facebook";

    public static final String SDK_EXECUTE_PATH = "sdk/execute";

    public static final String TERMS_OF_USE_PATH = "About/termsofuse";

    public static final String PRIVACY_POLICY_PATH = "about/privacypolicy.html";

    public static final String FORGOT_PASSWORD_PATH = "center/m_forgot_pwd";

    public static final String BIND_VIEW_PATH = "bind/view";

    public static final String MOBILE_CENTER_PATH = "center/mobile";

    public static final String CREATE_SUPPORT_ORDER_PATH = "SupportOrder/create";

    public static final String TO_SERVICE_PATH = "toService.do";

    public static final String MOBILE_TYPE = "mobile";

    public static final String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";

    public static final String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";

    public static final String KF_CHAT_HOST = "http://mchatkf.gameportal.example/v2/";

    /**
     * Unlike the other paths, this one begins with a slash.
     */
    public static final String KF_CHAT_PATH = "/http/www.gameportal.example/kfchat";

    public static final String IS_MOBILE_OPEN2_PATH = "isMobileOpen2";

    public static final String CHECK_BIND_PATH = "check_bind";

    /**
     * This and STARTUP_LOGIN_CI_KEY are key names rather than paths.
     */
    public static final String STARTUP_LOGIN_CV_KEY = "startup_login_cv";

    public static final String STARTUP_LOGIN_CI_KEY = "startup_login_ci";

    public static final String RIVER_SDK_EXECUTE_PATH = "river_sdk/execute";

    public static final String COLLECT_DATA_URL = "https://collectdata.gameportal.example/ps.gif";

    /**
     * Seven consecutive codes, 11 through 17, each distinct.
     */
    public static final int REQUEST_CODE_11 = 11;

    public static final int REQUEST_CODE_12 = 12;

    public static final int REQUEST_CODE_13 = 13;

    public static final int REQUEST_CODE_14 = 14;

    public static final int REQUEST_CODE_15 = 15;

    public static final int REQUEST_CODE_16 = 16;

    public static final int REQUEST_CODE_17 = 17;

    public static final String COLLECT_TOKEN_PATH = "game_message/collect_token";

    public static final String OPEN_TIMES_PATH = "game_message/open_times";

    /**
     * SERVICE_HOST joined with PRIVACY_POLICY_PATH, computed once at class initialization.
     */
    public static final String PRIVACY_POLICY_URL = SERVICE_HOST + PRIVACY_POLICY_PATH;

    /**
     * Not final, so a reassignment is seen by every later reader of this field, and the same holds
     * for the three fields below.
     */
    public static String DIRECT_LOGIN_TYPE = "direct_login";

    public static String DIRECT_LOGIN_PATH = "login/dirLogin";

    public static String ADD_SERVER_PATH = "addServer";

    public static String IS_MOBILE_OPEN_PATH = "ismobileopen";

}
