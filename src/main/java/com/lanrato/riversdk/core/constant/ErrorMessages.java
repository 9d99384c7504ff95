/*
 * Holds Chinese-language troubleshooting hints shown for SDK failures and registers thirteen of
 * them in a lookup keyed by integer error codes from ErrorCodes. The static initializer fills that
 * lookup once, when the class is first loaded, so callers can read a hint by code with no further
 * setup.
 */
package com.lanrato.riversdk.core.constant;

import android.util.SparseArray;

public class ErrorMessages {

    public static final String NETWORK_CHECK_HINT = "请检查网络状态";

    public static final String GOOGLE_LOGIN_HINT = "请使用装有谷歌框架的手机并且在设置中检查谷歌账号是否登录";

    public static final String PRODUCT_SETUP_HINT = "请联系运营，确保商品项已在谷歌后台录入";

    /**
     * The newline escapes put each numbered step on its own line when the text is shown as is.
     */
    public static final String PAY_TROUBLESHOOT_HINT = "1、检查网络是否翻墙\n2、Google Play商店是否能正常打开\n3、询问运营应用是否已发布";

    public static final String PRODUCT_NOT_CONSUMED_HINT = "商品未被消耗，请联系sdk技术解决";

    public static final String PERMISSION_POPUP_HINT = "请前往设置在Google Play商店的权限设置中允许后台弹出界面";

    public static final String GOOGLE_PAY_KEY_ERROR = "google支付key错误，请联系sdk技术解决";



    /**
     * The three literals are joined at compile time, so this is still one constant string.
     */
    public static final String ORDER_QUERY_HINT = "联系运营确认\n1、手游游戏后台查询是否录入游戏信息\n" +
            "2、手游游戏后台查询是否录入游戏服信息\n3、查询录入的信息是否和请求的信息一致。" +
            "可以通过抓包工具查看请求的信息，或者通过手游金流后台的充值异常数据查询模块，查询最近的异常信息，这个功能可以查看到报错的请求信息。";

    public static final String ROLE_VERIFY_HINT = "1、联系运营从手游金流后台的客服系统模块下的验证玩家角色的功能，确定该帐号是否正确返回角色信息。\n" +
            "2、开发商需要自行检查角色验证接口";

    public static final String RECHARGE_CLOSED_HINT = "联系运营\n1、手游游戏后台查询游戏信息是否设置关闭充值，并开启。\n" +
            "2、手游游戏后台查询游戏服务器信息是否设置关闭充值，并开启。";


    public static final String CONTACT_PAYMENT_TEAM_HINT = "请联系金流同事解决";

    public static final String GOOGLE_FRAMEWORK_MISSING_HINT = "请检查手机是否装有谷歌框架";


    public static final String PACKAGE_NAME_HINT = "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配";

    public static final String SIGN_VERIFY_ERROR = "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事";


    /**
     * Keyed by int codes. SparseArray.get(key) returns null for a code with no entry, so a caller
     * asking about an unregistered code gets null unless it passes a fallback through get(key,
     * default). The capacity of 16 holds the 13 entries put below without growing.
     */
    public static SparseArray<String> messagesByCode = new SparseArray<>(16);
    static {
        // Each put maps one code to one hint. If two codes shared the same int value, the later
        // put would replace the earlier message.
        messagesByCode.put(ErrorCodes.GOOGLE_FRAMEWORK_MISSING, GOOGLE_FRAMEWORK_MISSING_HINT);
        messagesByCode.put(ErrorCodes.PACKAGE_NAME_MISMATCH, PACKAGE_NAME_HINT);
        messagesByCode.put(ErrorCodes.SIGN_VERIFY_FAILED, SIGN_VERIFY_ERROR);
        messagesByCode.put(ErrorCodes.GOOGLE_PAY_KEY_INVALID, GOOGLE_PAY_KEY_ERROR);
        messagesByCode.put(ErrorCodes.BACKGROUND_POPUP_NOT_ALLOWED, PERMISSION_POPUP_HINT);
        messagesByCode.put(ErrorCodes.GOOGLE_ACCOUNT_NOT_LOGGED_IN, GOOGLE_LOGIN_HINT);
        messagesByCode.put(ErrorCodes.GOOGLE_PLAY_UNAVAILABLE, PAY_TROUBLESHOOT_HINT);
        messagesByCode.put(ErrorCodes.PRODUCT_NOT_CONSUMED, PRODUCT_NOT_CONSUMED_HINT);
        messagesByCode.put(ErrorCodes.PRODUCT_NOT_CONFIGURED, PRODUCT_SETUP_HINT);
        messagesByCode.put(ErrorCodes.ORDER_INFO_MISMATCH, ORDER_QUERY_HINT);
        messagesByCode.put(ErrorCodes.ROLE_VERIFY_FAILED, ROLE_VERIFY_HINT);
        messagesByCode.put(ErrorCodes.RECHARGE_CLOSED, RECHARGE_CLOSED_HINT);
        messagesByCode.put(ErrorCodes.PAYMENT_ERROR, CONTACT_PAYMENT_TEAM_HINT);
    }

}
