/*
 * Names the keys used in Firebase push data, such as the function type, jump URL and click action;
 * holds only constants.
 */
package com.lanrato.riversdk.core.firebase.constant;

/**
 * firebase 推送的key值
 */
public class PushKeys {
    public static final String KEY_FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String KEY_FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String KEY_CLICK_ACTION = "click_action";
    public static final String KEY_JUMP_URL = "JUMP_URL";
    public static final String KEY_FORWARD_LINK = "FORWARD_LINK";
}
