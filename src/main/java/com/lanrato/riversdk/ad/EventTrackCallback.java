package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 事件上报结果回调
 */
public interface EventTrackCallback {

    void onEventTrackSuccess(Map<String, String> result);

    /**
     * Both outcomes report a string map rather than an exception.
     */
    void onEventTrackFailure(Map<String, String> result);
}
