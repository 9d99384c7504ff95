/*
 * Shapes event data into the flat map passed to the Adjust plugin: user params from TrackEventUtil
 * plus eventType, eventName and eventValue entries. The three-argument form builds eventValue by
 * serializing the caller's params to JSON. The two-argument form expects those params to carry
 * eventName and eventValue strings and copies them across.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust 事件追踪 数据处理类
 *
 */
public class AdjustDataProcessor extends DefaultDataProcessor  {

    public static final String EVENTNAME = "eventName";
    public static final String EVENTVALUE = "eventValue";
    public static final String EVENTTYPE = "eventType";

    public AdjustDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }

    @Override
    public Map<String, Object> process(String type, String name, Map<String, Object> params) {
        Map<String, Object> trackMapParams = new HashMap<>();
        TrackEventUtil.addUserParams(trackMapParams);
        String jsonParams = "";
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(params);
            jsonParams = GsonHelper.getGson().toJson(params);
        } else {
            jsonParams = GsonHelper.getGson().toJson(params);
        }

        trackMapParams.put(EVENTTYPE, type);
        trackMapParams.put(EVENTNAME, name);
        trackMapParams.put(EVENTVALUE, jsonParams);

        return trackMapParams;
    }

    @Override
    public Map<String, Object> process(String type, Map<String, Object> params) {
        Map<String, Object> trackMapParams = new HashMap<>();
        TrackEventUtil.addUserParams(trackMapParams);
        // A missing key just yields null, but a non-String value makes the cast throw, and the
        // returned map then holds only the user params.
        try {
            String name = (String) params.get(EVENTNAME);
            String jsonParams = (String) params.get(EVENTVALUE);

            trackMapParams.put(EVENTTYPE, type);
            trackMapParams.put(EVENTNAME, name);
            trackMapParams.put(EVENTVALUE, jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackMapParams;
    }

}
