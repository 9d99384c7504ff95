package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * Handed out before the monitor is initialised; every call is dropped.
 */
public class EmptyCustomEventHandler implements IBaseEventHandler {

    /**
     * Every method returns at once; no analytics or listener is called.
     */
    @Override
    public void trackEvent(String category, String event, String value) {
    }

    @Override
    public void trackEvent(String category, String event, Map<String, Object> params) {
    }

    @Override
    public void trackEvent(String category, String event) {
    }

    @Override
    public void trackEvent(String event, Map<String, Object> params) {
    }
}
