package com.lanrato.riversdk.core.monitor.listener;

import java.util.Map;

/**
 * 事件上报后的监听器
 */
public interface ITrackEventListener {

    /**
     * Called after an event has been sent, with the name and the map that was sent.
     */
    void onTrack(String eventName, Map<String, Object> data);
}
