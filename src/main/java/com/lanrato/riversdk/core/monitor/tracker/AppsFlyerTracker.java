package com.lanrato.riversdk.core.monitor.tracker;

import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.AppsFlyerDataProcessor;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

/**
 * AppsFlyer 统计平台
 */
public class AppsFlyerTracker implements Tracker {

    /**
     * Name of this platform as a tracker.
     */
    public static final String NAME = "AppsFlyer";

    @Override
    public IRiverDataAnalytics provideDefaultAnalytics() {
        return AnalyticsProvider.APPSFLYER;
    }

    @Override
    public IDataProcessor getDataProcessor(boolean needPublicData) {
        // A new processor on every call, carrying the flag given.
        return new AppsFlyerDataProcessor(needPublicData);
    }
}
