/*
 * Event names passed first to trackEvent. WebOperationTrackManager sends each of its operation
 * reports under CUSTOM_SDK_UI, with the operation type as the second argument.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class EventName {
    //接口调用耗时统计事件
    public static final String CUSTOM_SDK_STATISTICS = "custom_sdk_statistics";
    //接口调用失败率统计
    public static final String CUSTOM_SDK_FAILED = "custom_sdk_failed";
    //绑定|登录触发函数
    public static final String CUSTOM_SDK_FUNC = "custom_sdk_func";
    //广告和下单事件统计
    public static final String CUSTOM_SDK_AD = "custom_sdk_ad";
    //SDK界面停留耗时、用户操作统计
    public static final String CUSTOM_SDK_UI = "custom_sdk_ui";
}
