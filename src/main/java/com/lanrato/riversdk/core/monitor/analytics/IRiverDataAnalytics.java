package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.EventTrackCallback;

import java.util.Map;

/**
 * 第三方数据分析插件
 */
public interface IRiverDataAnalytics {

    void trackEvent(Context context, String eventName, Map<String, Object> eventValues);

    /**
     * callback may be null; both implementations shown check for it.
     */
    void trackEvent(Context context, String eventName, Map<String, Object> eventValues, EventTrackCallback callback);
}
