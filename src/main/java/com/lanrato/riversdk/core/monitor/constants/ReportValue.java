/*
 * Values placed in reports. NETWORK_EXCEPTION is an int while the other three are strings.
 */
package com.lanrato.riversdk.core.monitor.constants;

public class ReportValue {
    /**
     * Success is the string "1", not a number or boolean.
     */
    public static final String SUCCESS = "1";
    //开屏状态
    public static final String OPEN = "open";
    //调用
    public static final String INVOKE = "0";
    //网络异常
    public static final int NETWORK_EXCEPTION = 100001;
}
