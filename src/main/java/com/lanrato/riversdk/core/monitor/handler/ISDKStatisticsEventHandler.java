package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * 统计事件：在线时长、网络请求和网页加载耗时
 */
public interface ISDKStatisticsEventHandler {

    void trackPlayTime();

    /**
     * params carries the request's load-time values.
     */
    void trackNetWorkLoadTime(Map<String, Object> params);

    void trackWebLoadTime(Map<String, Object> params);
}
