/*
 * Collects the string keys under which values are stored and looked up by name, mixing upper-case
 * names such as GAME_TOKEN with lower-case or camel-case names such as requestId, result, code and
 * data. Keeping them as constants lets every caller that stores or reads a value under one of
 * these names use the same spelling. What must match on both sides is a constant's literal value,
 * compared case-sensitively, not its field name.
 */
package com.lanrato.riversdk.core.constant;

public class ParamKeys {

    /**
     * The TW, LINE, NAVER, GP and FB groups each pair an IS_BIND_ flag key with NAME and ACCOUNT
     * keys. For TW, only the account key is here, and IS_BIND_TW and TW_NAME sit at the end of the
     * class.
     */
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String LINE_NAME = "LINE_NAME";
    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";

    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";
    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";
    public static final String FIRST_PLAY = "FIRST_PLAY";

    // 退出登录标志
    public static final String ISLOGOUT = "ISLOGOUT";

    public static final String GAME_TOKEN = "GAME_TOKEN";

    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String UPDATE = "UPDATE";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String VERSION = "VERSION";
    /**
     * The lower-case "version" is a different key from the upper-case VERSION above.
     */
    public static final String VERSION_PARAM = "version";

    public static final String ZA_STATE = "ZA_STATE";

    public static final String ERROR_CODE = "ERROR_CODE";

    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";

    /** 签名 */
    public static final String SIGN_PARAM = "sign";

    public static final String REQUEST_ID_PARAM = "requestId";

    public static final String MERCHANT_NAME_PARAM = "merchantName";

    public static final String EXT_RESERVED_PARAM = "extReserved";

    public static final String RULE_STYLE = "RULE_STYLE";

    /**
     * token_v shares its lower-case token_ prefix with TOKEN_U, TOKEN_D and TOKEN_Z further down.
     */
    public static final String TOKEN_V = "token_v";

    public static final String NEED_COMPLETE = "NEED_COMPLETE";

    public static final String REMARK = "REMARK";


    /** result节点 */
    public static final String RESULT_PARAM = "result";
    public static final String TOKEN_PARAM = "token";
    /**
     * "parts" and "part" are separate keys, so a value stored under one is not found under the
     * other.
     */
    public static final String PARTS_PARAM = "parts";
    public static final String PART_PARAM = "part";
    public static final String URL_PARAM = "url";
    public static final String MONEY_PARAM = "money";
    public static final String TOKEN_U = "token_u";
    public static final String TOKEN_D = "token_d";
    public static final String TOKEN_Z = "token_z";
    public static final String DEVICE_PARAM = "device";
    public static final String SDK_STATE = "sdk_state";
    public static final String SDK_ICON = "sdk_icon";

    public static final String FUNCTION_LISTS = "function_lists";

    /**
     * RECORD_ID and ACCOUNT_ID both hold "ID", so a lookup through either constant reads the same
     * entry.
     */
    public static final String RECORD_ID = "ID";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String GAME_ID = "GAME_ID";
    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final String FORWARD_LINK = "FORWARD_LINK";
    public static final String ANDROID_STATE = "ANDROID_STATE";
    public static final String FUNCTION_ICON = "FUNCTION_ICON";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";
    public static final String HAS_RED_POINT = "HAS_RED_POINT";

    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";

    public static final String UPLOAD_ID = "uploadId";
    public static final String IS_ALLOWED = "isAllowed";

    /**
     * These lower-case keys are separate from ERROR_CODE and RESULT_FLAG, whose values are
     * upper-case.
     */
    public static final String RESPONSE_CODE = "code";
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_MSG = "msg";


    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    public static final String ACCOUNT_ID = "ID";
    public static final String UID = "UID";
    public static final String SID = "SID";
    public static final String PID = "PID";
    public static final String EMAIL = "EMAIL";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String IS_BINDING = "IS_BINDING";

    /**
     * RESULT_FLAG is "RESULT" and RESULT_PARAM is "result". Since keys are case-sensitive, they
     * name different entries.
     */
    public static final String RESULT_FLAG = "RESULT";
    public static final String BINDING_USER = "BINDING_USER";

    public static final String USER_TYPE = "USER_TYPE";


    public static final String ORDER_ID_PARAM = "orderId";
    public static final String PRODUCT_ID_PARAM = "productId";



    public static final String ISLAST = "ISLAST";

    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String GP_NAME = "GP_NAME";
    public static final String GP_ACCOUNT = "GP_ACCOUNT";
    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String FB_NAME = "FB_NAME";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";

    /** 是否绑定了tw账号 */
    public static final String IS_BIND_TW = "IS_BIND_TW";
    /**
     * This group has no TW_ACCOUNT here, because that key is declared at the top of the class.
     */
    public static final String TW_NAME = "TW_NAME";
}
