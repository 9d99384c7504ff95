/*
 * Holds the SDK's failure codes as int constants in one consecutive block, 30001 through 30013, so
 * callers can compare and report errors by number rather than by text.
 */
package com.lanrato.riversdk.core.constant;

/**
 * SDK error codes; ErrorMessages maps each to a hint text.
 */
public class ErrorCodes {

    /**
     * The values run without gaps from here to PAYMENT_ERROR, and no two constants share a number,
     * so a lookup keyed by code finds each one once.
     */
    public static final int GOOGLE_FRAMEWORK_MISSING = 30001;
    public static final int PACKAGE_NAME_MISMATCH = 30002;
    public static final int SIGN_VERIFY_FAILED = 30003;
    public static final int GOOGLE_PAY_KEY_INVALID = 30004;
    public static final int BACKGROUND_POPUP_NOT_ALLOWED = 30005;
    public static final int GOOGLE_ACCOUNT_NOT_LOGGED_IN = 30006;
    public static final int GOOGLE_PLAY_UNAVAILABLE = 30007;
    public static final int PRODUCT_NOT_CONSUMED = 30008;
    public static final int PRODUCT_NOT_CONFIGURED = 30009;
    public static final int ORDER_INFO_MISMATCH = 30010;
    public static final int ROLE_VERIFY_FAILED = 30011;
    public static final int RECHARGE_CLOSED = 30012;
    public static final int PAYMENT_ERROR = 30013;
}
