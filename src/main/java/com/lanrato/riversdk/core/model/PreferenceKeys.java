/*
 * Collects the string constants used as keys for saved key-value entries, grouped by comments into
 * login, purchase and setting sections, followed by ungrouped keys. The class holds no state and
 * no methods. Each field is a public static final String compile-time constant, so Java inlines
 * its value into code that references it, and a changed value reaches that code only after it is
 * recompiled.
 */
package com.lanrato.riversdk.core.model;

/**
 * SDK preference key collections
 */
public class PreferenceKeys {

    // <!-------------- login related section --------------!>	
    public static final String KEY_USER_ID = "PREF_USERID";
    public static final String KEY_LOGIN_ACCOUNT = "PREF_LOGINACCOUNT";
    public static final String KEY_USERNAME = "PREF_USERNAME";
    /**
     * Lookups match these value strings exactly, not the field names, so a field can be renamed
     * freely, but changing a value leaves anything saved under the old string unreachable.
     */
    public static final String KEY_PASSWORD = "PREF_PWD";
    public static final String KEY_IS_BIND = "PREF_ISBIND";
    public static final String KEY_CURRENT_USER_TYPE = "PREF_CUR_USERTYPE";
    /**
     * KEY_CURRENT_USER_TYPE and KEY_USER_TYPE hold different strings, so they name two separate
     * entries and writing one never changes the other.
     */
    public static final String KEY_USER_TYPE = "PREF_USERTYPE";
    public static final String KEY_BINDING_USER = "PREF_BINDINGUSER";
    public static final String KEY_AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";
    public static final String KEY_LOGON_STATUS = "PREF_LOGON_STATUS";
    public static final String KEY_ACCOUNTS = "PREF_ACCOUNTS";
    public static final String KEY_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    /**
     * Login token and game token likewise use two separate strings.
     */
    public static final String KEY_GAME_TOKEN = "PREF_GAME_TOKEN";
    public static final String KEY_LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    public static final String KEY_SERVER_CODE = "PREF_SERVER_CODE";
    public static final String KEY_ROLE_ID = "PREF_ROLE_ID";
    public static final String KEY_ROLE_NAME = "PREF_ROLE_NAME";
    public static final String KEY_ROLE_LEVEL = "PREF_ROLE_LEVEL";

    /**
     * KEY_GPID and KEY_CUSTOM_USER_ID sit in the login section but are distinct from KEY_USER_ID.
     */
    public static final String KEY_GPID = "PREF_GPID";
    public static final String KEY_CUSTOM_USER_ID = "PREF_CUSTOM_USERID";

    public static final String KEY_APPS = "PREF_APPS";
    // <!-------------- login related section end --------------!>	

    // <!-------------- purchase related section --------------!>	
    public static final String KEY_CP_ORDER_ID = "PREF_CP_ORDERID";
    public static final String KEY_PRODUCT_ID = "PREF_PRODUCTID";
    public static final String KEY_ORDER_ID = "PREF_ORDERID";
    public static final String KEY_REMARK = "PREF_REMARK";
    public static final String KEY_PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    /**
     * Keep this value exactly as spelled, even where it differs from the field name, because the
     * value and not the name identifies the entry.
     */
    public static final String KEY_THIRD_PAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";

    public static final String KEY_UPGRADE_BILL = "PREF_UPGRADE_BILL";
    public static final String KEY_FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    public static final String KEY_IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    public static final String KEY_IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    /**
     * This value starts with PRE_ rather than the PREF_ prefix the other keys use.
     */
    public static final String KEY_PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
    // <!-------------- purchase related section end --------------!>



    // <!-------------- setting related section --------------!>
    public static final String KEY_APP_LOCALE = "PREF_APP_LOCALE";
    public static final String KEY_APP_LANGUAGE = "PREF_APPLANGUAGE";
    public static final String KEY_FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    // <!-------------- setting related section end --------------!>



    public static final String KEY_DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    public static final String KEY_DEEPLINK_URL = "PREF_DEEPLINK_URL";



    public static final String KEY_THIRD_PLATFORM = "PREF_THRID_PLATFORM";

    public static final String KEY_LOG_STATUS = "PREF_LOG_STATUS";



    /**
     * fcm token
     */
    public static final String KEY_FCM_TOKEN = "PREF_FCM_TOKEN";


    /**
     * 权限弹窗上次显示的时间
     */
    public static final String KEY_LAST_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";

    /**
     * 权限弹窗显示的次数
     */
    public static final String KEY_LAST_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    public static final String KEY_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";

    public static final String KEY_CONDITION_EVENT = "PREF_CONDITION_EVENT";


    //资源版本号
    public static final String KEY_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    public static final String KEY_RESOURCE_LIST = "PREF_RESOURCE_LIST";
    public static final String KEY_HTML_LIST = "PREF_HTML_LIST";
    //屏幕方向变量
    public static final String KEY_SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    //评论配置版本
    public static final String KEY_REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    /**
     * The review config and its version are two separate entries, so each is written and read on
     * its own.
     */
    public static final String KEY_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";



    public static final String KEY_UPLOAD_ID = "PREF_UPLOAD_ID";
    public static final String KEY_UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    public static final String KEY_UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
}
