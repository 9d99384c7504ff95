/*
 * String key names for purchase settings. API_KEY_NAME and PURCHASE_INFO_NAME have the same values
 * as PurchaseView's API_KEY and PURCHASEINFO, so either set of constants reads the same entries.
 */
package com.lanrato.riversdk.core.purchase.model;

public class PurchaseKeys {
    public static final String APP_ID_NAME = "APPID";// appid对应的key
    public static final String CP_ID_NAME = "CPID";
    public static final String API_KEY_NAME = "API_KEY";
    public static final String PURCHASE_PLATFORM_NAME = "PURCHASE_PLATFORM";// 支付使用的平台
    public static final String PURCHASE_INFO_NAME = "PURCHASEINFO"; // 支付信息的key
    public static final String IVIEW_CLASS_PATH_NAME = "IVIEW_CLASS_PATH";// IView的类路径
}
