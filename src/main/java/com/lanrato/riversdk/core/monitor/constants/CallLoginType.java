package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 登录方式在事件中的名字
 */
public class CallLoginType {

    public static final String NORMAL = "login";
    /**
     * A guest login is reported as "dirlogin", not "guest".
     */
    public static final String GUEST = "dirlogin";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";
    public static final String UNKNOWN = "unknown";

    public static String get(UserType type) {
        // A null type and any type not listed below both give "unknown".
        if (type == null) {
            return UNKNOWN;
        }
        switch (type) {
            case NORMAL_TYPE:
                return NORMAL;
            case ANYNOMOUS_TYPE:
                return GUEST;
            case FACEBOOK_TYPE:
                return FACEBOOK;
            case GOOGLE_TYPE:
                return GOOGLE;
            case TWITTER_TYPE:
                return TWITTER;
            // These strings go out in reported events; changing one changes the data already being
            // collected under it.
            default:
                return UNKNOWN;
        }
    }
}
