package com.lanrato.riversdk.gm99.model;

import com.lanrato.riversdk.core.model.PreferenceKeys;

/**
 * 本地存储key值统一配置处理
 */
public class GM99SharePreKey extends PreferenceKeys {

    /**
     * 存储登入的用户数据
     */
    public static final String RECORD_RECORD_USER_INFO = "RECORD_RECORD_USER_INFO";

    /**
     * 浮窗动态接口url
     */
    public static final String PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";

    /**
     * 浮窗功能信息
     */
    public static final String PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";

    /**
     * 是否展示过隐私弹框
     */
    public static final String PREF_IS_SHOW_PRIVACY = "PREF_IS_SHOW_PRIVACY";

    /**
     * 是否同意隐私政策
     */
    public static final String PREF_IS_AGREE_PRIVACY = "PREF_IS_AGREE_PRIVACY";

}
