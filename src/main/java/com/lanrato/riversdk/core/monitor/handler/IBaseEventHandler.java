package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * 通用事件上报：category 为上报的事件名，event 为其下的子事件
 */
public interface IBaseEventHandler {

    /**
     * value is a JSON object string whose entries become the event params.
     */
    void trackEvent(String category, String event, String value);

    void trackEvent(String category, String event, Map<String, Object> params);

    /**
     * The second argument is a JSON object string of params for the event.
     */
    void trackEvent(String category, String event);

    /**
     * No category here; event alone names what is sent.
     */
    void trackEvent(String event, Map<String, Object> params);
}
