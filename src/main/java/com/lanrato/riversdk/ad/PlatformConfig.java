package com.lanrato.riversdk.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告平台的初始化配置
 */
public class PlatformConfig {

    private final String appToken;
    private final LogLevel logLevel;
    /**
     * Seconds the platform waits before its first session is sent; 0 starts at once.
     */
    private final double delayStart;
    private final AttributionListener attributionListener;
    /**
     * Platform-specific values, such as Adjust's "environment".
     */
    private final Map<String, Object> extras;

    public PlatformConfig(String appToken, LogLevel logLevel, double delayStart,
                          AttributionListener attributionListener, Map<String, Object> extras) {
        this.appToken = appToken;
        this.logLevel = logLevel;
        this.delayStart = delayStart;
        this.attributionListener = attributionListener;
        // A null extras becomes an empty map, so getExtras never returns null; a given map is kept
        // as passed, so the caller's later changes show here.
        this.extras = extras == null ? new HashMap<String, Object>() : extras;
    }

    public String getAppToken() {
        return appToken;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Returns the delay in seconds, not a flag; 0 means no delay.
     */
    public double isDelayStart() {
        return delayStart;
    }

    public AttributionListener getAttributionListener() {
        return attributionListener;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
