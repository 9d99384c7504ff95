/*
 * String keys used as event names and tags in statistics reports. Each key is a plain string
 * constant, and what each one marks is given by its comment or name. These values are the text
 * that reaches the reports, so renaming a constant is harmless but changing a value changes the
 * reported key. Some constant names differ from their values, so reports carry the value, not the
 * name.
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * 统计上报事件Key
 */
public class EventKey {

    //事件名
    public static final String TRIGGER_EVENT = "eventName";

    //事件触发标识用于关联一个事件的不同状态
    public static final String TAG = "tag";

    //注册成功事件
    public static final String REGISTER = "register";

    /**
     * Kept as a separate key from REGISTER, so the two strings never match.
     */
    public static final String PRE_REGISTER = "pre_register";

    //登录回调事件
    public static final String LOGIN_CALLBACK = "login_callback";

    //sdk 支持的绑定渠道事件
    public static final String SDK_REGISTER = "sdk_register";

    //日活事件标识今天登录状态
    public static final String ACTIVE_DAYS = "activeDays";

    //商品一元购事件
    public static final String ONE_DOLLAR = "one_dollar";

    //添加服务器事件
    public static final String ADD_SERVER = "add_server";

    //游戏在线时长
    public static final String PLAY_TIME = "play_time";

    //绑定回调
    public static final String BIND_CALLBACK = "bind_callback";
    //call login
    public static final String CALL_LOGIN = "call_login";
    //call bind
    public static final String CALL_BIND = "call_bind";
    //和谐后的消息
    public static final String MSG = "msg";
    //首充
    public static final String FIRST_PURCHASE = "first_purchase";
    //供下单的数值
    public static final String EVENT_VALUE = "eventValue";

    /**
     * Value is the lowercase string "google".
     */
    public static final String GOOGLE = "google";

    /**
     * Same text as the purchase event value, "purchase".
     */
    public static final String PURCHASE = "purchase";

    public static final String STORE = "store";

    //button
    public static final String BUTTON = "button";

    //badword
    public static final String BADWORD = "badWord";

    //webview
    public static final String WEBVIEW = "webview";

    public static final String COMPLAIN_DIALOG = "complain_dialog";

    /**
     * Value is "score_dialog", not the constant's name, so reports show score_dialog.
     */
    public static final String REVIEW_DIALOG = "score_dialog";

    //network
    public static final String NETWORK = "network";

    //invite
    public static final String INVITE = "invite";

    /**
     * Value is "share".
     */
    public static final String SHARE = "share";

    //隐私政策展示
    public static final String SHOW_PPRIVACY = "show_privacy";

    //user_center
    public static final String USER_CENTER = "user_center";

    //html url load time
    public static final String WEB_LOAD_TIME = "web_load_time";

    //app go on background
    public static final String APP_BACKGROUND = "app_background";

    //app go to foreground
    public static final String APP_FOREGROUND = "app_foreground";

    /**
     * Value is "sdk_init".
     */
    public static final String SDK_INIT = "sdk_init";

    //float_view
    public static final String FLOATVIEW = "floatview";

    /**
     * Value is "third_part".
     */
    public static final String THIRDPART = "third_part";

}
