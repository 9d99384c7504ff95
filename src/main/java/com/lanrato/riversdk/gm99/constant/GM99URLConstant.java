package com.lanrato.riversdk.gm99.constant;

import com.lanrato.riversdk.core.constant.CommonURLConstant;

/**
 * GM99平台API
 */
public class GM99URLConstant extends CommonURLConstant {

    public static final String CHECK_BIND = "check_bind";
    /**
     * The button ids run consecutively from 11 to 17, so a new id must not reuse a value in that
     * range.
     */
    public static final int AC_BUTTON = 11;
    public static final int USER_CENTER_BUTTON = 12;
    public static final int FB_BUTTON = 13;
    public static final int SERVICE_CHAT_BUTTON = 14;
    public static final int SETTING_BUTTON = 15;
    public static final int CONFIRM_HIDE_SDK_BUTTON = 16;
    public static final int CLOSE_AC_BUTTON = 17;
    /**
     * DIRECT_LOGIN, ISMOBILEOPEN, DIRLOGIN and ADDSERVER are static but not final, so code
     * anywhere can reassign them at runtime.
     */
    public static String DIRECT_LOGIN = "direct_login";
    public static String ISMOBILEOPEN = "ismobileopen";
    /**
     * This differs from ISMOBILEOPEN in letter case. The two are separate values and must not be
     * swapped.
     */
    public static final String ISMOBILEOPEN2 = "isMobileOpen2";
    public static final String LOGIN = "login";
    public static final String FACEBOOK_LOGIN = "facebook";
    public static final String REGISTER = "register";
    public static String DIRLOGIN = "login/dirLogin";
    public static String ADDSERVER = "addServer";
    public static final String USER_CENTER = "center/mobile";

    public static final String PRIVACY = "about/privacypolicy.html";
    /**
     * Starts with a capital "A" while PRIVACY uses "about", so the casing must be kept if the
     * server treats paths as case-sensitive.
     */
    public static final String USER_SERVICE = "About/termsofuse";

    public static final String FIND_PWD = "center/m_forgot_pwd";
    public static final String INSTALLINFO = "installInfo";

    // 在线客服
    public static final String REQUEST_CHAT_URL = "https://mchatkf.gameplatform.example/v2/";

    /**
     * Unlike the other relative paths, this one starts with "/".
     */
    public static final String REQUEST_CHAT_TOKEN = "/http/www.gameplatform.example/kfchat";
    public static final String FAQ_ACTION = "SupportOrder/create";

    public static final String CUSTOMER_URL = "toService.do";

    public static final String COLLECT_TOKEN = "game_message/collect_token";
    /**
     * A complete URL rather than a path, so no host should be put in front of it.
     */
    public static final String COLLECT_DATA = "https://collectdata.gameplatform.example/ps.gif";

    public static final String UPDATE_URL = "bind/view";
    public static final String CONFIG_INFO = "config_info";
    public static final String CHECK_VERSION = "check_version";
    public static final String OPEN_TIMES = "game_message/open_times";

    public static final String PURCHASE_GOOGLEPLAY = "google_play/submit";
    public static final String SEND_GOODS = "google_play/callback";
    public static final String PURCHASE_MOBILE = "mobile";

    public static final String FLOAT_VIEW_EVENTS = "sdk/execute";

    public static final String RIVER_SDK_EXECUTE = "river_sdk/execute";

    public static final String MSTORE_HOST = "https://mstore.gameplatform.example/";
    public static final String MABPASSPORT_SDK_HOST = "https://mabpassportsdk.gameplatform.example/";
    public static final String SERVICE_HOST = "https://service.gameplatform.example/";
    public static final String MSUPPORT_HOST = "https://msupport.gameplatform.example/";
    public static final String MFBAPPS_HOST = "https://mfbapps.gameplatform.example/";

    public static final String EVENTS_HOST = "https://events.gameplatform.example/";
    public static final String EVENTS_API_HOST = "https://eventsapi.gameplatform.example/";

    public static final String PASSPORT_HOST = "https://passport.gameplatform.example/";

    public static final String SAFETY_CERT_URL = SERVICE_HOST + PRIVACY;

}
