/*
 * Turns an event's params into a single-entry map, keyed by the given name, whose value is the
 * params serialized to JSON by Gson; TrackEventUtil adds public params to them first when
 * needPublicParams is set.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 事件追踪 数据处理类
 *
 */
public class AppsFlyerDataProcessor extends DefaultDataProcessor {

    public AppsFlyerDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }

    @Override
    public Map<String, Object> process(String type, String name, Map<String, Object> params) {
        if (this.needPublicParams) {
            TrackEventUtil.addPublicParams(params);
        }
        String jsonParams = GsonHelper.getGson().toJson(params);
        Map<String, Object> trackMap = new HashMap<>();
        trackMap.put(name, jsonParams);
        return trackMap;
    }
}
