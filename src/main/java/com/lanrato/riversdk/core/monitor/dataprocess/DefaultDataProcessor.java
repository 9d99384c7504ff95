package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.Map;

/**
 * 默认数据处理：按需添加公共参数，数据原样上报
 */
public class DefaultDataProcessor implements IDataProcessor {

    protected boolean needPublicParams;

    public DefaultDataProcessor(boolean needPublicParams) {
        this.needPublicParams = needPublicParams;
    }

    @Override
    public Map<String, Object> process(String eventName, Map<String, Object> params) {
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(params);
        }
        // The map passed in is returned, not a copy.
        return params;
    }

    /**
     * The key is not part of the default format; the params are processed as for the event alone.
     */
    @Override
    public Map<String, Object> process(String eventName, String eventKey, Map<String, Object> params) {
        return process(eventName, params);
    }
}
