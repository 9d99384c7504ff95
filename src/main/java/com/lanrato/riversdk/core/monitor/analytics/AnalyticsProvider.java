/*
 * Holds one shared instance of each analytics backend as IRiverDataAnalytics constants.
 */
package com.lanrato.riversdk.core.monitor.analytics;

public class AnalyticsProvider {
    public static final IRiverDataAnalytics FIREBASE = new FirebaseDataAnalytics();
    public static final IRiverDataAnalytics APPSFLYER = new AppsflyerDataAnalytics();
}
