package com.lanrato.riversdk.core.monitor.dataprocess;

import java.util.Map;

/**
 * 事件数据处理：把原始数据转成统计平台需要的格式
 */
public interface IDataProcessor {

    /**
     * Returns the map that is sent for the event.
     */
    Map<String, Object> process(String eventName, Map<String, Object> params);

    /**
     * eventKey names the sub-event the params belong to.
     */
    Map<String, Object> process(String eventName, String eventKey, Map<String, Object> params);
}
