/*
 * Field keys inside report payloads. The OPEATIONS constant holds the correctly spelled value
 * "operations".
 */
package com.lanrato.riversdk.core.monitor.constants;

public final class ReportParams {
    //VIP等级
    public static final String VIPLEVEL = "vipLevel";
    //钻石数
    public static final String DIAMONDS = "diamonds";
    //游戏版本号
    public static final String GAMEVERSION = "gameVersion";
    //button 值
    public static final String BUTTON = "button";

    //status
    public static final String STATUS = "status";

    //上报的类型，同类事件用于区分子事件
    public static final String TYPE = "type";

    //所操作过的控件
    public static final String OPEATIONS = "operations";

    /**
     * Value is "device_brand".
     */
    public static final String DEVICE_BRAND = "device_brand";

    public static final String MSG = "msg";

    public static final String ERRORCODE = "errorCode";

    public static final String PRODUCTID = "productId";

    /**
     * Value is "url".
     */
    public static final String URL = "url";

}
