/*
 * Combines the base, game, ad, failure, function, statistics and UI event-handler interfaces into
 * one tracking API. It adds a reported-event check, track-listener registration, a handler bound
 * to another analytics backend, and network-error tracking.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;

public interface IEventHandler extends IBaseEventHandler, IGameEventHandler, ISDKAdEventHandler, ISDKFailedEventHandler, ISDKFuncEventHandler, ISDKStatisticsEventHandler, ISDKUIEventHandler{

    boolean hasReportedEvent(String key);

    void registerTrackEventListener(ITrackEventListener trackEventListener);

    /**
     * 添加第三方分析
     */
    IBaseEventHandler withAnylytics(IRiverDataAnalytics riverDataAnalytics);

    void trackNetErrorEvent(String category, String event, String apiName, String msg);

}
