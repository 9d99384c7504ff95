package com.lanrato.riversdk.core.monitor.tracker;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

/**
 * 一个统计平台：默认的分析插件以及它的数据处理类
 */
public interface Tracker {

    IRiverDataAnalytics provideDefaultAnalytics();

    /**
     * needPublicData decides whether the processor adds the shared public params.
     */
    IDataProcessor getDataProcessor(boolean needPublicData);
}
