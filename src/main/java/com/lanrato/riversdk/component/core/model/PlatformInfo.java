package com.lanrato.riversdk.component.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platforms the SDK can talk to and the config each one was given.
 */
public class PlatformInfo {

    /**
     * Stored by name (toString/valueOf), so constants must not be renamed.
     */
    public enum Platform {
        GOOGLEPLAY,
        ONESTORE,
        THIRD_PARTY,
        FACEBOOK,
        KAKAO,
        LINE
    }

    /**
     * Keys one platform needs: app id and app key (e.g. the Google Play licence key).
     */
    public static class PlatformConfig {

        private final String appId;
        private final String appKey;

        /**
         * Private, so configs come only from the setters below.
         */
        private PlatformConfig(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }
    }

    /**
     * A platform without an entry has not been configured yet.
     */
    public static final Map<Platform, PlatformConfig> platformConfigs = new ConcurrentHashMap<>();

    /**
     * volatile so double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile PlatformInfo instance;

    private PlatformInfo() {
    }

    /**
     * The instance holds no state; all config lives in the static platformConfigs.
     */
    public static PlatformInfo getInstance() {
        if (instance == null) {
            synchronized (PlatformInfo.class) {
                if (instance == null) {
                    instance = new PlatformInfo();
                }
            }
        }
        return instance;
    }

    public static void setGooglePlayKey(String googlePlayKey) {
        // Google Play has only a key, so appId stays null. A later call replaces the whole entry.
        platformConfigs.put(Platform.GOOGLEPLAY, new PlatformConfig(null, googlePlayKey));
    }

    public static void setOneStoreInfo(String appId, String apiKey) {
        // The apiKey argument is kept as appKey.
        platformConfigs.put(Platform.ONESTORE, new PlatformConfig(appId, apiKey));
    }

    public static void setLineChannelId(String channelId) {
        // The LINE channel id is kept as appId, and appKey stays null.
        platformConfigs.put(Platform.LINE, new PlatformConfig(channelId, null));
    }
}
